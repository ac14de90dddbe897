/*
 * Shows one professional's profile screen. The header (name, rating image, avatar) is filled at
 * once from the launching intent's extras, then APIHelper is asked for the full profile, and the
 * experience figures, the comment list and the action buttons are filled or shown on the UI
 * thread. The right button adds the professional to, or removes them from, the customer's
 * favourites list, depending on whether the list DataManagement holds already contains proId. Each
 * change asks for confirmation, calls the server, fetches the list again and then relabels the
 * button. The left button opens a dialog that recommends the professional to a phone number and
 * may lead on to an SMS composer.
 */
package com.ixbetor.customer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixbetor.customer.adapters.ProsProfileCommentsAdapter;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

import eu.amirs.JSON;

/**
 * Implements the navbar interface so the back action reaches onBackButtonAction, and the
 * DataManagement listener interface so it can be registered in onCreate.
 */
public class ProsProfileActivity extends BaseActivity implements IxbetorNavbar.IxbetorNavbarInterface, DataManagement.DataManagementListenerInterface {

    @BindView(R.id.navbar)
    IxbetorNavbar navbar;

    @BindView(R.id.skills_description)
    AMTextView skillsDescripton;

    @BindView(R.id.total_hours_description)
    AMTextView totalHoursDescripion;

    @BindView(R.id.orders_description)
    AMTextView ordersDescriptions;

    @BindView(R.id.orders_count)
    AMTextView ordersCount;

    @BindView(R.id.total_hours)
    AMTextView totalHours;

    @BindView(R.id.pro_name)
    AMTextView proName;

    /**
     * The star image is chosen by name, built from "star_rate_big_" followed by a rate.
     */
    @BindView(R.id.pro_rate)
    AMSmartImageView stars;

    @BindView(R.id.profile_picture)
    AMSmartImageView proAvatar;

    @BindView(R.id.btns_wrapper)
    View btnsWrapper;

    @BindView(R.id.loading_btn)
    PrimaryButton loadingBtn;

    @BindView(R.id.left_btn)
    PrimaryButton leftBtn;

    @BindView(R.id.right_btn)
    PrimaryButton rightBtn;

    @BindView(R.id.additional_data_wrapper)
    View additionalDataWrapper;

    @BindView(R.id.comments_wrapper)
    View commentsWrapper;

    @BindView(R.id.comments_recycler_view)
    RecyclerView commentsRecyclerView;

    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;

    @BindView(R.id.bottom_line)
    View bottomLine;

    @BindView(R.id.top_card)
    LinearLayout topCard;

    /**
     * Read from the "proId" extra in onCreate and later replaced by the id the server returns.
     * Every API call and the favourites lookup use it.
     */
    String proId;

    /**
     * The proProfileInfo object from the last successful profile response; null until one arrives.
     */
    JSON proInfo;

    ProsProfileCommentsAdapter prosProfileCommentsAdapter;
    /**
     * Kept as a field so the API callback can reach its OK button and dismiss it once the request
     * has answered.
     */
    private PickerDialogController suggestionDialog;
    /**
     * Holds the yes/no dialog that asks whether to send the invite by SMS.
     */
    private PickerDialogController suggestionAskDialog;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pros_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes navbar back presses to onBackButtonAction.
        navbar.ixbetorNavbarInterface = this;

        DataManagement.getInstance().registerListener(this);

        // The extra may be any object; toString turns, for example, a numeric 42 into "42", so it
        // can be compared as a string with the ids in refreshRightButton.
        Object proIdExtra = getExtra("proId");
        proId = proIdExtra != null ? proIdExtra.toString() : null;

        // No request can be made without an id, so the screen closes, and return skips the view
        // setup below.
        if (proId == null) {
            finish();
            return;
        }

        totalHours.setFontStyle("bold");
        ordersCount.setFontStyle("bold");


        prosProfileCommentsAdapter = new ProsProfileCommentsAdapter();
        commentsRecyclerView.setAdapter(prosProfileCommentsAdapter);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so the list moves with the surrounding NestedScrollView instead
        // of scrolling on its own.
        commentsRecyclerView.setClipToPadding(false);
        commentsRecyclerView.setNestedScrollingEnabled(false);


        // The extras give an immediate header while the full profile loads; a successful response
        // later overwrites the same views.
        initViewsWithDefaultValues();

        // Starts the first fetch. The same method runs again each time the loading button is
        // tapped.
        refreshAdditionalData();
    }

    /**
     * Each extra is optional and skipped when absent. proRate is appended to "star_rate_big_" to
     * name the image, so a rate of 4 gives "star_rate_big_4".
     */
    private void initViewsWithDefaultValues() {
        if (getExtra("proName") != null)
            proName.setText(getExtra("proName").toString());
        if (getExtra("proRate") != null)
            stars.setImageUrl("star_rate_big_" + getExtra("proRate"));
        if (getExtra("proAvatar") != null)
            proAvatar.setImageUrl(getExtra("proAvatar").toString());
    }

    /**
     * Puts the screen into its loading state and requests the profile. On success it shows the
     * data and buttons; on failure it leaves the re-enabled loading button in place, so another
     * tap retries.
     */
    @OnClick(R.id.loading_btn)
    public void refreshAdditionalData() {
        // The button goes clear with dark-gray text and a spinner and is disabled, so taps cannot
        // start a second request while one is pending.
        loadingBtn.setPrimaryBackgroundColor(getResources().getColor(R.color.clear));
        loadingBtn.mTextColor = getResources().getColor(R.color.darkGray);
        loadingBtn.showLoading();
        UtilityHelper.enableDisableViewGroup(loadingBtn, false);

        // Only the loading button stays visible. The action buttons become INVISIBLE rather than
        // GONE, so they keep their place in the layout.
        additionalDataWrapper.setVisibility(View.GONE);
        loadingBtn.setVisibility(View.VISIBLE);
        btnsWrapper.setVisibility(View.INVISIBLE);

        APIHelper.getInstance().getProInfoById(proId, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String message, final JSON data) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs for success and failure alike: the spinner stops, and the button
                        // turns light gray and is enabled again.
                        loadingBtn.setPrimaryBackgroundColor(getResources().getColor(R.color.lightGray));
                        loadingBtn.hideLoading();
                        UtilityHelper.enableDisableViewGroup(loadingBtn, true);

                        // Success needs both the flag and a payload. Anything else shows the
                        // server's message and keeps the retry button.
                        if (success && data != null) {
                            proInfo = data.key("proProfileInfo");
                            // proId is replaced with the server's id, which later favourites and
                            // suggestion calls use.
                            proId = proInfo.key("id").stringValue();
                            additionalDataWrapper.setVisibility(View.VISIBLE);
                            loadingBtn.setVisibility(View.INVISIBLE);
                            btnsWrapper.setVisibility(View.VISIBLE);

                            proName.setText(proInfo.key("name").stringValue());
                            // Here the rate is read as an int, so a value of 4 again names
                            // "star_rate_big_4".
                            stars.setImageUrl("star_rate_big_" + proInfo.key("professionalRate").intValue());
                            proAvatar.setImageUrl(proInfo.key("avatarUrl").stringValue());
                            // The experience texts sit under "experiences". doneRequests and
                            // requestsDuration each carry a sum and a description, and every value
                            // passes through persianNumber before display.
                            skillsDescripton.setText(UtilityHelper.persianNumber(proInfo.key("experiences").key("skills").stringValue()));
                            ordersCount.setText(UtilityHelper.persianNumber(proInfo.key("experiences").key("doneRequests").key("sum").stringValue()));
                            ordersDescriptions.setText(UtilityHelper.persianNumber(proInfo.key("experiences").key("doneRequests").key("description").stringValue()));
                            totalHours.setText(UtilityHelper.persianNumber(proInfo.key("experiences").key("requestsDuration").key("sum").stringValue()));
                            totalHoursDescripion.setText(UtilityHelper.persianNumber(proInfo.key("experiences").key("requestsDuration").key("description").stringValue()));


                            // The section is hidden when customerRates is empty. The adapter is
                            // refreshed only when there is at least one rating, so an empty
                            // response leaves the adapter's earlier contents untouched.
                            commentsWrapper.setVisibility(proInfo.key("customerRates").count() > 0 ? View.VISIBLE : View.GONE);

                            if (proInfo.key("customerRates").count() > 0) {
                                prosProfileCommentsAdapter.refresh(proInfo.key("customerRates"));
                            }

                            // The right button's label and action depend on proId, so they are set
                            // only after the id from the response is known.
                            refreshRightButton();


                        } else {
                            AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                        }
                    }
                });
            }
        });

    }

    /**
     * Scans DataManagement's cached favourites list for an entry whose id string equals proId. The
     * result picks one of two labels together with the matching click action. Each call replaces
     * the earlier listener, so label and action stay in step.
     */
    private void refreshRightButton() {
        boolean foundProInDb =  false;
        for (JSON proJSON : DataManagement.getInstance().getCustomerProFavoriteList()) {
            if (proJSON.key("id").stringValue().equals(proId)) {
                foundProInDb = true;
                break;
            }
        }

        // Found: the button offers removal. Not found: it offers adding.
        if (foundProInDb) {
            rightBtn.setText("حذف از لیست");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeProFromFavoritesList(proId);
                }
            });
        } else {
            rightBtn.setText("افزودن به لیست");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addProToFavoritesList(proId);
                }
            });
        }
    }

    /**
     * A confirmation dialog comes first, and only an "ok" of true starts the request. On success
     * the favourites list is fetched through DataManagement, and refreshRightButton runs in that
     * fetch's callback. On failure the spinner stops and the server's message is shown.
     */
    private void addProToFavoritesList(final String proId) {
        PickerDialogController.showYesNoDialog("برای افزودن متخصص به لیست اطمینان دارید؟", this, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                if (data.key("ok").booleanValue()) {
                    // The spinner stays on the right button until both the add request and the
                    // list fetch have answered.
                    rightBtn.showLoading();
                    APIHelper.getInstance().addProToFavorties(proId, new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, final JSON data) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success && data != null) {
                                        // The fetch is nested inside the add callback, so it
                                        // starts only after the server has reported success.
                                        DataManagement.getInstance().fetchCustomerFavoriteProListIfNeeded(new APIHelper.APIHelperInterface() {
                                            @Override
                                            public void onComplete(final boolean success, final String fetchMessage, final JSON data) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // This runs whether or not the fetch succeeded. The
                                                        // message shown is the add request's message.
                                                        refreshRightButton();
                                                        rightBtn.hideLoading();
                                                        AlertView.show(AlertView.TYPE_SUCCESS, message, getActivity());
                                                    }
                                                });

                                            }
                                        });

                                    } else {
                                        rightBtn.hideLoading();
                                        AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Same sequence as addProToFavoritesList, using removeProFromFavorites: confirm, request,
     * fetch the list again, then relabel.
     */
    public void removeProFromFavoritesList(final String proId) {
        PickerDialogController.showYesNoDialog("برای حذف متخخص از لیست اطمینان دارید؟", this, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                if (data.key("ok").booleanValue()) {
                    rightBtn.showLoading();
                    APIHelper.getInstance().removeProFromFavorites(proId, new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, final JSON data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success && data != null) {
                                        DataManagement.getInstance().fetchCustomerFavoriteProListIfNeeded(new APIHelper.APIHelperInterface() {
                                            @Override
                                            public void onComplete(final boolean success, final String fetchMessage, final JSON data) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // As in the add path, this runs whatever the fetch
                                                        // result was, and it shows the remove request's message.
                                                        refreshRightButton();
                                                        rightBtn.hideLoading();
                                                        AlertView.show(AlertView.TYPE_SUCCESS, message, getActivity());
                                                    }
                                                });

                                            }
                                        });

                                    } else {
                                        rightBtn.hideLoading();
                                        AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Inflates a dialog with a mobile-number field and shows it through PickerDialogController.
     * Depending on the server's reply, a valid number either ends in a success alert or leads on
     * to an SMS invite.
     */
    @OnClick(R.id.left_btn)
    public void recommendPro() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_suggesting_pro, null);

        final AMEditText mobileInput = view.findViewById(R.id.mobile_input);

        suggestionDialog = PickerDialogController.showWithCustomView(view, 300, "پیشنهاد متخصص به دوستان", this, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                // The field is read from the dialog view when OK is pressed, so it holds what the
                // user typed.
                final String phoneNo = ((AMEditText) view.findViewById(R.id.mobile_input)).getText().toString();

                // An invalid number shows an error and leaves the dialog open for another try.
                if (!UtilityHelper.mobileValidation(phoneNo)) {
                    AlertView.show(AlertView.TYPE_FAIL, "شماره موبایل را بصورت صحیح وارد کنید",getActivity());
                } else {
                    // The OK button spins and everything under its root view is disabled, so the
                    // suggestion cannot be sent twice while it is pending.
                    suggestionDialog.okButton.showLoading();
                    UtilityHelper.enableDisableViewGroup(suggestionDialog.okButton.getRootView(), false);
                    APIHelper.getInstance().suggestProForUser(proId, phoneNo, new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, final JSON data) {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success && data != null) {

                                        // The server may return invite text to be sent to the friend by SMS
                                        if (data.key("contentForInvite").exist()) {
                                            final String smsBody = data.key("contentForInvite").stringValue();
                                            suggestionDialog.dialog.dismiss();
                                            // The server's message becomes the question of a
                                            // yes/no dialog. On yes, an ACTION_SENDTO intent with
                                            // an smsto: URI for the typed number opens a messaging
                                            // app, with the invite text prefilled through the
                                            // sms_body extra.
                                            suggestionAskDialog = PickerDialogController.showYesNoDialog(data.key("message").stringValue(), getActivity(), new PickerDialogController.PickerDialogResult() {
                                                @Override
                                                public void onFinish(JSON data) {
                                                    suggestionDialog.dialog.dismiss();
                                                    if (data.key("ok").booleanValue()) {
                                                        Uri uri = Uri.parse("smsto:" + phoneNo);
                                                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                                        it.putExtra("sms_body", smsBody);
                                                        startActivity(it);
                                                    }
                                                }
                                            });
                                        } else {
                                            // Without invite content the request is confirmed with
                                            // a success alert and the dialog closes.
                                            AlertView.show(AlertView.TYPE_SUCCESS, message, getActivity());
                                            suggestionDialog.dialog.dismiss();
                                        }
                                    } else {
                                        // On failure the dialog stays open with its button enabled
                                        // again, so the user can correct the number or retry.
                                        suggestionDialog.okButton.hideLoading();
                                        UtilityHelper.enableDisableViewGroup(suggestionDialog.okButton.getRootView(), true);
                                        AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // The OK handler above dismisses the dialog itself on the success paths and leaves it up
        // otherwise; autoHide is switched off after creation to match.
        suggestionDialog.autoHide = false;

        // Focus and the soft keyboard are requested after UtilityHelper.delay rather than at once,
        // after the dialog has been shown.
        UtilityHelper.delay(1.0, new UtilityHelper.DelayCallback() {
            @Override
            public void afterDelay() {
                mobileInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mobileInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }


    @Override
    public void onBackButtonAction() {
        // Back closes the screen with no other cleanup.
        finish();
    }

    @Override
    public void onMessageReceive(DataManagement.DataManagementBroadCastName dataManagementBroadCastName) {

    }
}
