/*
 * A header bar that expands in place to show a menu panel and then shrinks back. setup inflates
 * the header, wires its buttons and calls setupInContentView, which picks a panel layout and a
 * target height from the app's package name and the general config. openMenu and closeMenu animate
 * the header icons, the logo margin and this view's height, and they add or remove a dimming
 * overlay in the parent. The inAnimation and isOpen flags are set by those animations and gate
 * toggleMenu and the right button. Panel and right-button taps go to menuInterface, and
 * updateUserInfo fills user fields from DataManagement.
 */
package com.ixbetor.espardframework.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.easing.Skill;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;

import eu.amirs.JSON;

public class IxbetorMenu extends RelativeLayout {

    View menuLinesWrapper;
    View menuCloseImage;
    View menuRightButtonImage ;
    View menuLogoView, appVersionView;
    /**
     * Holds the inflated panel; reload swaps the panel inside it.
     */
    RelativeLayout menuContentView;
    /**
     * Semi-transparent overlay placed in the parent only while the menu is open or animating.
     */
    View darkView;

    /**
     * Within this class, isOpen becomes true only when the opening height animation finishes and
     * false only when the closing one finishes.
     */
    public boolean isOpen = false;
    /**
     * expandHeight is in dp and is converted with dpToPx when animating; originalHeight is the
     * pixel height captured at the start of each open, and closeMenu returns to it.
     */
    int expandHeight, originalHeight;
    public boolean inAnimation = false;
    /**
     * Root of the current panel, replaced on each reload.
     */
    private LinearLayout view;

    /**
     * Read at tap time, so it may be set after construction; when it is null, item taps still
     * close the menu.
     */
    public IxbetorMenuInterface menuInterface;

    public IxbetorMenu(Context context) {
        super(context);
        setup();
    }

    public IxbetorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public IxbetorMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IxbetorMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    /*
    * set the needed properties
    * */
    private void setup() {

        this.setBackgroundColor(Color.WHITE);
        View view = inflate(getContext(), R.layout.ixbetor_menu,null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.addView(view);

        this.findViewById(R.id.menu_action_view).setOnClickListener(onMenuAction);
        menuLinesWrapper = this.findViewById(R.id.menu_lines_wrapper);
        menuCloseImage = this.findViewById(R.id.menu_close_image);

        this.findViewById(R.id.menu_notification_action_view).setOnClickListener(onMenuRightButtonAction);
        menuRightButtonImage = this.findViewById(R.id.menu_notification_image);

        menuContentView = (RelativeLayout) this.findViewById(R.id.menu_content);
        menuLogoView = this.findViewById(R.id.logo_image);
        appVersionView = this.findViewById(R.id.app_version);
        ((TextView)appVersionView).setText("v"+ UtilityHelper.getAppVersionString(getContext()));

        darkView = new View(getContext());
        darkView.setBackgroundColor(Color.parseColor("#88000000"));
        darkView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Shares the toggle listener, so tapping the overlay closes the menu.
        darkView.setOnClickListener(onMenuAction);

        menuLogoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens logoUrl from the general config, then toggles, which closes the menu when
                // it is open and idle.
                UtilityHelper.openUrl(DataManagement.getInstance().getCurrentContext(), DataManagement.getInstance().getAppGeneralConfig().key("logoUrl").stringValue());
                onMenuAction.onClick(v);
            }
        });

        setupInContentView();

        // Runs after the panel exists, since it looks up fields inside menuContentView.
        updateUserInfo();
    }

    /*
    * inflate the menu
    * */
    private void setupInContentView(){
        boolean referalItemEnabled = false;
        JSON referralOptions = null;

        int resId = R.layout.ixbetor_pro_menu_content;
        // Heights are in dp: 420 for the default panel, 490 for the customer panel (420 without
        // referral) and 250 for the operator panel.
        expandHeight = 420;
        if(getContext().getPackageName().equals("com.ixbetor.customer")){
            resId = R.layout.ixbetor_customer_menu_content;
            expandHeight = 490;

            referralOptions = DataManagement.getInstance().getAppGeneralConfig().key("customerReferral");
            if(referralOptions == null || referralOptions.isNull() || referralOptions.key("enable").booleanValue() == false){
                // A missing or null config, or a false enable flag, counts as disabled. It removes
                // one of seven rows of height, so 490 - 490/7 = 490 - 70 = 420 dp, matching the
                // weight sum of 6 instead of 7 below.
                expandHeight -= expandHeight/7;
            }else{
                referalItemEnabled = true;
            }

        }else if(getContext().getPackageName().equals("com.ixbetor.operator")){
            resId = R.layout.ixbetor_operator_menu_content;
            expandHeight = 250;
        }

        view = (LinearLayout) inflate(getContext(), resId,null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuContentView.addView(view);

        if(referalItemEnabled){
            view.findViewById(R.id.promotion_item).setVisibility(VISIBLE);
            ((LinearLayout)view.findViewById(R.id.menu_container)).setWeightSum(7);
            ((AMTextView)view.findViewById(R.id.promotion_title)).setText(referralOptions.key("title").stringValue());
        }else{
            // Only the customer layout's promotion row is hidden here; other layouts are left as
            // inflated.
            if(getContext().getPackageName().equals("com.ixbetor.customer")){
                view.findViewById(R.id.promotion_item).setVisibility(GONE);
                ((LinearLayout) view.findViewById(R.id.menu_container)).setWeightSum(6);
            }
        }

        // Each direct child of the panel root reports its position as the index, so reordering
        // children in the layout changes the indices callers receive.
        for (int i = 0; i < view.getChildCount(); i++) {
            final int finalIndex = i;
            view.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menuInterface != null){
                        menuInterface.onItemSelected(finalIndex);
                    }
                    closeMenu();
                }
            });
        }
    }

    /*
        * reload the menu items
        * */
    public void reload(){
        // The old panel is removed before setupInContentView inflates a new one. That call
        // re-reads the config, recomputes expandHeight and rebinds the item listeners, and user
        // fields are refilled because the views are new.
        view.removeAllViews();
        menuContentView.removeView(view);
        setupInContentView();
        updateUserInfo();
    }

    public void updateUserInfo(){

        // Each field is looked up and type-checked because a panel layout may lack it; missing
        // fields are skipped.
        View userNameText = menuContentView.findViewById(R.id.user_name_text);
        if(userNameText != null && AMTextView.class.isInstance(userNameText)){
            ((AMTextView)userNameText).setText(DataManagement.getInstance().getUserName());
        }

        View userBalanceText = menuContentView.findViewById(R.id.user_balance_text);
        if(userBalanceText != null && AMTextView.class.isInstance(userBalanceText)){
            ((AMTextView)userBalanceText).setText(UtilityHelper.inMoneyFormat(DataManagement.getInstance().getUserBalance()));
        }

        View proRate = menuContentView.findViewById(R.id.stars);
        if(proRate != null){
            if(AMSmartImageView.class.isInstance(proRate)) {
                // The image name is built from the rate string, for example a rate of "4" gives
                // "star_rate_4".
                String imageUrl = "star_rate_" + DataManagement.getInstance().getUserInfo().key("professionalRate").stringValue();
                ((AMSmartImageView) proRate).setImageUrl(imageUrl);
            }
            ((AMTextView)findViewById(R.id.star_rate_text)).setText(DataManagement.getInstance().getUserInfo().key("professionalRateDisplayText").stringValue());
        }
    }


    /*
    * toggle menu open or close
    * */
    private void toggleMenu() {

        // Taps during either animation are dropped, so an open and a close never overlap.
        if (inAnimation) {
            return;
        }

        if (!isOpen) {
            openMenu();
        } else {
            closeMenu();
        }
    }
    private void openMenu(){
        inAnimation = true;
        // Captured before the height changes so closeMenu can restore it.
        originalHeight = this.getHeight();

        // adding dark view to parent view

        darkView.setAlpha(0);
        ((ViewGroup) this.getParent()).addView(darkView, ((ViewGroup) this.getParent()).indexOfChild(this));

        // The overlay starts at alpha 0 so it fades in rather than flashing. It was inserted at
        // this view's index, so it draws after earlier siblings and before this menu, which dims
        // the rest of the parent but not the menu.
        AnimationHelper.animateView(darkView,Skill.SineEaseOut,"alpha",350,0f,1f);

        // The menu lines and the right icon shrink away while the close icon grows in.
        AnimationHelper.animateView(menuLinesWrapper, Skill.SineEaseIn,"scale", 300,1f,0f);
        AnimationHelper.animateView(menuRightButtonImage, Skill.SineEaseIn,"scale", 300,1f,0f);
        AnimationHelper.animateView(menuCloseImage, Skill.SineEaseIn,"scale", 300,0f,1f);
        // Set back to visible because closeMenu leaves both at alpha 0.
        appVersionView.setAlpha(1);
        menuLogoView.setAlpha(1);
        // Slides the logo's bottom margin from -28 dp to 18 dp over 450 ms.
        AnimationHelper.animateView(menuLogoView, Skill.ExpoEaseOut,"marginBottom",450,-UtilityHelper.dpToPx(28),UtilityHelper.dpToPx(18));
        // isOpen turns true only when this 400 ms height animation ends, and until then
        // inAnimation blocks further toggles.
        AnimationHelper.animateView(this, Skill.ExpoEaseOut,"height",400,UtilityHelper.dpToPx(expandHeight),
                new AnimationHelper.CompleteListener() {
            @Override
            public void onFinish() {
                inAnimation = false;
                isOpen = true;
            }
        });
    }

    /**
     * Public so item taps can close the menu; it reverses openMenu's animations and returns the
     * height to originalHeight.
     */
    public void closeMenu(){
        inAnimation = true;
        AnimationHelper.animateView(darkView,Skill.SineEaseOut,"alpha",350,1f,0f);
        AnimationHelper.animateView(menuLinesWrapper, Skill.SineEaseIn,"scale", 300,0f,1f);
        AnimationHelper.animateView(menuRightButtonImage, Skill.SineEaseIn,"scale", 300,0f,1f);
        AnimationHelper.animateView(menuCloseImage, Skill.SineEaseIn,"scale", 300,1f,0f);
        // The logo slides back to -28 dp in 200 ms, and then the logo and the version text are
        // hidden at once.
        AnimationHelper.animateView(menuLogoView, Skill.ExpoEaseOut,"marginBottom",200,-UtilityHelper.dpToPx(28),
                new AnimationHelper.CompleteListener() {
                    @Override
                    public void onFinish() {
                        appVersionView.setAlpha(0);
                        menuLogoView.setAlpha(0);
                    }
                });
        // Once the height is restored, the flags reset and the overlay leaves the parent, so the
        // next open can add it again.
        AnimationHelper.animateView(IxbetorMenu.this, Skill.ExpoEaseOut, "height", 400, originalHeight,
                new AnimationHelper.CompleteListener() {
            @Override
            public void onFinish() {
                inAnimation = false;
                isOpen = false;
                ((ViewGroup) IxbetorMenu.this.getParent()).removeView(darkView);
            }
        });
    }


    OnClickListener onMenuAction = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleMenu();
        }
    };

    OnClickListener onMenuRightButtonAction = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while animating or open, when its icon is scaled to zero.
            if(inAnimation){
                return;
            }
            if(isOpen){
                return;
            }

            if(menuInterface != null){
                menuInterface.onRightButtonMenuAction();
            }
        }
    };


    /*
        * On menu interface
        * */
    public interface IxbetorMenuInterface {
        /**
         * Called for right-button taps only while the menu is closed and idle.
         */
        void onRightButtonMenuAction();
        /**
         * index is the tapped child's position in the panel root; it is called before the menu
         * starts closing.
         */
        void onItemSelected(int index);
    }
}
