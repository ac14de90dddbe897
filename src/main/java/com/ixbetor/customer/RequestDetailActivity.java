/*
 * Shows one customer service request, found by the "requestCode" extra, and lets the user act on
 * it. reloadView reads the request's JSON from the DataManagement singleton and rebuilds the
 * labels, visibilities and click handlers from it. The activity is registered for DataManagement
 * broadcasts from onCreate until onDestroy, and it calls reloadView again whenever the request
 * list changes; onResume asks DataManagement to refresh that list if needed. The action buttons
 * (late payment, repeat, cancel, change pro, support) read ids from the requestInfo that the last
 * reloadView stored. Most of them confirm through a PickerDialogController dialog, call APIHelper,
 * and handle the result on the UI thread. ExtraServicesAdapter shows every service after the first
 * in a horizontal list.
 */
package com.ixbetor.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixbetor.espardframework.app.NotificationHelper;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.ixbetor.espardframework.ui.custom.SegmentController;
import com.wang.avi.AVLoadingIndicatorView;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The navbar interface supplies the back-button callback, and the DataManagement listener
 * interface supplies onMessageReceive, which redraws the screen when the request list changes.
 */
public class RequestDetailActivity extends BaseActivity implements IxbetorNavbar.IxbetorNavbarInterface, DataManagement.DataManagementListenerInterface {

    /**
     * Key used to look up this request in DataManagement. It is set once in onCreate from the
     * launching intent's extra and reused by every reloadView.
     */
    String requestCode;

    @BindView(R.id.support_request_button) PrimaryButton supportRequestButton;

    @BindView(R.id.request_code_text) AMTextView requestCodeLabel;

    @BindView(R.id.request_left_button) PrimaryButton requestLeftButton;

    @BindView(R.id.cancel_request_spinner) Spinner cancelRequestSpinner;

    @BindView(R.id.services_left_arrow_image) View servicesLeftArrowImage;

    @BindView(R.id.services_right_arrow_image) View servicesRightArrowImage;

    @BindView(R.id.status_back_view) View statusBackView;

    @BindView(R.id.pro_call_background_view) View proCallBackgroundView;

    @BindView(R.id.service_type_image) AMSmartImageView requestServiceTypeIcon;

    @BindView(R.id.service_type_name_text) AMTextView requestServiceTypeNameLabel;

    @BindView(R.id.service_address_text) AMTextView addressLabel;

    @BindView(R.id.do_date_text) AMTextView doDateLabel;

    @BindView(R.id.duration_text) AMTextView durationLabel;

    @BindView(R.id.final_price_text) AMTextView finalPriceLabel;

    @BindView(R.id.final_price_without_discount_text) AMTextView finalPriceWithoutDiscountLabel;

    @BindView(R.id.payment_status_text) AMTextView paymentStatusLabel;

    @BindView(R.id.service_repeat_text) AMTextView repeatLabel;

    @BindView(R.id.service_comment) AMTextView requestDescriptionLabel;

    @BindView(R.id.pro_name_text) AMTextView proNameLabel;

    @BindView(R.id.pro_gender_text) AMTextView proGenderText;

    @BindView(R.id.pro_gender_icon) ImageView proGenderIcon;

    @BindView(R.id.pro_avatar_image) AMSmartImageView proAvatarImageView;

    @BindView(R.id.pro_view_wrapper) View proViewWrapper;

    @BindView(R.id.base_scroll_view) ScrollView baseScrollView;

    @BindView(R.id.payment_button) PrimaryButton paymentButton;

    @BindView(R.id.status_text) AMTextView requestStatusTextLabel;

    @BindView(R.id.extra_services_recycler_view) RecyclerView extraServicesRecyclerView;

    @BindView(R.id.extra_services_wrapper) View extraServicesView;

    @BindView(R.id.pro_location_button) View proLocationButton;

    @BindView(R.id.pro_info_middle_box) View middleBox;

    @BindView(R.id.pro_avatar_container) View avatarContainer;

    @BindView(R.id.in_progress_view) AVLoadingIndicatorView inProgressView;

    @BindView(R.id.pro_rate_image) AMSmartImageView proRateImageView;

    IxbetorNavbar navbar;

    PickerDialogController latePaymentDialog;

    PickerDialogController cancelServiceRequestAskDialog;

    PickerDialogController changeProRequestAskDialog;

    PickerDialogController repeatServiceRequestAskDialog;

    /**
     * Snapshot of the request taken by the most recent reloadView. Click handlers and API actions
     * read ids and flags from it at click time, so they always see the latest reload rather than
     * the state at the moment the listener was made.
     */
    JSON requestInfo;

    ExtraServicesAdapter extraServicesAdapter;

    /**
     * True only when a pro is assigned and the request's "canChangePro" flag is set.
     * cancelRequestButtonAction uses it to choose between the change-or-cancel spinner and an
     * immediate cancel.
     */
    boolean userCanChangePro;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_request_details;
    }

    /**
     * The order matters: the extra must be read and the listener registered before reloadView, so
     * the first draw uses the right key and later list updates reach this screen.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.statusBarColor));

        requestCode = (String) getExtra("requestCode");

        navbar = (IxbetorNavbar) findViewById(R.id.navbar);
        navbar.ixbetorNavbarInterface = this;

        // Sets a starting colour for the status header before any request data exists. reloadView
        // replaces it with the request's own "statusColor" once the request is found.
        setStatusBackView("#FDB853");

        // Draws the call button's background with rounded corners on two sides only. reloadView
        // redraws it with a colour that depends on whether calling the pro is allowed.
        proCallBackgroundView.setBackgroundDrawable(UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor("#46F9D7"), 6, 0, 6, 0));

        // Must be paired with unregisterListener in onDestroy. Otherwise the singleton would keep
        // calling reloadView on a finished activity.
        DataManagement.getInstance().registerListener(this);

        reloadView();
    }

    /**
     * Runs on every return to the screen. If DataManagement fetches and the list changes, the
     * customerRequestListChanged broadcast brings fresh data through onMessageReceive into
     * reloadView.
     */
    @Override
    public void onResume() {
        super.onResume();

        DataManagement.getInstance().fetchCustomerRequestListIfNeeded(null);
    }

    /**
     * Rebuilds the whole screen from DataManagement's current copy of the request. It is safe to
     * call repeatedly: every visibility, text and listener is set on both branches, so no value
     * from a previous request state is left behind.
     */
    void reloadView() {
        requestInfo = DataManagement.getInstance().getUserRequestInfoWithRequestCode(requestCode);

        // A missing request is not treated as final. The content is hidden, and a later
        // broadcast-driven reloadView that finds the request makes it visible again.
        if (requestInfo.isNull()) {
            // Give the request list a chance to load before giving up on this screen
            ((View) baseScrollView.getParent()).setVisibility(View.GONE);
            // After 4.5 seconds the container's visibility is checked again. If it is still GONE,
            // no reload found the request, so a failure alert is shown and the activity finishes
            // 1.5 seconds later, about 6 seconds after the first miss. If a reload made the
            // container visible in the meantime, nothing happens.
            UtilityHelper.delay(4.5, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    if (((View) baseScrollView.getParent()).getVisibility() == View.GONE) {
                        AlertView.show(AlertView.TYPE_FAIL, "اطلاعات سفارش موجود نیست", getActivity());
                        UtilityHelper.delay(1.5, new UtilityHelper.DelayCallback() {
                            @Override
                            public void afterDelay() {
                                finish();
                            }
                        });
                    }
                }
            });
        }
        else {
            ((View) baseScrollView.getParent()).setVisibility(View.VISIBLE);

            // The loading indicator and the status colour and text are driven directly by
            // server-provided fields, so this screen holds no status logic of its own.
            inProgressView.setVisibility(requestInfo.key("showInProgress").booleanValue() ? View.VISIBLE : View.GONE);

            setStatusBackView(requestInfo.key("statusColor").stringValue());

            requestStatusTextLabel.setText(requestInfo.key("statusDisplayText").stringValue());

            // The code is converted with persianNumber before display, so its digits follow the
            // app's number formatting.
            requestCodeLabel.setText("کد سفارش: " + UtilityHelper.persianNumber(requestInfo.key("requestCode").stringValue()));

            // The first entry of "services" is the main service shown in the header. Any further
            // entries go to ExtraServicesAdapter.
            requestServiceTypeNameLabel.setText(requestInfo.key("services").index(0).key("displayName").stringValue());

            requestServiceTypeIcon.setImageUrl(requestInfo.key("services").index(0).key("iconUrl").stringValue());

            addressLabel.setText(requestInfo.key("place").key("address").stringValue());

            // The short "address" is written first as a fallback. "fullAddress" overwrites it only
            // when the server sends that key.
            if (!requestInfo.key("place").key("fullAddress").isNull()) {
                addressLabel.setText(requestInfo.key("place").key("fullAddress").stringValue());
            }

            // The date arrives as a Gregorian string, is converted to Unix time, and is then
            // formatted with a Persian-calendar pattern that shows weekday, day, month, year and
            // hour:minute.
            long doDate = DateHelper.getUnixTimeFromGregorianDateString(requestInfo.key("doDate").stringValue(), null);
            doDateLabel.setText(DateHelper.getPersianDateFrom(doDate, "E d MMM yy ساعت HH:mm"));

            durationLabel.setText("به مدت " + UtilityHelper.persianNumber(requestInfo.key("duration").intValue()) + " ساعت");

            // A zero duration hides the label with INVISIBLE rather than GONE, so the space it
            // takes in the layout is kept.
            durationLabel.setVisibility((requestInfo.key("duration").intValue() == 0) ? View.INVISIBLE : View.VISIBLE);

            // The extras section appears only when there are at least two services, which matches
            // getItemCount returning zero for a count of one or less.
            extraServicesView.setVisibility((requestInfo.key("services").count() > 1) ? View.VISIBLE: View.GONE);

            // The arrows are dimmed when fewer than four extras exist. For example, 3 services
            // give 2 extras, 2 < 4, so the alpha is 0.1; 5 services give 4 extras, so the arrows
            // are drawn fully opaque.
            if (requestInfo.key("services").count() - 1 < 4) {
                servicesLeftArrowImage.setAlpha(.1f);
                servicesRightArrowImage.setAlpha(.1f);
            }
            else {
                servicesLeftArrowImage.setAlpha(1f);
                servicesRightArrowImage.setAlpha(1f);
            }

            // A new adapter and layout manager are made on every reload, so the list always
            // reflects the current "services" array.
            extraServicesAdapter = new ExtraServicesAdapter(requestInfo.key("services"));
            extraServicesRecyclerView.setHasFixedSize(false);
            extraServicesRecyclerView.setLayoutManager(new LinearLayoutManager(navbar.getContext(), LinearLayoutManager.HORIZONTAL, false));
            extraServicesRecyclerView.setAdapter(extraServicesAdapter);
            extraServicesRecyclerView.setNestedScrollingEnabled(false);
            extraServicesAdapter.notifyDataSetChanged();

            repeatLabel.setText(requestInfo.key("repeatTypeDisplayText").stringValue());

            boolean isPayed = requestInfo.key("isPayed").booleanValue();
            paymentStatusLabel.setText("وضعیت: " + (isPayed ? "پرداخت شده" : "پرداخت نشده"));
            paymentStatusLabel.setTextColor(Color.parseColor(isPayed ? "#33ABFD" : "#F9467E"));

            boolean showPaymentButton = requestInfo.key("showPaymentButton").booleanValue();
            paymentButton.setVisibility(showPaymentButton ? View.VISIBLE : View.GONE);

            JSON discountInfo = requestInfo.key("discount");
            // The pre-discount price is shown only when a discount object exists and it actually
            // changed the price. For example, cost 100000 with payableCost 80000 shows the old
            // price; a discount that leaves cost equal to payableCost hides the line.
            if (!discountInfo.isNull() && requestInfo.key("cost").intValue() != requestInfo.key("payableCost").intValue()) {
                finalPriceWithoutDiscountLabel.setText("هزینه پیش از اعمال کد تخفیف " + UtilityHelper.inMoneyFormat(requestInfo.key("cost").intValue()));
                finalPriceWithoutDiscountLabel.setVisibility(View.VISIBLE);
            }
            else {
                finalPriceWithoutDiscountLabel.setText("");
                finalPriceWithoutDiscountLabel.setVisibility(View.GONE);
            }

            finalPriceLabel.setText("هزینه نهایی: " + UtilityHelper.inMoneyFormat(requestInfo.key("payableCost").intValue()));

            // For an unpaid request whose cost is still 0, the payable amount is replaced with a
            // message saying the price is waiting for the pro's estimate. The check runs after the
            // normal text is set, so it overrides it.
            if (!requestInfo.key("isPayed").booleanValue() && requestInfo.key("cost").intValue() == 0) {
                finalPriceLabel.setText("هزینه نهایی: در انتظار برآورد متخصص");
            }

            requestDescriptionLabel.setText(requestInfo.key("requestDescription").stringValue());

            // Hides the whole description row, not just the label, when the server sends an empty
            // description.
            if (requestDescriptionLabel.text().length() < 1) {
                ((View) requestDescriptionLabel.getParent()).setVisibility(View.GONE);
            }
            else {
                ((View) requestDescriptionLabel.getParent()).setVisibility(View.VISIBLE);
            }

            // requestLeftButton serves two roles. Its visibility starts from the cancel flag, and
            // the spinner that hosts the cancel options copies that visibility.
            requestLeftButton.setVisibility(requestInfo.key("showCancelRequestButton").booleanValue() ? View.VISIBLE : View.GONE);

            supportRequestButton.setVisibility(requestInfo.key("showSupportRequestButton").booleanValue() ? View.VISIBLE : View.GONE);

            cancelRequestSpinner.setVisibility(requestLeftButton.getVisibility());

            requestLeftButton.setVisibility(requestInfo.key("showCancelRequestButton").booleanValue() ? View.VISIBLE : View.GONE);
            // The repeat flag is applied last, so when it is set the same button becomes a
            // repeat-order button. leftRequestButtonAction checks the same flag to decide which
            // action a click runs.
            if (requestInfo.key("showRepeatRequestButton").booleanValue()) {
                requestLeftButton.setVisibility(View.VISIBLE);
                requestLeftButton.setText("تکرار سفارش");
            }

            // When calling is not allowed, the button is drawn with a different colour and tapping
            // it shows the server's explanation text instead of opening the call URL.
            if (!requestInfo.key("userCanCallPro").booleanValue()) {
                proCallBackgroundView.setBackgroundDrawable(UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor("#E4E5E6"), 6, 0, 6, 0));
                proCallBackgroundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertView.show(AlertView.TYPE_INFO, requestInfo.key("userCantCallProDesc").stringValue(), getActivity());
                    }
                });
            }
            else {
                proCallBackgroundView.setBackgroundDrawable(UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor("#46F9D7"), 6, 0, 6, 0));
                proCallBackgroundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilityHelper.openUrl(getActivity(), requestInfo.key("proCallUrl").stringValue());
                    }
                });
            }

            // Maps proGender codes to a label and icon: 0 and any unknown value keep the default
            // text and profile icon, 1 uses the male text with the profile icon, and 2 uses the
            // female text and icon.
            String genderText = "فرقی نمی\u200cکند";
            int genderResource = R.mipmap.ic_profile;

            if (requestInfo.key("proGender").intValue() == 0) {
                genderText = "فرقی نمی\u200cکند";
                genderResource = R.mipmap.ic_profile;
            }
            else if (requestInfo.key("proGender").intValue() == 1) {
                genderText = "آقا";
                genderResource = R.mipmap.ic_profile;
            }
            else if (requestInfo.key("proGender").intValue() == 2) {
                genderText = "خانم";
                genderResource = R.mipmap.ic_person_female;
            }

            proGenderText.setText(genderText);
            proGenderIcon.setImageResource(genderResource);

            // Declared final because the openProfile listener below captures it. When it is null,
            // that listener is still attached, but the pro section is hidden.
            final JSON proInfo = requestInfo.key("proUser");
            if (!proInfo.isNull()) {
                proViewWrapper.setVisibility(View.VISIBLE);
                proNameLabel.setText(proInfo.key("name").stringValue());
                proAvatarImageView.setImageUrl(proInfo.key("avatarUrl").stringValue());
                // The rating picture is chosen by name rather than by URL. For example, a
                // professionalRate of 4 gives "star_rate_4".
                proRateImageView.setImageUrl("star_rate_" + proInfo.key("professionalRate").intValue());

                // Changing the pro is only offered when a pro exists. The else branch clears the
                // flag, so a value from an earlier reload cannot carry over.
                userCanChangePro = requestInfo.key("canChangePro").booleanValue();
            }
            else {
                proViewWrapper.setVisibility(View.GONE);
                userCanChangePro = false;
            }

            // The location screen gets the request's "code" field, passed through an intent extra
            // named "requestCode".
            if (requestInfo.key("showProLocation").booleanValue()) {
                proLocationButton.setVisibility(View.VISIBLE);
                proLocationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(RequestDetailActivity.this, ProsLocationActivity.class);
                        i.putExtra("requestCode", requestInfo.key("code").stringValue());
                        startActivity(i);
                    }
                });
            }
            else {
                proLocationButton.setVisibility(View.GONE);
            }


            // One listener is shared by the avatar container, the middle info box and the avatar
            // image, so tapping any of them opens the pro's profile with the id, name, rate and
            // avatar from proInfo.
            View.OnClickListener openProfile = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), ProsProfileActivity.class);
                    i.putExtra("proId", proInfo.key("id").stringValue());
                    i.putExtra("proName", proInfo.key("name").stringValue());
                    i.putExtra("proRate", proInfo.key("professionalRate").stringValue());
                    i.putExtra("proAvatar", proInfo.key("avatarUrl").stringValue());
                    v.getContext().startActivity(i);
                }
            };

            avatarContainer.setOnClickListener(openProfile);
            middleBox.setOnClickListener(openProfile);
            proAvatarImageView.setOnClickListener(openProfile);

        }
    }

    /**
     * Unregisters the listener that onCreate registered, so the singleton stops delivering
     * broadcasts to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        DataManagement.getInstance().unregisterListener(this);
    }

    /**
     * Applies the colour string with rounded top corners only. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse, so the server's "statusColor" must be
     * in a form it accepts, such as "#RRGGBB".
     */
    private void setStatusBackView(String color) {
        statusBackView.setBackgroundDrawable(UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor(color), 6, 6, 0, 0));
    }

    @Override
    public void onBackButtonAction() {
        finish();
    }

    /**
     * Passes the request's server "id", not its display code, to the support screen.
     */
    @OnClick(R.id.support_request_button)
    public void supportRequestAction() {
        Intent intent = new Intent(this, SupportRequestActivity.class);
        intent.putExtra("requestId", requestInfo.key("id").stringValue());
        startActivity(intent);
    }

    /**
     * Only the request-list-changed broadcast triggers a redraw; other broadcast types are
     * ignored.
     */
    @Override
    public void onMessageReceive(DataManagement.DataManagementBroadCastName type) {
        if (type == DataManagement.DataManagementBroadCastName.customerRequestListChanged) {
            reloadView();
        }
    }

    /**
     * The button's role was set by reloadView; this reads the same "showRepeatRequestButton" flag
     * again to dispatch the click.
     */
    @OnClick(R.id.request_left_button)
    public void leftRequestButtonAction() {
        if (requestInfo.key("showRepeatRequestButton").booleanValue()) {
            repeatServiceRequest();
        }
        else {
            cancelRequestButtonAction();
        }
    }

    /**
     * Without a changeable pro the request is cancelled at once with no confirmation. With one,
     * the user picks between changing the pro and cancelling from a spinner popup.
     */
    private void cancelRequestButtonAction() {
        if (userCanChangePro) {
            List<String> items = new ArrayList<String>();
            items.add("درخواست تغییر متخصص");
            items.add("لغو کامل سفارش");
            // The empty third item acts as a neutral entry. Selecting it with setSelection(2)
            // means the popup opens with neither real action chosen.
            items.add("");

            ArrayAdapter spinAdapter = new ArrayAdapter<String>(this, R.layout.cancel_request_view_item, items);
            cancelRequestSpinner.setAdapter(spinAdapter);
            // performClick opens the spinner's dropdown programmatically, so the user sees the two
            // choices right after tapping the button.
            cancelRequestSpinner.setSelection(2);
            cancelRequestSpinner.performClick();

            // A fresh listener with its own counter is attached every time the button is pressed.
            // Its first onItemSelected call is skipped, and later calls act only on positions 0
            // (change pro) and 1 (cancel); position 2 does nothing.
            cancelRequestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // The first callback comes from the initial selection, not from the user
                int count = 0;

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (count >= 1) {
                        int item = cancelRequestSpinner.getSelectedItemPosition();

                        if (item == 0) {
                            changeProRequest();
                        }
                        if (item == 1) {
                            cancelServiceRequest();
                        }
                    }

                    count++;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        else {
            // With no changeable pro, the cancel API is called right away.
            cancelServiceRequest();
        }
    }

    @OnClick(R.id.payment_button)
    void paymentAction() {
        showLatePaymentForRequest(this);
    }

    /**
     * Builds a custom dialog that shows the user's balance, the currency and the price, and offers
     * a segmented choice of payment type. On OK it calls the late-payment API and, on success,
     * finishes this screen and opens the returned payment URL if there is one.
     */
    void showLatePaymentForRequest(final Activity activity) {
        final JSON discountInfo = this.requestInfo.key("discount");

        View customView = LayoutInflater.from(activity).inflate(R.layout.dialog_request_late_payment, null);
        AMTextView balanceAmountText = (AMTextView) customView.findViewById(R.id.balance_amount_text);
        AMTextView finalPriceCurrencyText = (AMTextView) customView.findViewById(R.id.final_price_currency_text);
        AMTextView finalPriceText = (AMTextView) customView.findViewById(R.id.final_price_text);
        AMTextView finalPriceTitleText = (AMTextView) customView.findViewById(R.id.final_price_title_text);
        AMTextView finalPriceWithoutDiscountTitle = (AMTextView) customView.findViewById(R.id.final_price_without_discount_title);
        AMTextView finalPriceWithoutDiscount = (AMTextView) customView.findViewById(R.id.final_price_without_discount);
        final SegmentController segmentController = (SegmentController) customView.findViewById(R.id.payment_type_segment);

        // Balance and currency come from DataManagement's cached user data, not from this request.
        balanceAmountText.setText(UtilityHelper.inMoneyFormat(DataManagement.getInstance().getUserBalance()));
        finalPriceCurrencyText.setText(DataManagement.getInstance().getCurrency());
        // The callback reads latePaymentDialog, which is assigned by this same call; it works
        // because the callback only runs later, when the user presses a button.
        latePaymentDialog = PickerDialogController.showWithCustomView(customView, 375, "شما می توانید وضعیت و نحوه پرداخت سفارش را تغییر دهید. لطفا یکی از گزینه های زیر را انتخاب نمایید.", activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                // While the request is in flight, the OK button shows loading, the dialog's views
                // are disabled and the dialog cannot be cancelled, so the user cannot send a
                // second payment or dismiss the dialog mid-call.
                if (data.key("ok").booleanValue()) {
                    latePaymentDialog.okButton.showLoading();
                    UtilityHelper.enableDisableViewGroup(latePaymentDialog.okButton.getRootView(), false);

                    latePaymentDialog.dialog.setCancelable(false);

                    // Payment type is sent 1-based: 1 online, 2 credit
                    APIHelper.getInstance().latePaymentForRequest("" + (segmentController.getCurrentIndex() + 1), requestInfo.key("id").stringValue(), new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, final JSON data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    latePaymentDialog.okButton.hideLoading();
                                    UtilityHelper.enableDisableViewGroup(latePaymentDialog.okButton.getRootView(), true);

                                    latePaymentDialog.dialog.setCancelable(true);

                                    // Both a success flag and a non-null data object are needed. A
                                    // success without data falls through to the failure alert with
                                    // the server message.
                                    if (success && data != null) {
                                        // The activity finishes before the URL is opened; an empty
                                        // "paymentStartUrl" means no external payment step, so
                                        // nothing is opened.
                                        finish();

                                        String paymentStartUrl = data.key("paymentStartUrl").stringValue();
                                        if (paymentStartUrl.length() > 0) {
                                            UtilityHelper.openUrl(getActivity(), paymentStartUrl);
                                        }
                                    }
                                    else {
                                        AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                    }
                                }
                            });
                        }
                    });

                }
                else {
                    latePaymentDialog.dialog.dismiss();
                }
            }
        });

        // Index 0 is selected by default. With the +1 in the API call this sends "1" unless the
        // user switches to the second segment, which sends "2".
        segmentController.initWithItems(new String[]{"آنلاین", "اعتباری"});
        segmentController.setCurrentIndex(0);
        // autoHide is turned off so the dialog stays open while the API call runs. Every path in
        // the callback closes or re-enables it itself.
        latePaymentDialog.autoHide = false;

        long totalPrice = this.requestInfo.key("cost").longValue();
        long priceWithDiscount = this.requestInfo.key("payableCost").longValue();

        // The discounted layout is used only when a discount object exists and the payable cost
        // differs from the full cost. Otherwise the full cost is shown under the plain title and
        // the pre-discount row is hidden.
        boolean useDiscount = discountInfo.isNull() ? false : true;

        if (!useDiscount || priceWithDiscount == totalPrice) {
            finalPriceText.setText(UtilityHelper.inMoneyFormat(totalPrice, false));
            finalPriceTitleText.setVisibility(View.VISIBLE);
            finalPriceWithoutDiscountTitle.setVisibility(View.GONE);
            ((View) finalPriceWithoutDiscount.getParent()).setVisibility(View.GONE);
        }
        else {
            finalPriceText.setText(UtilityHelper.inMoneyFormat(priceWithDiscount, false));
            finalPriceTitleText.setVisibility(View.GONE);
            finalPriceWithoutDiscountTitle.setVisibility(View.VISIBLE);
            ((View) finalPriceWithoutDiscount.getParent()).setVisibility(View.VISIBLE);
            finalPriceWithoutDiscount.setText(UtilityHelper.inMoneyFormat(totalPrice));
        }

        PrimaryButton dialogPaymentButton = latePaymentDialog.okButton;
        dialogPaymentButton.setPrimaryBackgroundColor(getResources().getColor(R.color.darkGray));
        dialogPaymentButton.setText("پرداخت");
        dialogPaymentButton.imageView.setVisibility(View.GONE);
        // The OK button is restyled after the dialog is shown: a dark background, payment text, no
        // icon, and a width animated or set to 100 dp converted to pixels.
        AnimationHelper.setValueForProperty(dialogPaymentButton, "width", UtilityHelper.dpToPx(100));
    }

    /**
     * Asks for confirmation before calling the repeat API. The dialog is kept open with a loading
     * OK button until the call returns, and is then dismissed on both success and failure.
     */
    void repeatServiceRequest() {
        repeatServiceRequestAskDialog = PickerDialogController.showYesNoDialog( "برای تکرار این سفارش اطمینان دارید؟", this, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                if (data.key("ok").booleanValue()) {
                    repeatServiceRequestAskDialog.okButton.showLoading();
                    UtilityHelper.enableDisableViewGroup(repeatServiceRequestAskDialog.okButton.getRootView(), false);

                    APIHelper.getInstance().repeatServiceRequest(requestInfo.key("id").stringValue(), new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean result, final String message, final JSON data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    repeatServiceRequestAskDialog.okButton.hideLoading();
                                    UtilityHelper.enableDisableViewGroup(repeatServiceRequestAskDialog.okButton.getRootView(), true);

                                    repeatServiceRequestAskDialog.dialog.dismiss();
                                    // The result is treated as success only when the response
                                    // carries an "action" key. That action is passed to
                                    // NotificationHelper to show; otherwise the server message is
                                    // shown as a failure alert.
                                    if (result && data.key("action").exist()) {
                                        NotificationHelper.getInstance().showNotification(data.key("action"), getActivity());
                                    }
                                    else {
                                        AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                    }
                                }
                            });
                        }
                    });
                }
                else {
                    repeatServiceRequestAskDialog.dialog.dismiss();

                }
            }
        });
        // Set after showYesNoDialog returns, so the dialog stays up during the API call instead of
        // closing on the OK press.
        repeatServiceRequestAskDialog.autoHide = false;
    }

    /**
     * Cancels immediately with no confirmation dialog; the only feedback while the call runs is
     * the loading state on requestLeftButton.
     */
    void cancelServiceRequest() {

        // The whole view tree under the button's root is disabled until the response arrives, and
        // both result paths re-enable it first.
        requestLeftButton.showLoading();
        UtilityHelper.enableDisableViewGroup(requestLeftButton.getRootView(), false);

        APIHelper.getInstance().applyCancelServiceRequest(requestInfo.key("id").stringValue(), new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String message, final JSON data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        requestLeftButton.hideLoading();
                        UtilityHelper.enableDisableViewGroup(requestLeftButton.getRootView(), true);

                        // The returned action is shown through NotificationHelper using
                        // DataManagement's current context rather than this activity.
                        if (success && data != null) {
                            NotificationHelper.getInstance().showNotification(data.key("action"), DataManagement.getInstance().getCurrentContext());
                        }
                        else {
                            AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                        }
                    }
                });
            }
        });
    }

    /**
     * Confirms, then asks the server for a different pro. On success an info dialog with the
     * server message is shown, and this screen finishes when that dialog is closed; on failure an
     * alert is shown and the confirmation dialog is dismissed.
     */
    void changeProRequest() {
        changeProRequestAskDialog = PickerDialogController.showYesNoDialog("برای تغییر متخصص اطمینان دارید؟", this, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                if (data.key("ok").booleanValue()) {
                    changeProRequestAskDialog.okButton.showLoading();
                    UtilityHelper.enableDisableViewGroup(changeProRequestAskDialog.okButton.getRootView(), false);

                    APIHelper.getInstance().changeProServiceRequest(requestInfo.key("id").stringValue(), new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, final JSON data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeProRequestAskDialog.okButton.hideLoading();
                                    UtilityHelper.enableDisableViewGroup(changeProRequestAskDialog.okButton.getRootView(), true);

                                    // The confirmation dialog is dismissed before the info dialog
                                    // opens, so only one dialog is on screen at a time.
                                    if (success) {
                                        changeProRequestAskDialog.dialog.dismiss();
                                        PickerDialogController.showInfoDialog(message, getActivity(), new PickerDialogController.PickerDialogResult() {
                                            @Override
                                            public void onFinish(JSON data) {
                                                finish();
                                            }
                                        });
                                    }
                                    else {
                                        AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                        changeProRequestAskDialog.dialog.dismiss();
                                    }
                                }
                            });

                        }
                    });
                }
                else {
                    changeProRequestAskDialog.dialog.dismiss();
                }
            }
        });
        // Keeps the confirmation open after OK so its loading state stays visible; the callback
        // dismisses it on every outcome.
        changeProRequestAskDialog.autoHide = false;
    }


    /**
     * Adapter over the request's whole "services" array that skips the first entry. Position p
     * binds service p+1, so 3 services give 2 rows, bound from entries 1 and 2.
     */
    private class ExtraServicesAdapter extends RecyclerView.Adapter<ExtraServicesAdapter.ExtraServiceViewHolder> {

        // The first entry is the main service; the rest are shown as extras
        JSON extraServices;

        public ExtraServicesAdapter(JSON extraServices) {
            this.extraServices = extraServices;
        }

        @Override
        public ExtraServiceViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mini_extra_service_item, null);
            ExtraServiceViewHolder pvh = new ExtraServiceViewHolder(v);
            return pvh;
        }

        @Override
        public void onBindViewHolder(ExtraServiceViewHolder holder, int position) {
            // The +1 offset skips the main service, which reloadView already shows in the header.
            JSON extraServiceInfo = this.extraServices.index(position + 1);
            holder.serviceImage.setImageUrl(extraServiceInfo.key("previewIconUrl").stringValue());
            holder.serviceName.setText(extraServiceInfo.key("displayName").stringValue());
        }

        @Override
        public int getItemCount() {
            // For 0 or 1 services there are no extras, and the guard keeps the count from becoming
            // negative when the array is empty.
            return (extraServices.count() > 1) ? (extraServices.count() - 1) : 0;
        }

        /**
         * Holds the icon and name views of one extra-service row, looked up once per inflated
         * view.
         */
        class ExtraServiceViewHolder extends RecyclerView.ViewHolder {
            AMSmartImageView serviceImage;
            AMTextView serviceName;

            public ExtraServiceViewHolder(View itemView) {
                super(itemView);
                serviceImage = (AMSmartImageView) itemView.findViewById(R.id.service_image);
                serviceName = (AMTextView) itemView.findViewById(R.id.service_name);
            }
        }
    }

}
