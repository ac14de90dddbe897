/*
 * Shows the customer referral promotion described by the customerReferral entry of the app's
 * general config. On each resume the entry is read again; if it is missing, null or not enabled,
 * the screen closes itself, and otherwise its title, subtitle, description and discount code fill
 * the labels. A tap or long press on the code area fades the code label and copies its text to the
 * clipboard. The share button sends the configured share text.
 */
package com.ixbetor.customer;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

import eu.amirs.JSON;

public class RequestPromotionActivity extends BaseActivity implements IxbetorNavbar.IxbetorNavbarInterface {


    @BindView(R.id.navbar)
    IxbetorNavbar navbar;
    @BindView(R.id.activity_title)
    AMTextView activityTitle;
    @BindView(R.id.price_text)
    AMTextView priceText;
    @BindView(R.id.description_text)
    AMTextView description;
    @BindView(R.id.code_view)
    AMTextView codeView;

    @BindView(R.id.share_btn)
    PrimaryButton shareBtn;

    /**
     * Assigned in onResume before refreshView runs; share also reads it, so it holds whatever
     * config was current at the last resume.
     */
    JSON referralOptions;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_request_promotion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navbar.ixbetorNavbarInterface = this;

    }

    @Override
    protected void onResume() {
        super.onResume();

        referralOptions = DataManagement.getInstance().getAppGeneralConfig().key("customerReferral");
        // Covers a missing key, a JSON null and a false enable flag; returning after finish keeps
        // refreshView from reading a config that is not there.
        if (referralOptions == null || referralOptions.isNull() || !referralOptions.key("enable").booleanValue()) {
            finish();
            return;
        }
        refreshView();
    }

    private void refreshView() {
        activityTitle.setText(referralOptions.key("title").stringValue());
        priceText.setText(referralOptions.key("subTitle").stringValue());
        description.setText(referralOptions.key("description").stringValue());
        codeView.setText(referralOptions.key("discountCode").stringValue());
    }

    @OnClick(R.id.code_container)
    public void copyCode() {
        ObjectAnimator animator = new ObjectAnimator();
        // The alpha goes from 1.0 to 0.5 and back to 1.0 over 350 ms as visual feedback for the
        // copy.
        animator.setFloatValues(1.0f, 0.5f, 1.0f);
        animator.setDuration(350);
        animator.setTarget(codeView);
        animator.setPropertyName("alpha");
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();


        // Copies the text currently shown in the code label, not a fresh read of the config; the
        // clipboard label and the confirmation message are fixed literals.
        UtilityHelper.copyStringToClipboard("اسپارد", codeView.getText().toString(), this);
        AlertView.show(AlertView.TYPE_SUCCESS, "کُپی شد.", this);
    }
    @OnLongClick(R.id.code_container)
    public boolean copyCodeOnLongClick() {
        copyCode();
        // Returning true consumes the long press, so the separate click handler does not also run
        // for the same gesture.
        return true;
    }

    @OnClick(R.id.share_btn)
    public void share() {
        UtilityHelper.shareText(referralOptions.key("shareText").stringValue(), referralOptions.key("title").stringValue(), "اشتراک بگذارید", this);
    }

    @Override
    public void onBackButtonAction() {
        // Goes through the default back handling instead of calling finish directly.
        super.onBackPressed();
    }
}
