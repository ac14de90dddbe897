/*
 * Inflates the navigation bar layout to fill this view and forwards taps on its back and right
 * action areas to ixbetorNavbarInterface, which is read at tap time and may be null.
 */
package com.ixbetor.espardframework.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbetor.espardframework.R;

/**
 * A navigation bar with a back button and an optional right button, both reported through
 * ixbetorNavbarInterface.
 */
public class IxbetorNavbar extends RelativeLayout {

    /**
     * The inflated bar; all button lookups go through it.
     */
    RelativeLayout navBarView;

    /**
     * May be set or replaced at any time after construction, since each tap reads it again.
     */
    public IxbetorNavbarInterface ixbetorNavbarInterface;

    public IxbetorNavbar(Context context) {
        super(context);
        setup();
    }

    public IxbetorNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public IxbetorNavbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IxbetorNavbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    /*
    * show the right button with the given image
    * */
    public void setRightButtonImage(int res) {
        // The visible icon and the tappable right_button_action_view are separate views; only the
        // icon is shown here, and res must be a drawable resource id.
        this.navBarView.findViewById(R.id.right_button_icon).setVisibility(VISIBLE);
        ((ImageView)this.navBarView.findViewById(R.id.right_button_icon)).setImageResource(res);
    }

    private void setup() {
        // Inflated without a parent and then added, so its layout params are set explicitly to
        // fill the bar.
        navBarView = (RelativeLayout) inflate(getContext(), R.layout.ixbetor_navigation_bar,null);
        navBarView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(navBarView);

        this.navBarView.findViewById(R.id.back_button_action_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, back taps do nothing.
                if(ixbetorNavbarInterface != null){
                    ixbetorNavbarInterface.onBackButtonAction();
                }
            }
        });

        this.navBarView.findViewById(R.id.right_button_action_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right button taps reach the listener only if it implements
                // IxbetorNavbarTwoButtonInterface. A back-only listener never receives them.
                if(ixbetorNavbarInterface != null && IxbetorNavbarTwoButtonInterface.class.isInstance(ixbetorNavbarInterface)){
                    ((IxbetorNavbarTwoButtonInterface)ixbetorNavbarInterface).onRightButtonAction();
                }
            }
        });
    }

    /*
        * On navbar interface
        * */
    public interface IxbetorNavbarInterface {
        /**
         * Called on every back tap while a listener is set.
         */
        void onBackButtonAction();
    }

    public interface IxbetorNavbarTwoButtonInterface extends IxbetorNavbar.IxbetorNavbarInterface{
        /**
         * Called on taps on the right action area, whether or not the icon has been shown.
         */
        void onRightButtonAction();
    }
}
