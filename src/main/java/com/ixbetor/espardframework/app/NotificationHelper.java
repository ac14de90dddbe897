/*
 * Turns an action JSON, made of a type string and a data object, into a reaction in the UI. Most
 * types open a DialogHelper dialog filled from named fields of the data. One type sends a custom
 * API request and another starts an activity in another package. showNotification first marks the
 * referenced message read when one is named, then maps the type string to an index and dispatches
 * on that index. A single eagerly created instance is shared through getInstance.
 */
package com.ixbetor.espardframework.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DialogHelper;

import eu.amirs.JSON;

public class NotificationHelper {
    private static NotificationHelper ourInstance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return ourInstance;
    }

    private NotificationHelper() {
    }

    /**
     * Callers that need no result pass a null callback; only the sendData type uses the callback.
     */
    public void showNotification(JSON payload, Context activity) {
        showNotification(payload, activity, null);
    }

    public void showNotification(final JSON action, Context activity, APIHelper.APIHelperInterface apiHelperInterface) {
        // A missing action, context or underlying JSON object ends the call with no effect.
        if (action == null || activity == null || action.getJsonObject() == null) {
            return;
        }

        String type = action.key("type").stringValue();
        JSON data = action.key("data");

        // A messageId in the action marks that message read on the server, with no callback,
        // before the action is dispatched.
        if (action.key("messageId").exist()) {
            APIHelper.getInstance().readMessages(JSON.create(JSON.array(action.key("messageId").intValue())), null);
        }

        // An index of -1 matches no dispatch case, so an unrecognised type gets only the read call
        // above.
        int typeNumber = -1;
        // Maps each known type name to an index from 0 to 10, in the same order as the dispatch
        // below.
        switch (type) {
            case "requestAcceptedByPro":
                typeNumber = 0;
                break;

            case "rateForPro":
                typeNumber = 1;
                break;

            case "custom":
                typeNumber = 2;
                break;

            case "costRevision":
                typeNumber = 3;
                break;

            case "twoButtonDialog":
                typeNumber = 4;
                break;

            case "actionReasonDialog":
                typeNumber = 5;
                break;

            case "actionProExperienceDialog":
                typeNumber = 6;
                break;

            case "sendData":
                typeNumber = 7;
                break;

            case "suggestPro":
                typeNumber = 8;
                break;

            case "requestEvent":
                typeNumber = 9;
                break;

            case "showAddRequestWizard":
                typeNumber = 10;
                break;
        }

        switch (typeNumber) {
            case 0:
                showRequestAcceptedByProDialog(data, activity);
                break;

            case 1:
                showRateForProDialog(data, activity);
                break;

            case 2:
                showWebView(data, activity);
                break;

            case 3:
                showCostRevision(data, activity);
                break;

            case 4:
                showTwoButtonDialog(data, activity);
                break;

            // Types 5 and 6 unpack the data inline. Each passes the submit button's action JSON on
            // to DialogHelper.
            case 5:
                showActionReasonDialog(data.key("title").stringValue(), data.key("description").stringValue(), data.key("descriptionRequire").booleanValue(),
                        data.key("reasons"), data.key("submitButton").key("action"), activity);
                break;

            case 6:
                showProExperienceDialog(data.key("title").stringValue(), data.key("description").stringValue(), data.key("descriptionRequire").booleanValue(),
                        data.key("reasons"), data.key("segmentItems"), data.key("submitButton").key("action"), activity);
                break;

            case 7:
                // sendData forwards the path and params to the API, and the caller's callback
                // receives the result.
                APIHelper.getInstance().sendCustomRequest(data.key("path").stringValue(), data.key("params"), apiHelperInterface);
                break;

            case 8:
                showSuggestPro(data, activity);
                break;

            case 9:
                showRequestEvent(data, activity);
                break;

            case 10:
                showAddRequestWizard(data, activity);
                break;
        }
    }

    /**
     * Passes values already taken from the data straight to DialogHelper.
     */
    private void showActionReasonDialog(String title, String description, boolean descriptionRequire, JSON reasons, JSON submitAction, Context context) {
        DialogHelper.getInstance().showReasonDialog(title, description, descriptionRequire, reasons, submitAction, context);
    }

    private void showProExperienceDialog(String title, String description, boolean descriptionRequire, JSON reasons, JSON segmentItems, JSON submitAction, Context context) {
        DialogHelper.getInstance().showProExperienceForRequest(title, description, descriptionRequire, reasons, segmentItems, submitAction, context);

    }

    private void showSuggestPro(JSON suggestInfo, Context activity) {
        // Only the nested suggestInfo object is handed over, not the whole data.
        DialogHelper.getInstance().showDialogForSuggestedPro(activity, suggestInfo.key("suggestInfo"));
    }

    private void showRequestEvent(JSON actionData, Context activity) {
        DialogHelper.getInstance().showRequestEvent(actionData.key("title").stringValue(), actionData.key("description").stringValue(), actionData.key("subDescription").stringValue(),
                actionData.key("icon").stringValue(), actionData.key("requestInfo"), actionData.key("otherButton"), actionData.key("submitButton"), activity);
    }

    /**
     * Flattens the data's fields into arguments. proRate is read as an int and the submit button
     * is passed as JSON.
     */
    private void showRequestAcceptedByProDialog(JSON actionData, Context activity) {
        DialogHelper.getInstance().showRequestAcceptedByPro(actionData.key("proAvatarUrl").stringValue(), actionData.key("proName").stringValue(), actionData.key("requestCode").stringValue(),
                actionData.key("serviceTypeIconUrl").stringValue(), actionData.key("serviceTypeTitle").stringValue(), actionData.key("serviceRequestAddress").stringValue(),
                actionData.key("serviceRequestDoDate").stringValue(), actionData.key("proRate").intValue(), actionData.key("submitButton"), activity);
    }

    private void showRateForProDialog(JSON actionData, Context activity) {
        // The array is sized from the JSON count, so an empty or missing list gives an empty
        // array.
        String[] rateSentences = new String[actionData.key("rateSentences").count()];

        for (int i = 0; i < rateSentences.length; i++) {
            rateSentences[i] = actionData.key("rateSentences").index(i).stringValue();
        }

        DialogHelper.getInstance().showRateForPro(actionData.key("proAvatarUrl").stringValue(), actionData.key("proName").stringValue(), actionData.key("requestId").stringValue(),
                actionData.key("requestCode").stringValue(), rateSentences, actionData.key("downVoteReasons"), activity);
    }

    private void showTwoButtonDialog(JSON actionData, Context activity) {

        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, so
        // both buttons need valid color and backColor values. The left title is passed as a JSON
        // node, while the right title is passed as a string.
        DialogHelper.getInstance().showTwoButtonDialog(
                actionData.key("title").stringValue(),
                actionData.key("hold").booleanValue(),
                actionData.key("identifier").stringValue(),
                actionData.key("icon").stringValue(),
                actionData.key("right").key("title").stringValue(),
                Color.parseColor(actionData.key("right").key("color").stringValue()),
                Color.parseColor(actionData.key("right").key("backColor").stringValue()),
                actionData.key("right").key("size").intValue(),
                actionData.key("right").key("action"),
                actionData.key("buttonSpace").intValue(),
                actionData.key("left").key("title"),
                Color.parseColor(actionData.key("left").key("color").stringValue()),
                Color.parseColor(actionData.key("left").key("backColor").stringValue()),
                actionData.key("left").key("size").intValue(),
                actionData.key("left").key("action"),
                activity);

    }

    private void showCostRevision(JSON actionData, Context activity) {
        // cost and costRevisionId are read as ints, and payment is passed as JSON.
        DialogHelper.getInstance().showCostRevision(actionData.key("title").stringValue(), actionData.key("cost").intValue(), actionData.key("payment"),
                actionData.key("costRevisionId").intValue(), activity);
    }

    private void showWebView(JSON actionData, Context activity) {
        // The height gets 100 added, so a height of 300 in the data becomes 400.
        DialogHelper.getInstance().showWebView(
                actionData.key("title").stringValue(),
                actionData.key("url").stringValue(),
                actionData.key("html").stringValue(),
                actionData.key("openWithApp").booleanValue(),
                actionData.key("fullView").booleanValue(),
                actionData.key("hold").booleanValue(),
                actionData.key("background").stringValue(),
                actionData.key("height").intValue() + 100,
                activity
        );
    }

    private void showAddRequestWizard(JSON actionData, Context activity) {
        // Targets an explicit component in another package and passes the whole action data as a
        // string extra named preRequestConfig.
        Intent addRequestWizardActivity = new Intent();
        addRequestWizardActivity.setComponent(new ComponentName("com.ixbetor.customer",
                "com.ixbetor.customer.AddRequestWizardActivity"));
        addRequestWizardActivity.putExtra("preRequestConfig", actionData.stringValue());
        activity.startActivity(addRequestWizardActivity);
    }
}
