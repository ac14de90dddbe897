/*
 * Entry screen that sends the user to the intro on first run or to home when logged in, and
 * otherwise offers a new-request button and login/register. When a logged-in user opens a view
 * link, the link path is parsed and home is made the task root with the matching screen started on
 * top. Both buttons need the general app config from DataManagement and fetch it behind a loading
 * dialog when it is missing. The AuthController shown by login/register is kept so that
 * onActivityResult can pass it the verification token.
 */
package com.ixbetor.customer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.CropImageView;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

import eu.amirs.JSON;

public class WelcomeActivity extends BaseActivity implements DataManagement.DataManagementListenerInterface, AuthController.AuthControllerInterface {

    /**
     * Set each time login/register shows the auth dialog; read in onActivityResult.
     */
    private AuthController authController;

    @BindView(R.id.logo_ixbetor)
    AMSmartImageView logoIxbetor;

    /**
     * Optional binding, so layouts without this view leave it null; onResume checks for null
     * before use.
     */
    @Nullable
    @BindView(R.id.top_image)
    CropImageView top_image;

    @BindView(R.id.add_new_request_button)
    PrimaryButton addNewReuqestButton;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. finish() does not end this method, so the rest of onCreate,
        // link handling included, still runs after either redirect.
        goToIntroIfFirstRun();
        gotToHomeIfUserLogin();

        super.onCreate(savedInstanceState);

        setStatusBarTranslucent(true);

        DataManagement.getInstance().registerListener(this);

        UtilityHelper.checkPlayServicesAndAskToUpdate(this);

        Intent intent = getIntent();

        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action) && DataManagement.getInstance().isUserLogin()) {
            Uri data = intent.getData();

            if (data != null) {

                String SecondPart = data.toString().replace("espardus:", "").replace("//", "");

                if (SecondPart.toLowerCase().startsWith("showproprofile/")) {
                    clearAndStartHomeActivity();

                    Intent i = new Intent(this, ProsProfileActivity.class);
                    // The id is taken from the lowercased string, so "showProProfile/AB" gives
                    // proId "ab".
                    String proId = SecondPart.toLowerCase().replace("showproprofile/", "");
                    i.putExtra("proId", proId);
                    i.setPackage("com.ixbetor.customer");
                    startActivity(i);
                }

                if (SecondPart.toLowerCase().startsWith("showhome")) {
                    clearAndStartHomeActivity();
                }

                if (SecondPart.toLowerCase().startsWith("showprofile")) {
                    clearAndStartHomeActivity();

                    Intent i = new Intent(this, ProfileActivity.class);
                    i.setPackage("com.ixbetor.customer");
                    startActivity(i);
                }

                if (SecondPart.toLowerCase().startsWith("showsupport")) {
                    clearAndStartHomeActivity();

                    Intent i = new Intent(this, SupportRequestActivity.class);
                    // The prefix is stripped with or without its "/", so a bare "showsupport"
                    // link gives an empty q.
                    String q = SecondPart.toLowerCase().replaceFirst("showsupport/?", "");
                    i.putExtra("q", q);
                    i.setPackage("com.ixbetor.customer");
                    startActivity(i);
                }

                if (SecondPart.toLowerCase().startsWith("showincreasebalance")) {
                    clearAndStartHomeActivity();

                    Intent i = new Intent(this, IncreaseBalanceActivity.class);
                    i.setPackage("com.ixbetor.customer");
                    startActivity(i);
                }

                if (SecondPart.toLowerCase().startsWith("showtransactions")) {
                    clearAndStartHomeActivity();

                    Intent i = new Intent(this, TransactionsActivity.class);
                    i.setPackage("com.ixbetor.customer");
                    startActivity(i);
                }

                if (SecondPart.toLowerCase().startsWith("showrequestwithcode")) {

                    clearAndStartHomeActivity();

                    Intent i = new Intent(this, RequestDetailActivity.class);
                    // "showRequestWithCode:X9" yields requestCode "x9"; without the colon the
                    // prefix is not stripped.
                    i.putExtra("requestCode", SecondPart.toLowerCase().replace("showrequestwithcode:", ""));
                    i.setPackage("com.ixbetor.customer");
                    startActivity(i);
                }

                if (SecondPart.toLowerCase().startsWith("showprolocationforrequestwithcode")) {

                    clearAndStartHomeActivity();

                    Intent i = new Intent(this, RequestDetailActivity.class);
                    i.putExtra("requestCode", SecondPart.toLowerCase().replace("showprolocationforrequestwithcode:", ""));
                    i.setPackage("com.ixbetor.customer");
                    startActivity(i);

                    // Started after the detail screen, so the location screen is on top and back
                    // leads to the request detail, then home.
                    Intent locationIntent = new Intent(this, ProsLocationActivity.class);
                    locationIntent.putExtra("requestCode", SecondPart.toLowerCase().replace("showprolocationforrequestwithcode:", ""));
                    locationIntent.setPackage("com.ixbetor.customer");
                    startActivity(locationIntent);
                }


                // Matches any path beginning with "fetch" and opens no screen; it only asks
                // DataManagement to load a section.
                if (SecondPart.toLowerCase().startsWith("fetch")) {
                    // Strips "fetch:" from the lowercased link, as the test above reads it; the
                    // rest names the section to load.
                    String fetchType = SecondPart.toLowerCase().replace("fetch:", "");

                    DataManagement.getInstance().fetchSectionByName(fetchType);
                }
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the task so home becomes its root; screens started
     * afterwards stack on top of it.
     */
    private void clearAndStartHomeActivity() {
        Intent i = new Intent(this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(i);
    }

    private void goToIntroIfFirstRun() {

        // A missing isFirstRun value in the userDeviceInfo preferences is taken as a first run.
        if (UtilityHelper.sharedPreferencesGetValue(getApplicationContext(), "isFirstRun", "userDeviceInfo") == null) {
            Intent j = new Intent(this, IntroActivity.class);
            j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(j);
        }

    }

    /**
     * Called from onCreate, onResume and after the auth dialog closes, so a login from any of
     * these leaves this screen for home.
     */
    private void gotToHomeIfUserLogin() {

        if (DataManagement.getInstance().isUserLogin()) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(intent);
        }
    }

    @OnClick(R.id.add_new_request_button)
    public void addNewRequestAction() {

        // The fast path needs a cached config that has serviceCategories; a config without that
        // key is fetched again.
        if (DataManagement.getInstance().getAppGeneralConfig() != null && DataManagement.getInstance().getAppGeneralConfig().key("serviceCategories").exist()) {
            Intent intent = new Intent(this, ServiceChooserActivity.class);
            startActivity(intent);
        } else {
            final PickerDialogController loading = PickerDialogController.showLoadingDialog(this);
            DataManagement.getInstance().fetchGeneralAppConfig(new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(final boolean success, final String error, final JSON data) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            loading.dialog.dismiss();

                            // Only the success flag is checked here; unlike onResume, a null data
                            // does not block navigation.
                            if (success == false) {
                                AlertView.show(AlertView.TYPE_FAIL, error, getActivity());
                            } else {
                                Intent intent = new Intent(getApplicationContext(), ServiceChooserActivity.class);
                                startActivity(intent);
                            }

                        }
                    });

                }
            });
        }

    }

    @OnClick(R.id.login_register_button)
    public void loginRegisterAction() {

        // The auth dialog is only shown once some general config is cached, fetching it first if
        // needed.
        if (DataManagement.getInstance().getAppGeneralConfig() == null) {
            final PickerDialogController loading = PickerDialogController.showLoadingDialog(this);
            DataManagement.getInstance().fetchGeneralAppConfig(new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(final boolean success, final String error, final JSON data) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            loading.dialog.dismiss();

                            if (success == false) {
                                AlertView.show(AlertView.TYPE_FAIL, error, getActivity());
                            } else {
                                // The cast works because getActivity() here is this
                                // WelcomeActivity, which also implements the dismiss callback.
                                authController = AuthController.show(getActivity(), (WelcomeActivity) getActivity());
                            }

                        }
                    });

                }
            });

        } else {
            authController = AuthController.show(this, this);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches a login finished while this screen was in the background.
        gotToHomeIfUserLogin();

        DataManagement.getInstance().fetchGeneralAppConfig(new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String error, final JSON data) {

                // On failure or empty data nothing is shown and the cover image keeps its previous
                // content.
                if (success && data != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (top_image != null) {
                                top_image.setImageUrl(DataManagement.getInstance().getCoverImageNameOrUrl());
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Registered with DataManagement but no broadcast needs handling here.
     */
    @Override
    public void onMessageReceive(DataManagement.DataManagementBroadCastName name) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManagement.getInstance().unregisterListener(this);
    }

    /**
     * The success flag is ignored; the stored login state alone decides whether to go home.
     */
    @Override
    public void AuthControllerDidDismiss(Boolean success) {
        gotToHomeIfUserLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for request code 100 is handled, and only when an auth dialog has been
        // shown from this activity.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (authController != null) {
                authController.notifyRecaptchaVerified(data.getExtras().getString("recaptcha_token"));
            }
        }
    }
}
