/*
 * Builds and shows the app's modal dialogs on top of PickerDialogController. Each public method
 * inflates a layout, fills it from strings or JSON, opens it through the controller and wires its
 * buttons. Button results arrive in a PickerDialogResult whose sender JSON carries "ok" or
 * "cancelButton" flags. The handlers then dispatch a JSON action through NotificationHelper, call
 * APIHelper or open a URL, and post their UI updates back to the main thread. Each dialog opened
 * here is stored in the single shared currentDialog field, which the callbacks read when they run.
 * configWebView loads a page or HTML string and routes the app's own link schemes from inside it.
 */
package com.ixbetor.espardframework.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.app.NotificationHelper;
import com.ixbetor.espardframework.app.RatingReasonsAdapter;
import com.ixbetor.espardframework.easing.Skill;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.ixbetor.espardframework.ui.custom.SegmentController;

import eu.amirs.JSON;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

public class DialogHelper {
    /**
     * Created eagerly when the class loads; getInstance always hands back this one object, so
     * currentDialog and isAnimating are shared by every caller.
     */
    private static DialogHelper ourInstance = new DialogHelper();
    /**
     * The dialog most recently opened by any method here. Callbacks read this field when they fire
     * rather than keeping the dialog they were created with, so a dialog opened before a pending
     * API reply arrives is the one that reply acts on.
     */
    PickerDialogController currentDialog;
    /**
     * Set while the star-rating layout animation in showRateForPro runs and cleared by its
     * completion listener. Touches that arrive meanwhile still change the stars but skip the
     * expand or collapse.
     */
    boolean isAnimating = false;

    public static DialogHelper getInstance() {
        return ourInstance;
    }

    /**
     * Shows the accepted-request summary: pro avatar, name and star image, service type and icon,
     * address, order code in Persian digits and the formatted do date. submitButtonInfo must be a
     * non-null JSON object, since isNull and key are called on it, though it may wrap a null
     * value.
     */
    public void showRequestAcceptedByPro(String proAvatarUrl, String proName, String serviceCode, String serviceTypeIconUrl, String serviceTypeTitle, String address, String serviceGregorianDoDate, int proRate, JSON submitButtonInfo, Context activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_request_accecpted_by_pro, null);
        ((AMTextView) view.findViewById(R.id.pro_name_text)).setText(proName);
        ((AMTextView) view.findViewById(R.id.service_address_text)).setText(address);
        ((AMSmartImageView) view.findViewById(R.id.pro_avatar_image)).setImageUrl(proAvatarUrl);
        ((AMTextView) view.findViewById(R.id.request_code_text)).setText("کد سفارش: " + UtilityHelper.persianNumber(serviceCode));
        ((AMTextView) view.findViewById(R.id.service_type_text)).setText(serviceTypeTitle);
        // The Gregorian date string becomes a Unix time first, then is formatted as a Persian date
        // with the given pattern; the second argument is passed as null.
        long doDate = DateHelper.getUnixTimeFromGregorianDateString(serviceGregorianDoDate, null);
        ((AMTextView) view.findViewById(R.id.service_do_date_text)).setText(DateHelper.getPersianDateFrom(doDate, "E d MMM yy ساعت HH:mm"));
        ((AMSmartImageView) view.findViewById(R.id.pro_rate_image)).setImageUrl("star_rate_" + proRate);
        ((AMSmartImageView) view.findViewById(R.id.service_icon_image)).setImageUrl(serviceTypeIconUrl);

        // The callback gets a sender JSON whose "ok" flag tells whether the ok button was used;
        // any other outcome is ignored here.
        currentDialog = PickerDialogController.showWithCustomView(view, 500, "درخواست شما پذیرفته شد", activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON sender) {
                if (sender.key("ok").booleanValue()) {
                    // Both the info object and its "action" must be present; without an action an
                    // ok press sends nothing.
                    if (!submitButtonInfo.isNull() && !submitButtonInfo.key("action").isNull()) {
                        NotificationHelper.getInstance().showNotification(submitButtonInfo.key("action"), activity);
                    }
                }
            }
        });
        if (!submitButtonInfo.isNull()) {
            // The button is restyled only when submitButtonInfo holds a value: its "title" becomes
            // the label, the icon is removed, and "width" in dp sets the width, e.g. 140 becomes
            // dpToPx(140) pixels.
            currentDialog.okButton.setText(submitButtonInfo.key("title").stringValue());
            currentDialog.okButton.imageView.setVisibility(View.GONE);
            AnimationHelper.setValueForProperty(currentDialog.okButton, "width", UtilityHelper.dpToPx(submitButtonInfo.key("width").intValue()));
            currentDialog.okButton.setPrimaryBackgroundColor(activity.getResources().getColor(R.color.darkGray));
        }
    }

    /**
     * Shows a suggested pro's profile with two buttons that accept or deny the suggestion through
     * APIHelper, using suggestInfo's "id". Every profile field is read from suggestInfo.proUser;
     * the star image name is built from professionalRate, e.g. "4" gives "star_rate_big_4".
     */
    public void showDialogForSuggestedPro(final Context activity, final JSON suggestInfo) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.pro_suggested_dialog, null);
        ((AMTextView) view.findViewById(R.id.pro_name)).setText(suggestInfo.key("proUser").key("name").stringValue());
        ((AMSmartImageView) view.findViewById(R.id.pro_rate)).setImageUrl("star_rate_big_" + suggestInfo.key("proUser").key("professionalRate").stringValue());
        ((AMSmartImageView) view.findViewById(R.id.profile_picture)).setImageUrl(suggestInfo.key("proUser").key("avatarUrl").stringValue());
        ((AMTextView) view.findViewById(R.id.skills_description)).setText(UtilityHelper.persianNumber(suggestInfo.key("proUser").key("skills").stringValue()));
        ((AMTextView) view.findViewById(R.id.orders_count)).setText(UtilityHelper.persianNumber(suggestInfo.key("proUser").key("doneRequestsSum").stringValue()));
        ((AMTextView) view.findViewById(R.id.total_hours)).setText(UtilityHelper.persianNumber(suggestInfo.key("proUser").key("requestsDurationSum").stringValue()));

        // The title comes from suggestDescription. This onFinish only dismisses; both buttons get
        // their own click listeners below.
        currentDialog = PickerDialogController.showWithCustomView(view, 500, suggestInfo.key("suggestDescription").stringValue(), activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON sender) {
                currentDialog.dialog.dismiss();
            }
        });
        // The cancel button is turned into the deny button; 160 fills the same second argument
        // that spaceDp fills in showRequestEvent.
        currentDialog.showCancelButton(true, 160);
        currentDialog.okButton.imageView.setVisibility(View.GONE);
        // The existing primary colour is cleared before the fixed dark grey is applied, here and
        // on the cancel button below.
        currentDialog.okButton.clearPrimaryBackgroundColor();
        currentDialog.okButton.setPrimaryBackgroundColor(Color.parseColor("#434345"));
        currentDialog.okButton.setText("افزودن به لیست");
        AnimationHelper.setValueForProperty(currentDialog.okButton, "width", UtilityHelper.dpToPx(150));
        AnimationHelper.setValueForProperty(currentDialog.okButton, "height", UtilityHelper.dpToPx(40));
        // setOnClickListener replaces any click listener set on this button earlier, so a tap goes
        // straight to the accept request below.
        currentDialog.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading spinner plus disabling the whole root view stops a second tap, or a
                // tap on deny, while the request runs. Each failure path below undoes both.
                currentDialog.okButton.showLoading();
                UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), false);
                // acceptProSuggestRequst is called with the suggestion id. Results are handled in
                // a Runnable posted to the view, which runs on the main thread where views may be
                // touched.
                APIHelper.getInstance().acceptProSuggestRequst(suggestInfo.key("id").stringValue(), new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(final boolean success, final String message, final JSON data) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // Success needs both the flag and a non-null data object.
                                if (success && data != null) {
                                    // The favourite list is refreshed with no callback. Success is
                                    // reported only after the suggested list has been fetched
                                    // again, so the alert shows the refetch's message, not the
                                    // accept reply's, because the inner parameters shadow the
                                    // outer ones.
                                    DataManagement.getInstance().fetchCustomerFavoriteProListIfNeeded(null);
                                    DataManagement.getInstance().fetchCustomerSuggestedProListIfNeeded(new APIHelper.APIHelperInterface() {
                                        @Override
                                        public void onComplete(final boolean success, final String message, final JSON data) {
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (success && data != null) {
                                                        AlertView.show(AlertView.TYPE_SUCCESS, message, activity);
                                                        // Dismissed only after both the accept call and the
                                                        // refetch succeeded.
                                                        currentDialog.dialog.dismiss();
                                                    } else {
                                                        // A failed refetch restores the button even though
                                                        // the accept call itself succeeded, so another tap
                                                        // sends accept again.
                                                        AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                                        currentDialog.okButton.hideLoading();
                                                        UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), true);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // Accept failed: the server message is shown and the button is
                                    // restored for another try.
                                    AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                    currentDialog.okButton.hideLoading();
                                    UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), true);
                                }
                            }
                        });
                    }
                });
            }
        });
        currentDialog.cancelButton.imageView.setVisibility(View.GONE);
        currentDialog.cancelButton.clearPrimaryBackgroundColor();
        currentDialog.cancelButton.setPrimaryBackgroundColor(Color.parseColor("#434345"));
        currentDialog.cancelButton.setText("رد پیشنهاد");
        AnimationHelper.setValueForProperty(currentDialog.cancelButton, "width", UtilityHelper.dpToPx(150));
        AnimationHelper.setValueForProperty(currentDialog.cancelButton, "height", UtilityHelper.dpToPx(40));
        // Mirror of the accept listener, driving the deny request and the cancel button's loading
        // state.
        currentDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.cancelButton.showLoading();
                UtilityHelper.enableDisableViewGroup(currentDialog.cancelButton.getRootView(), false);

                // Same two-step flow as accept: deny, then refresh favourites silently and refetch
                // the suggested list before reporting.
                APIHelper.getInstance().denyProSuggestRequst(suggestInfo.key("id").stringValue(), new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(final boolean success, final String message, final JSON data) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (success && data != null) {
                                    DataManagement.getInstance().fetchCustomerFavoriteProListIfNeeded(null);
                                    DataManagement.getInstance().fetchCustomerSuggestedProListIfNeeded(new APIHelper.APIHelperInterface() {
                                        @Override
                                        public void onComplete(final boolean success, final String message, final JSON data) {
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (success && data != null) {
                                                        AlertView.show(AlertView.TYPE_SUCCESS, message, activity);
                                                        currentDialog.dialog.dismiss();
                                                    } else {
                                                        AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                                        // Restores the cancel button, the one that showed
                                                        // the spinner.
                                                        currentDialog.cancelButton.hideLoading();
                                                        UtilityHelper.enableDisableViewGroup(currentDialog.cancelButton.getRootView(), true);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                    currentDialog.cancelButton.hideLoading();
                                    UtilityHelper.enableDisableViewGroup(currentDialog.cancelButton.getRootView(), true);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows selectable reasons in a two-column grid plus a text box, validates the input and sends
     * submitAction with that input filled into its placeholders. With descriptionRequired, a
     * description of at least five characters is mandatory.
     */
    public void showReasonDialog(String title, String description, boolean descriptionRequired, final JSON reasons, final JSON submitAction, final Context activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_decline_reason, null);
        RecyclerView reasonRecyclerView = (RecyclerView) view.findViewById(R.id.rating_reason);
        final RatingReasonsAdapter ratingReasonsAdapter = new RatingReasonsAdapter(reasons);
        ratingReasonsAdapter.setHasStableIds(false);
        reasonRecyclerView.setAdapter(ratingReasonsAdapter);
        // Two reasons per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        reasonRecyclerView.setLayoutManager(gridLayoutManager);
        ((AMTextView) view.findViewById(R.id.description_text)).setText(description);
        final AMEditText inputView = (AMEditText) view.findViewById(R.id.rate_desc_input);
        currentDialog = PickerDialogController.showWithCustomView(view, 500, title, activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON sender) {
                // Any finish other than ok, such as the cancel button, dismisses without
                // validation.
                if (!sender.key("ok").booleanValue()) {
                    currentDialog.dialog.dismiss();
                    return;
                }
                // The input is read once here, and the JSON below is built from these values.
                final String userDescription = inputView.text();
                final JSON userReasons = ratingReasonsAdapter.getSelectedIdentifiers();
                // At least one reason must be selected. With no selection a warning is shown and
                // the dialog stays open, since onFinish returns without dismissing.
                boolean rated = ratingReasonsAdapter.getSelectedIdentifiers().count() > 0;
                // Reasons are checked first and only then the description length: with
                // descriptionRequired a four-character text such as "okay" is rejected and five
                // characters pass.
                if (!rated) {
                    AlertView.show(AlertView.TYPE_WARNING, "لطفا دلیل را انتخاب کنید.", activity);
                    return;
                } else if (descriptionRequired && userDescription.length() < 5) {
                    AlertView.show(AlertView.TYPE_WARNING, "لطفا توضیحات را بصورت صحیح بنویسید.", activity);
                    return;
                }

                currentDialog.okButton.showLoading();
                UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), false);
                // Back and outside taps are blocked while the request runs.
                currentDialog.dialog.setCancelable(false);
                // The placeholders are filled in a copy, so that a retry after a failure fills them
                // again from the current input.
                final JSON sentAction = new JSON(submitAction.stringValue());
                // Placeholders are filled only for "sendData" actions; other types are sent as
                // parsed.
                if (submitAction.key("type").stringValue().equals("sendData")) {
                    boolean anythingChanged = false;
                    // params is walked key by key: a value equal to ":description" becomes the
                    // typed text and ":reasons" becomes the selected identifiers JSON. E.g.
                    // {"text": ":description", "ids": ":reasons", "id": "7"} keeps "id" and
                    // replaces the other two; an unknown value such as ":x" is left as it is.
                    JSON tmpParams = submitAction.key("data").key("params");
                    Iterator<String> iterator = tmpParams.getJsonObject().keys();
                    while (iterator.hasNext()) {
                        String currentKey = iterator.next();
                        String currentValue = tmpParams.key(currentKey).stringValue();
                        if (currentValue.startsWith(":")) {
                            if (currentValue.equals(":description")) {
                                tmpParams.addEditWithKey(currentKey, userDescription);
                                anythingChanged = true;
                            }
                            if (currentValue.equals(":reasons")) {
                                tmpParams.addEditWithKey(currentKey, userReasons);
                                anythingChanged = true;
                            }
                        }
                    }
                    // data is written into sentAction only when some placeholder matched, so an
                    // action without placeholders goes out exactly as parsed.
                    if (anythingChanged) {
                        JSON tmpData = submitAction.key("data");
                        tmpData.addEditWithKey("params", tmpParams);
                        sentAction.addEditWithKey("data", tmpData);
                    }
                }
                // showNotification with a callback sends the action and reports the server's
                // reply.
                NotificationHelper.getInstance().showNotification(sentAction, activity, new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(final boolean success, final String message, final JSON data) {
                        // UI work is posted to okButton so it runs on the main thread. Controls
                        // are re-enabled before the outcome is checked, so a failure leaves the
                        // dialog usable for another try.
                        currentDialog.okButton.post(new Runnable() {
                            @Override
                            public void run() {
                                UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), true);
                                currentDialog.okButton.hideLoading();
                                if (success && data != null) {
                                    // On success the dialog closes and any follow-up "action" in
                                    // the reply is dispatched.
                                    currentDialog.dialog.dismiss();
                                    if (!data.key("action").isNull()) {
                                        NotificationHelper.getInstance().showNotification(data.key("action"), activity);
                                    }
                                } else {
                                    AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                }
                            }
                        });
                    }
                });
            }
        });
        // autoHide is cleared, as in each method here whose onFinish decides itself when to
        // dismiss.
        currentDialog.autoHide = false;
        // A cancel button is shown; with "ok" false the onFinish above dismisses.
        currentDialog.showCancelButton(true);
    }

    /**
     * Same flow as showReasonDialog plus a segment control built from segmentItems; the chosen
     * segment's "identifier" can fill the ":segmentSelectedIdentifier" placeholder.
     */
    public void showProExperienceForRequest(String title, String description, boolean descriptionRequired, final JSON reasons, final JSON segmentItems, final JSON submitAction, final Context activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_pro_experience, null);
        final RecyclerView reasonRecyclerView = (RecyclerView) view.findViewById(R.id.rating_reason);
        final RatingReasonsAdapter ratingReasonsAdapter = new RatingReasonsAdapter(reasons);
        ratingReasonsAdapter.setHasStableIds(false);
        reasonRecyclerView.setAdapter(ratingReasonsAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        reasonRecyclerView.setLayoutManager(gridLayoutManager);
        ((AMTextView) view.findViewById(R.id.description_text)).setText(description);
        SegmentController segmentController = (SegmentController) view.findViewById(R.id.main_segment_controller);

        // The segment control is hidden when segmentItems is null, wraps a null value or has no
        // items.
        if (segmentItems == null || segmentItems.isNull()) {
            segmentController.setVisibility(View.GONE);
        } else {
            if (segmentItems.count() > 0) {
                // Labels come from each item's "displayName" in order, so segment index i maps
                // back to segmentItems.index(i).
                String[] segments = new String[segmentItems.count()];

                for (int i = 0; i < segmentItems.count(); i++) {
                    segments[i] = segmentItems.index(i).key("displayName").stringValue();
                }

                segmentController.initWithItems(segments);
                segmentController.setVisibility(View.VISIBLE);
            } else {
                segmentController.setVisibility(View.GONE);
            }
        }

        final AMEditText inputView = (AMEditText) view.findViewById(R.id.rate_desc_input);

        currentDialog = PickerDialogController.showWithCustomView(view, 500, title, activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON sender) {
                if (!sender.key("ok").booleanValue()) {
                    currentDialog.dialog.dismiss();
                    return;
                }
                final String userDescription = inputView.text();
                final JSON userReasons = ratingReasonsAdapter.getSelectedIdentifiers();
                // The selected index is mapped back to its item's "identifier"; a null
                // segmentItems gives an empty string.
                final String segmentSelectedIdentifier = segmentItems == null ? "" : segmentItems.index(segmentController.getCurrentIndex()).key("identifier").stringValue();
                boolean rated = ratingReasonsAdapter.getSelectedIdentifiers().count() > 0;
                if (!rated) {
                    AlertView.show(AlertView.TYPE_WARNING, "لطفا دلیل را انتخاب کنید.", activity);
                    return;
                } else if (descriptionRequired && userDescription.length() < 5) {
                    AlertView.show(AlertView.TYPE_WARNING, "لطفا توضیحات را بصورت صحیح بنویسید.", activity);
                    return;
                }

                currentDialog.okButton.showLoading();
                UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), false);
                currentDialog.dialog.setCancelable(false);

                // The placeholders are filled in a copy, so that a retry after a failure fills them
                // again from the current input.
                final JSON sentAction = new JSON(submitAction.stringValue());
                if (submitAction.key("type").stringValue().equals("sendData")) {
                    boolean anythingChanged = false;
                    JSON tmpParams = submitAction.key("data").key("params");
                    Iterator<String> iterator = tmpParams.getJsonObject().keys();
                    while (iterator.hasNext()) {
                        String currentKey = iterator.next();
                        String currentValue = tmpParams.key(currentKey).stringValue();
                        if (currentValue.startsWith(":")) {
                            if (currentValue.equals(":description")) {
                                tmpParams.addEditWithKey(currentKey, userDescription);
                                anythingChanged = true;
                            }
                            if (currentValue.equals(":reasons")) {
                                tmpParams.addEditWithKey(currentKey, userReasons);
                                anythingChanged = true;
                            }
                            // A third placeholder, known only to this dialog.
                            if (currentValue.equals(":segmentSelectedIdentifier")) {
                                tmpParams.addEditWithKey(currentKey, segmentSelectedIdentifier);
                                anythingChanged = true;
                            }
                        }
                    }
                    if (anythingChanged) {
                        JSON tmpData = submitAction.key("data");
                        tmpData.addEditWithKey("params", tmpParams);
                        sentAction.addEditWithKey("data", tmpData);
                    }
                }
                // Reply handling is the same as in showReasonDialog.
                NotificationHelper.getInstance().showNotification(sentAction, activity, new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(final boolean success, final String message, final JSON data) {
                        currentDialog.okButton.post(new Runnable() {
                            @Override
                            public void run() {
                                UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), true);
                                currentDialog.okButton.hideLoading();
                                if (success && data != null) {
                                    currentDialog.dialog.dismiss();
                                    if (!data.key("action").isNull()) {
                                        NotificationHelper.getInstance().showNotification(data.key("action"), activity);
                                    }
                                } else {
                                    AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                }
                            }
                        });
                    }
                });
            }
        });
        // No showCancelButton call here, unlike showReasonDialog.
        currentDialog.autoHide = false;
    }

    /**
     * Shows a completed order for rating: tapping the star image picks 1 to 5 stars, each count
     * choosing a sentence from rateSentences, and a rating below five expands a grid of
     * downVoteReasons. ok sends the rating, typed text and selected reasons through
     * rateProForRequest. rateSentences needs at least one entry, since entry 0 is shown before any
     * tap.
     */
    public void showRateForPro(String proAvatarUrl, String proName, final String serviceId, String serviceCode, final String[] rateSentences, JSON downVoteReasons, final Context activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rate_pro, null);
        final AMSmartImageView proRateImageView = (AMSmartImageView) view.findViewById(R.id.pro_rate_image);
        final AMTextView proBonusLabel = (AMTextView) view.findViewById(R.id.rate_pro_bonus_decs_text);
        final RecyclerView reasonRecyclerView = (RecyclerView) view.findViewById(R.id.rating_reason);
        final RatingReasonsAdapter ratingReasonsAdapter = new RatingReasonsAdapter(downVoteReasons);
        final LinearLayout proInfoWrapper = (LinearLayout) view.findViewById(R.id.pro_info_wrapper);
        ratingReasonsAdapter.setHasStableIds(false);
        reasonRecyclerView.setAdapter(ratingReasonsAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        reasonRecyclerView.setLayoutManager(gridLayoutManager);
        // Starts at zero stars with no tag set, which the ok check treats as unrated.
        proRateImageView.setImageUrl("star_rate_big_0");
        proBonusLabel.setText(rateSentences[0]);
        ((AMTextView) view.findViewById(R.id.pro_name_text)).setText(proName);
        ((AMSmartImageView) view.findViewById(R.id.pro_avatar_image)).setImageUrl(proAvatarUrl);
        ((AMTextView) view.findViewById(R.id.request_code_text)).setText("سفارش شما با کد " + UtilityHelper.persianNumber(serviceCode) + " انجام شد");


        ((AMTextView) view.findViewById(R.id.support_request_call_text)).setText(DataManagement.getInstance().getSupportRequestCallDescription());

        ((AMTextView) view.findViewById(R.id.support_request_call_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support URL is read when the text is tapped, not when the dialog is built.
                UtilityHelper.openUrl(activity, DataManagement.getInstance().getSupportRequestCallUrl());
            }
        });

        final AMEditText inputView = (AMEditText) view.findViewById(R.id.rate_desc_input);
        // 580 is passed where most dialogs here pass 500.
        currentDialog = PickerDialogController.showWithCustomView(view, 580, "تجربه خود را از این سفارش با ما در میان بگذارید", activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON sender) {
                if (!sender.key("ok").booleanValue()) {
                    currentDialog.dialog.dismiss();
                    return;
                }
                // The tag set by the touch listener holds the star count; only 1 to 5 counts as
                // rated, so a touch that yields 0 still gets the warning.
                boolean rated = proRateImageView.getTag() != null && (int) proRateImageView.getTag() > 0 && (int) proRateImageView.getTag() < 6;
                if (!rated) {
                    AlertView.show(AlertView.TYPE_WARNING, "با تپ روی ستاره ها به متخصص امتیاز دهید", activity);
                } else {
                    currentDialog.okButton.showLoading();
                    UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), false);
                    currentDialog.dialog.setCancelable(false);
                    // The tag is cast to int for the call; the typed text and selected reasons are
                    // read at this moment.
                    APIHelper.getInstance().rateProForRequest((int) proRateImageView.getTag(), serviceId, inputView.text(), ratingReasonsAdapter.getSelectedIdentifiers(), new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, JSON data) {
                            ((Activity) activity).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // activity must be an Activity, since it is cast for
                                    // runOnUiThread above. Controls and cancelability are restored
                                    // before the outcome is checked.
                                    currentDialog.okButton.hideLoading();
                                    UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), true);
                                    currentDialog.dialog.setCancelable(true);
                                    // The dialog closes only on success; either way the server
                                    // message is shown as success or failure.
                                    if (success) {
                                        currentDialog.dialog.dismiss();
                                    }

                                    AlertView.show(success ? AlertView.TYPE_SUCCESS : AlertView.TYPE_FAIL, message, activity);
                                }
                            });
                        }
                    });
                }
            }
        });
        currentDialog.autoHide = false;

        // Each touch event, moves included, picks a star count from the x position within the
        // image.
        proRateImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The width is split into five integer slots and the slot number plus one is the
                // count. E.g. width 500 gives slots of 100: x = 250 gives 2.5 + 1 = 3.5, cast to
                // 3; x = 499 gives 5; x = 510 gives 6 and is ignored; x = -50 gives 0.5, cast to
                // 0.
                int select = (int) (motionEvent.getX() / (view.getWidth() / 5) + 1);
                if (select > 5 || select < 0) {
                    return false;
                }

                proRateImageView.setImageUrl("star_rate_big_" + select);
                proRateImageView.setTag(select);
                // A count with no matching sentence keeps the previous sentence, e.g. with four
                // sentences a count of 4 or 5.
                if (select < rateSentences.length) {
                    proBonusLabel.setText(rateSentences[select]);
                }

                // Below five stars the reasons grid opens and five stars closes it. Each branch
                // acts only when the grid is not already in its target state and no animation
                // runs.
                if (select < 5) {
                    if (reasonRecyclerView.getVisibility() != View.VISIBLE && !isAnimating) {
                        isAnimating = true;
                        reasonRecyclerView.setVisibility(View.VISIBLE);
                        // notifyDataSetChanged refills the grid, which the five-star branch
                        // empties with clear().
                        ratingReasonsAdapter.notifyDataSetChanged();
                        // The pro info block shrinks to 0 by 0 while the grid grows to 45 dp per
                        // row of two, e.g. 5 reasons give ceil(2.5) = 3 rows, 135 dp.
                        AnimationHelper.animateView(proInfoWrapper, Skill.SineEaseInOut, "height", 250, 0f);
                        AnimationHelper.animateView(proInfoWrapper, Skill.SineEaseInOut, "width", 250, 0f);
                        AnimationHelper.animateView(reasonRecyclerView, Skill.SineEaseInOut, "height", 250, UtilityHelper.dpToPx(45 * (int) Math.ceil(downVoteReasons.count() / 2.0)), new AnimationHelper.CompleteListener() {
                            @Override
                            public void onFinish() {
                                isAnimating = false;
                            }
                        });
                    }
                } else {
                    if (reasonRecyclerView.getVisibility() == View.VISIBLE && !isAnimating) {
                        isAnimating = true;
                        // The pro info block returns to 120 dp high and 75 dp wide while the grid
                        // shrinks to 0.
                        AnimationHelper.animateView(proInfoWrapper, Skill.SineEaseInOut, "height", 250, UtilityHelper.dpToPx(120));
                        AnimationHelper.animateView(proInfoWrapper, Skill.SineEaseInOut, "width", 250, UtilityHelper.dpToPx(75));
                        AnimationHelper.animateView(reasonRecyclerView, Skill.SineEaseInOut, "height", 250, 0f, new AnimationHelper.CompleteListener() {
                            @Override
                            public void onFinish() {
                                isAnimating = false;
                                // The grid is hidden and its adapter cleared only once the
                                // collapse animation finishes.
                                reasonRecyclerView.setVisibility(View.INVISIBLE);
                                ratingReasonsAdapter.clear();
                            }
                        });

                    }
                }

                // Consuming the event keeps the rest of the gesture coming, so sliding a finger
                // keeps updating the stars.
                return true;
            }
        });
    }

    /**
     * Shows a cost revision with a payment-type segment: the pay button accepts it with the chosen
     * payment name through acceptCostRevisionRequest, and the other button denies it through
     * denyCostRevisionRequest. Balance and currency come from DataManagement.
     */
    public void showCostRevision(String title, final int cost, final JSON payment, final int costRevisionId, final Context activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_request_cost_revision, null);
        AMTextView balanceAmountText = (AMTextView) view.findViewById(R.id.balance_amount_text);
        AMTextView finalPriceCurrencyText = (AMTextView) view.findViewById(R.id.final_price_currency_text);
        AMTextView finalPriceText = (AMTextView) view.findViewById(R.id.final_price_text);
        AMTextView finalPriceTitleText = (AMTextView) view.findViewById(R.id.final_price_title_text);
        AMTextView finalPriceFullText = (AMTextView) view.findViewById(R.id.final_price_without_discount_title);
        AMTextView finalPriceWithoutDiscount = (AMTextView) view.findViewById(R.id.final_price_without_discount);
        final SegmentController segmentController = (SegmentController) view.findViewById(R.id.payment_type_segment);
        ((AMTextView) view.findViewById(R.id.final_price_title_text)).setText("هزینه بازنگری:");

        balanceAmountText.setText(UtilityHelper.inMoneyFormat(DataManagement.getInstance().getUserBalance()));
        finalPriceCurrencyText.setText(DataManagement.getInstance().getCurrency());

        // 375 is passed here.
        currentDialog = PickerDialogController.showWithCustomView(view, 375, title, activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON sender) {
                // Only ok and cancelButton lead to a request; any other finish just dismisses.
                if (!(sender.key("ok").booleanValue() || sender.key("cancelButton").booleanValue())) {
                    currentDialog.dialog.dismiss();
                    return;
                }

                final boolean accept = sender.key("ok").booleanValue();

                // Disabling okButton's root view blocks taps on both buttons while the request
                // runs.
                UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), false);
                currentDialog.dialog.setCancelable(false);

                if (accept) {
                    currentDialog.okButton.showLoading();
                    // okButton's tag holds the name of the selected payment item, set below and
                    // kept in step by the segment listener.
                    APIHelper.getInstance().acceptCostRevisionRequest(costRevisionId, (String) currentDialog.okButton.getTag(), new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, final JSON data) {
                            ((Activity) activity).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    currentDialog.okButton.hideLoading();
                                    UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), true);
                                    currentDialog.dialog.setCancelable(true);

                                    // On the accept path the dialog is dismissed before the result
                                    // is checked, so a failure is reported with the dialog already
                                    // gone.
                                    currentDialog.dialog.dismiss();

                                    if (success && data != null) {
                                        String paymentStartUrl = data.key("paymentStartUrl").stringValue();

                                        // A non-empty paymentStartUrl is opened for payment; an
                                        // empty one shows the server message in an info dialog
                                        // instead.
                                        if (paymentStartUrl.length() > 0) {
                                            UtilityHelper.openUrl(activity, paymentStartUrl);
                                        } else {
                                            PickerDialogController.showInfoDialog(message, activity, null);
                                        }
                                    } else {
                                        AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    currentDialog.cancelButton.showLoading();
                    APIHelper.getInstance().denyCostRevisionRequest(costRevisionId, new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, final JSON data) {
                            ((Activity) activity).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    currentDialog.cancelButton.hideLoading();
                                    UtilityHelper.enableDisableViewGroup(currentDialog.okButton.getRootView(), true);
                                    currentDialog.dialog.setCancelable(true);

                                    // On the deny path the dialog stays open when the request
                                    // fails.
                                    if (success && data != null) {
                                        currentDialog.dialog.dismiss();
                                        PickerDialogController.showInfoDialog(message, activity, null);
                                    } else {
                                        AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // Labels come from payment.items' "displayName". The default index is the item whose
        // "name" equals payment.default, the last one if several match, and 0 when none does; e.g.
        // default "wallet" with names ["online", "wallet"] selects index 1.
        String[] items = new String[payment.key("items").count()];
        int indexDefault = 0;
        for (int i = 0; i < payment.key("items").count(); i++) {
            if (payment.key("default").stringValue().equals(payment.key("items").index(i).key("name").stringValue())) {
                indexDefault = i;
            }

            items[i] = payment.key("items").index(i).key("displayName").stringValue();
        }
        segmentController.initWithItems(items);
        segmentController.setCurrentIndex(indexDefault);

        currentDialog.autoHide = false;
        // cost is shown through inMoneyFormat with false as second argument, and the
        // without-discount row is hidden.
        finalPriceText.setText(UtilityHelper.inMoneyFormat(cost, false));
        finalPriceTitleText.setVisibility(View.VISIBLE);
        finalPriceFullText.setVisibility(View.GONE);
        ((View) finalPriceWithoutDiscount.getParent()).setVisibility(View.GONE);

        // 130 is passed as the second argument of showCancelButton.
        currentDialog.showCancelButton(true, 130);

        PrimaryButton dialogPaymentButton = currentDialog.okButton;
        dialogPaymentButton.setText("پرداخت");
        dialogPaymentButton.imageView.setVisibility(View.GONE);
        AnimationHelper.setValueForProperty(dialogPaymentButton, "width", UtilityHelper.dpToPx(100));
        AnimationHelper.setValueForProperty(dialogPaymentButton, "height", UtilityHelper.dpToPx(40));

        currentDialog.cancelButton.setPrimaryBackgroundColor(activity.getResources().getColor(R.color.darkGray));
        currentDialog.cancelButton.setText("عدم تایید");
        currentDialog.cancelButton.imageView.setVisibility(View.GONE);
        AnimationHelper.setValueForProperty(currentDialog.cancelButton, "width", UtilityHelper.dpToPx(100));
        AnimationHelper.setValueForProperty(currentDialog.cancelButton, "height", UtilityHelper.dpToPx(40));

        // The tag is seeded with payment.default itself, so that name is sent even when no item
        // matched it, while the label comes from the item at indexDefault.
        dialogPaymentButton.setTag(payment.key("default").stringValue());
        dialogPaymentButton.setText(payment.key("items").index(indexDefault).key("submitButtonDisplayName").stringValue());

        // Changing segment keeps the pay button's tag and label in step with the selected item.
        segmentController.segmentControllerInterface = new SegmentController.SegmentControllerInterface() {
            @Override
            public void onCurrentItemChanged(SegmentController sc, int currentIndex) {
                currentDialog.okButton.setTag(payment.key("items").index(currentIndex).key("name").stringValue());
                currentDialog.okButton.setText(payment.key("items").index(currentIndex).key("submitButtonDisplayName").stringValue());
            }
        };
    }

    /**
     * Shows an event with a big icon, descriptions and, when requestInfo is non-null, the
     * request's service, address, date, code and cost. submitButtonInfo and otherButtonInfo style
     * the ok and cancel buttons and hold the actions they run; both must be non-null JSON objects,
     * since key is called on them.
     */
    public void showRequestEvent(String title, String description, String subDescription, String icon, JSON requestInfo, final JSON otherButtonInfo, final JSON submitButtonInfo, final Context activity) {
        boolean showRequestInfo = requestInfo != null;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_request_event, null);

        ((AMSmartImageView) view.findViewById(R.id.big_icon)).setImageUrl(icon);

        // subDescription must be non-null; an empty one hides its view.
        if (subDescription.length() > 0) {
            ((AMTextView) view.findViewById(R.id.sub_description)).setText(subDescription);
        } else {
            ((AMTextView) view.findViewById(R.id.sub_description)).setVisibility(View.GONE);
        }

        ((AMTextView) view.findViewById(R.id.description)).setText(description);

        if (showRequestInfo) {
            // Only the first service supplies the type name and icon.
            long doDate = DateHelper.getUnixTimeFromGregorianDateString(requestInfo.key("doDate").stringValue(), null);
            ((AMTextView) view.findViewById(R.id.service_type_text)).setText(requestInfo.key("services").index(0).key("displayName").stringValue());
            ((AMTextView) view.findViewById(R.id.service_address_text)).setText(requestInfo.key("place").key("address").stringValue());
            ((AMTextView) view.findViewById(R.id.service_do_date_text)).setText(DateHelper.getPersianDateFrom(doDate, "E d MMM yy ساعت HH:mm"));
            ((AMTextView) view.findViewById(R.id.request_code_text)).setText("کد سفارش:\u200c " + UtilityHelper.persianNumber(requestInfo.key("code").stringValue()));

            ((AMSmartImageView) view.findViewById(R.id.service_icon_image)).setImageUrl(requestInfo.key("services").index(0).key("iconUrl").stringValue());
        } else {
            view.findViewById(R.id.service_info_wrapper).setVisibility(View.GONE);
        }

        // A cost of zero or less hides the cost line.
        if (showRequestInfo && requestInfo.key("cost").intValue() > 0) {
            view.findViewById(R.id.request_cost).setVisibility(View.VISIBLE);
            ((AMTextView) view.findViewById(R.id.request_cost)).setText("هزینه سفارش: " + UtilityHelper.inMoneyFormat(requestInfo.key("cost").intValue()));
        } else {
            view.findViewById(R.id.request_cost).setVisibility(View.GONE);
        }

        // 550 is passed with the request block shown, 460 without.
        currentDialog = PickerDialogController.showWithCustomView(view, showRequestInfo ? 550 : 460, title, activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON sender) {
                // Both actions are read on every finish; an absent one wraps a null value and
                // leads to a plain hide.
                final JSON buttonAction = submitButtonInfo.key("action");
                final JSON otherAction = otherButtonInfo.key("action");

                if (sender.key("ok").booleanValue()) {
                    if (!buttonAction.isNull()) {
                        // A non-"sendData" action is dispatched without waiting and the dialog
                        // hidden at once; "sendData" waits for the reply with only the ok button
                        // disabled.
                        if (!buttonAction.key("type").stringValue().equals("sendData")) {
                            NotificationHelper.getInstance().showNotification(buttonAction, activity);
                            currentDialog.dialog.hide();
                        } else {
                            currentDialog.okButton.showLoading();
                            UtilityHelper.enableDisableViewGroup(currentDialog.okButton, false);
                            NotificationHelper.getInstance().showNotification(buttonAction, activity, new APIHelper.APIHelperInterface() {
                                @Override
                                public void onComplete(final boolean success, final String message, final JSON data) {
                                    currentDialog.okButton.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentDialog.okButton.hideLoading();
                                            UtilityHelper.enableDisableViewGroup(currentDialog.okButton, true);

                                            // On failure the dialog stays open so the button can
                                            // be used again.
                                            if (success && data != null) {
                                                if (!data.key("action").isNull()) {
                                                    NotificationHelper.getInstance().showNotification(data.key("action"), activity);
                                                }
                                                currentDialog.dialog.hide();
                                            } else {
                                                AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        currentDialog.dialog.hide();
                    }
                }

                // The cancel button follows the same rules with otherButtonInfo's action.
                if (sender.key("cancelButton").booleanValue()) {
                    if (!otherAction.isNull()) {
                        if (!otherAction.key("type").stringValue().equals("sendData")) {
                            NotificationHelper.getInstance().showNotification(otherAction, activity);
                            currentDialog.dialog.hide();
                        } else {
                            currentDialog.cancelButton.showLoading();
                            UtilityHelper.enableDisableViewGroup(currentDialog.cancelButton, false);
                            NotificationHelper.getInstance().showNotification(otherAction, activity, new APIHelper.APIHelperInterface() {
                                @Override
                                public void onComplete(final boolean success, final String message, final JSON data) {
                                    // Posted through okButton; any view's post runs on the main
                                    // thread, so the cancel button can be updated from there.
                                    currentDialog.okButton.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentDialog.cancelButton.hideLoading();
                                            UtilityHelper.enableDisableViewGroup(currentDialog.cancelButton, true);

                                            if (success && data != null) {
                                                if (!data.key("action").isNull()) {
                                                    NotificationHelper.getInstance().showNotification(data.key("action"), activity);
                                                }
                                                currentDialog.dialog.hide();
                                            } else {
                                                AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        currentDialog.dialog.hide();
                    }
                }
            }
        });

        // When either button has an action, back and outside taps are blocked so the dialog ends
        // only through a button.
        if (!otherButtonInfo.key("action").isNull() || !submitButtonInfo.key("action").isNull()) {
            currentDialog.dialog.setCanceledOnTouchOutside(false);
            currentDialog.dialog.setCancelable(false);
            currentDialog.autoHide = false;
        }

        // The ok width uses submitButtonInfo's "width", while the spacing below uses its "size".
        if (!submitButtonInfo.isNull()) {
            currentDialog.okButton.setText(submitButtonInfo.key("title").stringValue());
            currentDialog.okButton.imageView.setVisibility(View.GONE);
            AnimationHelper.setValueForProperty(currentDialog.okButton, "width", UtilityHelper.dpToPx(submitButtonInfo.key("width").intValue()));
            currentDialog.okButton.setPrimaryBackgroundColor(activity.getResources().getColor(R.color.darkGray));
        }

        if (!otherButtonInfo.isNull()) {
            String cancelTitle = otherButtonInfo.key("title").stringValue();
            int cancelSize = otherButtonInfo.key("size").intValue();
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // "color" and "backColor" must be valid colour strings whenever otherButtonInfo holds
            // a value.
            int cancelColor = Color.parseColor(otherButtonInfo.key("color").stringValue());
            int cancelBackColor = Color.parseColor(otherButtonInfo.key("backColor").stringValue());
            int okSize = submitButtonInfo.key("size").intValue();

            int buttonSpace = otherButtonInfo.key("buttonSpace").intValue();

            // Spacing in dp is half the cancel size plus twice buttonSpace minus half the ok size,
            // with integer halves, floored at 0. E.g. cancel 150, space 10, ok 100: 75 + 20 - 50 =
            // 45; cancel 100, space 10, ok 160: 50 + 20 - 80 = -10, so 0.
            int spaceDp = cancelSize / 2 + buttonSpace + buttonSpace - okSize / 2;
            if (spaceDp < 0)
                spaceDp = 0;

            currentDialog.showCancelButton(true, spaceDp);
            currentDialog.cancelButton.getLayoutParams().width = UtilityHelper.dpToPx(cancelSize);
            currentDialog.cancelButton.setTextColor(cancelColor);
            currentDialog.cancelButton.setText(cancelTitle);
            currentDialog.cancelButton.setPrimaryBackgroundColor(cancelBackColor);

            // With a title the icon is made INVISIBLE, which keeps its space, rather than GONE as
            // in other methods.
            if (cancelTitle.length() > 0) {
                currentDialog.cancelButton.imageView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Either passes url to UtilityHelper.openUrl when openWithApp is set, or shows a dialog around
     * a WebView that loads url, or html when url is empty. url and html must be non-null on the
     * dialog path, since isEmpty and equals are called on them. hold blocks back and outside taps
     * and clears autoHide.
     */
    public void showWebView(String title, final String url, final String html, boolean openWithApp, boolean fullScreen, boolean hold, final String backgroundColorHex, int height, Context activity) {
        if (openWithApp) {
            UtilityHelper.openUrl(activity, url);
        } else {
            View v = UtilityHelper.getInflater(activity).inflate(R.layout.dialog_webview, null);
            final WebView webView = (WebView) v.findViewById(R.id.webView);
            // An empty url with html exactly "<h1></h1>" counts as no content, and the WebView is
            // hidden.
            if (url.isEmpty() && html.equals("<h1></h1>")) {
                webView.setVisibility(View.GONE);
            } else {
                // Setup is deferred through UtilityHelper.delay rather than run inline;
                // backgroundColorHex is parsed only then, so a colour string parseColor rejects
                // throws inside the callback, not here.
                UtilityHelper.delay(0.1, new UtilityHelper.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        configWebView(webView, Color.parseColor(backgroundColorHex), url, html);
                    }
                });
            }

            // fullScreen and height are passed to the controller; onFinish is empty, so the
            // buttons add no behaviour of their own.
            currentDialog = PickerDialogController.showWithCustomView(v, fullScreen, height, title, activity, new PickerDialogController.PickerDialogResult() {
                @Override
                public void onFinish(JSON sender) {

                }
            });
            if (hold) {
                currentDialog.autoHide = false;
                currentDialog.dialog.setCancelable(false);
                currentDialog.dialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Shows a yes/no dialog with a right (ok) button and an optional left (cancel) button, each
     * with its own title, colours, width and JSON action. A non-empty identifier makes it show
     * once: "notification_" + identifier is stored in the "notifications" preferences and later
     * calls with it return at once. hold is unboxed, so it must not be null; identifier, icon and
     * rightButtonTitle must be non-null too.
     */
    public void showTwoButtonDialog(String title,
                                    Boolean hold,
                                    String identifier,
                                    String icon,

                                    String rightButtonTitle,
                                    int rightButtonColor,
                                    int rightButtonBackColor,
                                    int rightButtonSize,
                                    final JSON rightButtonAction,

                                    int buttonSpace,

                                    JSON leftButtonTitle,
                                    int leftButtonColor,
                                    int leftButtonBackColor,
                                    int leftButtonSize,
                                    final JSON leftButtonAction,

                                    final Context activity) {
        if (!identifier.isEmpty()) {
            // Any stored value counts as seen. The mark is written before the dialog is built, so
            // it stays set even if building fails later.
            boolean userSeenThisNotificationBefore = UtilityHelper.sharedPreferencesGetValue(activity, "notification_" + identifier, "notifications") != null;
            if (userSeenThisNotificationBefore)
                return;
            else {
                UtilityHelper.sharedPreferencesSetValue(activity, "notification_" + identifier, "yes", "notifications");
            }
        }

        // Built before the dialog exists; it reads currentDialog when a button is pressed, after
        // the assignment below.
        PickerDialogController.PickerDialogResult finishModal = new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON sender) {
                if (sender.key("ok").booleanValue()) {
                    if (!rightButtonAction.isNull()) {
                        // With hold, a non-"sendData" action or no action leaves the dialog open
                        // after the press.
                        if (!rightButtonAction.key("type").stringValue().equals("sendData")) {
                            NotificationHelper.getInstance().showNotification(rightButtonAction, activity);
                            if (!hold)
                                currentDialog.dialog.hide();
                        } else {
                            currentDialog.okButton.showLoading();
                            UtilityHelper.enableDisableViewGroup(currentDialog.okButton, false);
                            NotificationHelper.getInstance().showNotification(rightButtonAction, activity, new APIHelper.APIHelperInterface() {
                                @Override
                                public void onComplete(final boolean success, final String message, final JSON data) {
                                    currentDialog.okButton.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentDialog.okButton.hideLoading();
                                            UtilityHelper.enableDisableViewGroup(currentDialog.okButton, true);

                                            if (success && data != null) {
                                                if (!data.key("action").isNull()) {
                                                    NotificationHelper.getInstance().showNotification(data.key("action"), activity);
                                                }
                                                // A successful "sendData" reply hides the dialog
                                                // even when hold is set.
                                                currentDialog.dialog.hide();
                                            } else {
                                                AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        if (!hold)
                            currentDialog.dialog.hide();
                    }
                }

                // The left button mirrors the right one, using leftButtonAction and the cancel
                // button's loading state.
                if (sender.key("cancelButton").booleanValue()) {
                    if (!leftButtonAction.isNull()) {
                        if (!leftButtonAction.key("type").stringValue().equals("sendData")) {
                            NotificationHelper.getInstance().showNotification(leftButtonAction, activity);
                            if (!hold)
                                currentDialog.dialog.hide();
                        } else {
                            currentDialog.cancelButton.showLoading();
                            UtilityHelper.enableDisableViewGroup(currentDialog.cancelButton, false);
                            NotificationHelper.getInstance().showNotification(leftButtonAction, activity, new APIHelper.APIHelperInterface() {
                                @Override
                                public void onComplete(final boolean success, final String message, final JSON data) {
                                    currentDialog.cancelButton.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentDialog.cancelButton.hideLoading();
                                            UtilityHelper.enableDisableViewGroup(currentDialog.cancelButton, true);

                                            if (success && data != null) {
                                                if (!data.key("action").isNull()) {
                                                    NotificationHelper.getInstance().showNotification(data.key("action"), activity);
                                                }
                                                currentDialog.dialog.hide();
                                            } else {
                                                AlertView.show(AlertView.TYPE_FAIL, message, activity);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        if (!hold)
                            currentDialog.dialog.hide();
                    }
                }
            }
        };

        // With an icon the icon variant is used, the icon is shown and the title's top margin is
        // set to 0.
        if (!icon.isEmpty()) {
            currentDialog = PickerDialogController.showYesNoDialogWithIcon(title, activity, finishModal);
            currentDialog.iconView.setVisibility(View.VISIBLE);
            currentDialog.iconView.setImageUrl(icon);
            ((LinearLayout.LayoutParams) currentDialog.titleTextView.getLayoutParams()).topMargin = 0;
        } else {
            currentDialog = PickerDialogController.showYesNoDialog(title, activity, finishModal);
        }
        if (hold) {
            currentDialog.dialog.setCancelable(false);
            currentDialog.dialog.setCanceledOnTouchOutside(false);
            currentDialog.autoHide = false;
        }
        // A left button makes the dialog non-cancelable even without hold. leftButtonTitle must be
        // a non-null JSON value to show the button, and its string becomes the label.
        if (leftButtonTitle != null && !leftButtonTitle.isNull()) {
            currentDialog.dialog.setCanceledOnTouchOutside(false);
            currentDialog.dialog.setCancelable(false);
            currentDialog.autoHide = false;

            // Same spacing formula as showRequestEvent, e.g. left 120, space 10, right 120 gives
            // 60 + 20 - 60 = 20 dp.
            int spaceDp = leftButtonSize / 2 + buttonSpace + buttonSpace - rightButtonSize / 2;
            if (spaceDp < 0)
                spaceDp = 0;

            currentDialog.showCancelButton(true, spaceDp);
            currentDialog.cancelButton.getLayoutParams().width = UtilityHelper.dpToPx(leftButtonSize);
            currentDialog.cancelButton.setTextColor(leftButtonColor);
            currentDialog.cancelButton.setText(leftButtonTitle.stringValue());
            currentDialog.cancelButton.setPrimaryBackgroundColor(leftButtonBackColor);

            if (leftButtonTitle.stringValue().length() > 0) {
                currentDialog.cancelButton.imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Without a left title the cancel button is hidden.
            currentDialog.showCancelButton(false);
        }
        // Sizes are given in dp and set as pixel widths through the layout params.
        currentDialog.okButton.getLayoutParams().width = UtilityHelper.dpToPx(rightButtonSize);
        currentDialog.okButton.setTextColor(rightButtonColor);
        currentDialog.okButton.setText(rightButtonTitle);
        currentDialog.okButton.setPrimaryBackgroundColor(rightButtonBackColor);

        if (rightButtonTitle.length() > 0) {
            currentDialog.okButton.imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Enables JavaScript, sets the background and UTF-8 text encoding, loads url if non-empty or
     * else html, and installs a client that handles the app's espard links. It returns before
     * installing the client when there is neither, so that WebView keeps the default link
     * handling.
     */
    private void configWebView(WebView webView, int backgroundColor, String url, String html) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(backgroundColor);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // A non-empty url wins over html.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        } else if (html != null) {
            webView.loadData(html, "text/html; charset=utf-8", "utf-8");
        } else {
            return;
        }
        // The app's own links are followed only from the page given here (its host; none for the
        // given html), not from a page reached from it.
        final String pageHost = Uri.parse(url != null ? url : "").getHost();
        // Most overrides below only call through to the default WebViewClient; the error and link
        // handlers carry the behaviour.
        webView.setWebViewClient(new WebViewClient() {
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
            }

            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            // A load error replaces the page with empty content.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadData("", "text/html", "charset=UTF-8");
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL starting with "espard" returns true with no action when the current
                // page's host differs from pageHost. A null view URL becomes the string "null",
                // which parses with no host, and TextUtils.equals treats two nulls as equal. This
                // check must stay before the two branches below, whose prefixes both start with
                // "espard".
                if (url.toLowerCase().startsWith("espard") && !TextUtils.equals(Uri.parse(String.valueOf(view.getUrl())).getHost(), pageHost)) {
                    return true;
                }
                // The lower-cased URL is compared, so the prefix matches in any case, while the
                // URL as given is what gets opened.
                if (url.toLowerCase().startsWith("espardus")) {
                    // The dialog closes before the link is opened.
                    currentDialog.dialog.dismiss();
                    UtilityHelper.openUrl(webView.getContext(), url);
                    return true;
                } else if (url.toLowerCase().startsWith("espardnt")) {
                    // The dialog closes first; the payload is then decoded and dispatched as a
                    // notification action.
                    currentDialog.dialog.dismiss();
                    // The rest of the URL after the scheme prefix is a Base64-encoded JSON payload
                    String base64payload = url.substring(11);
                    byte[] data = Base64.decode(base64payload, Base64.DEFAULT);
                    String jsonPayloadRaw = null;
                    try {
                        // UTF-8 is a charset every Java platform must support. The catch exists
                        // because this String constructor declares the checked exception, and it
                        // also returns true.
                        jsonPayloadRaw = new String(data, "UTF-8");
                        JSON jsonPayload = JSON.create(jsonPayloadRaw);
                        // The parsed JSON is dispatched with the WebView's context, and returning
                        // true stops the WebView from loading the link.
                        NotificationHelper.getInstance().showNotification(jsonPayload, webView.getContext());
                        return true;
                    } catch (UnsupportedEncodingException e) {
                        return true;
                    }
                } else {
                    // Any other link is loaded in this same WebView.
                    view.loadUrl(url);
                    return false;
                }
            }
        });
    }


}
