package com.ixbetor.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixbetor.espardframework.app.CaptchaCheckpointActivity;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

import eu.amirs.JSON;

/**
 * Sign-in dialog: asks the mobile number, then the SMS code. The host hears once, when the dialog
 * closes, whether the user got signed in. When the server asks for a captcha
 * ("recaptchaRequired" in the identify reply), the host activity is sent to
 * CaptchaCheckpointActivity for result 100 and passes the token back through
 * notifyRecaptchaVerified.
 */
public class AuthController {

    public interface AuthControllerInterface {
        void AuthControllerDidDismiss(Boolean success);
    }

    private Activity activity;
    private AuthControllerInterface listener;
    private PickerDialogController dialogController;
    private AMTextView statusText;
    private AMEditText input;
    private PrimaryButton submitButton;

    private String mobile;
    /**
     * False while the number is asked, true once a code was sent to it.
     */
    private boolean askingCode = false;
    private boolean success = false;

    public static AuthController show(Activity activity, AuthControllerInterface listener) {
        AuthController authController = new AuthController();
        authController.activity = activity;
        authController.listener = listener;
        authController.showDialog();
        return authController;
    }

    private void showDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.auth_controller_view, null);
        statusText = (AMTextView) view.findViewById(R.id.auth_status_text);
        input = (AMEditText) view.findViewById(R.id.auth_input);
        submitButton = (PrimaryButton) view.findViewById(R.id.auth_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The whole dialog is this view, so onFinish only runs when the dialog is dismissed (back,
        // outside tap, or after signing in).
        dialogController = PickerDialogController.showWithCustomView(view, true, 270, "", activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                listener.AuthControllerDidDismiss(success);
            }
        });

        showMobileStep();

        // The keyboard is asked for once the dialog's view is attached.
        UtilityHelper.delay(1.0, new UtilityHelper.DelayCallback() {
            @Override
            public void afterDelay() {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void showMobileStep() {
        askingCode = false;
        statusText.setText("برای ورود یا ثبت نام، شماره موبایل خود را وارد کنید");
        input.setText("");
        input.setHint("شماره موبایل");
        submitButton.setText("ارسال کد تایید");
    }

    private void showCodeStep() {
        askingCode = true;
        statusText.setText("کد تایید پیامک شده به شماره " + UtilityHelper.persianNumber(mobile) + " را وارد کنید");
        input.setText("");
        input.setHint("کد تایید");
        submitButton.setText("ورود");
    }

    private void submit() {
        String value = UtilityHelper.engNumber(input.getText().toString().trim());
        if (!askingCode) {
            if (!UtilityHelper.mobileValidation(value)) {
                AlertView.show(AlertView.TYPE_FAIL, "شماره موبایل را بصورت صحیح وارد کنید", activity);
                return;
            }
            mobile = value;
            sendMobile(null);
        } else {
            if (value.length() == 0) {
                AlertView.show(AlertView.TYPE_FAIL, "کد تایید را وارد کنید", activity);
                return;
            }
            sendCode(value);
        }
    }

    /**
     * Called by the host with the token CaptchaCheckpointActivity returned; sends the number again
     * with it.
     */
    public void notifyRecaptchaVerified(String recaptchaToken) {
        sendMobile(recaptchaToken);
    }

    private void sendMobile(String recaptchaToken) {
        setLoading(true);
        APIHelper.getInstance().identifyByMobileRequest(mobile, recaptchaToken, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean requestSuccess, final String message, final JSON data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        if (!requestSuccess) {
                            AlertView.show(AlertView.TYPE_FAIL, message, activity);
                        } else if (data.key("recaptchaRequired").booleanValue()) {
                            // Both hosts hand the result of request 100 to notifyRecaptchaVerified.
                            activity.startActivityForResult(new Intent(activity, CaptchaCheckpointActivity.class), 100);
                        } else {
                            showCodeStep();
                        }
                    }
                });
            }
        });
    }

    private void sendCode(String code) {
        setLoading(true);
        // On success APIHelper saves the user with the access token, which signs the user in.
        APIHelper.getInstance().verifyMobileNumberRequest(code, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean requestSuccess, final String message, final JSON data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        if (requestSuccess) {
                            success = true;
                            dialogController.dialog.dismiss();
                        } else {
                            AlertView.show(AlertView.TYPE_FAIL, message, activity);
                        }
                    }
                });
            }
        });
    }

    private void setLoading(boolean loading) {
        if (loading) {
            submitButton.showLoading();
        } else {
            submitButton.hideLoading();
        }
        // Blocks repeated submissions while a request runs.
        UtilityHelper.enableDisableViewGroup(submitButton.getRootView(), !loading);
    }
}
