/*
 * Runs a scripted practice order for a service provider by serving request lists from bundled
 * asset files instead of the server. startTour sets the shared on-tour flag, fixes the dates and
 * price that get written into those files, and asks DataManagement to refetch both request lists.
 * Each step method only moves the static current step, which picks the asset folder that
 * getRequestList and getEligibleRequestList read next. Only the un-demand step ends the tour by
 * itself, after a delay. finishTour clears the flag, refetches, and tells the user that the
 * practice order is over.
 */
package com.ixbetor.espardframework;

import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;

import eu.amirs.JSON;

import java.io.IOException;
import java.util.Date;

public class GuidedOrderTour
{
    /**
     * Lazily created singleton; getInstance is not synchronized.
     */
    private static GuidedOrderTour mInstance;
    /**
     * Current step name, shared statically and used as the asset folder name; it stays null until
     * startTour sets it to STEP_START.
     */
    private static String mStep;

    public  static String STEP_START = "step_new_eligible_request_available";
    public static String STEP_SERVICE_REQUEST_DEMANDED = "step_request_demanded";
    public static String STEP_SERVICE_REQUEST_UN_DEMANDED = "step_request_un_demanded";

    public static String STEP_SERVICE_REQUEST_CANCELED = "step_request_canceled";
    public static String STEP_SERVICE_OMW = "step_omw";
    public static String STEP_SERVICE_STARTED = "step_started";

    /**
     * Extra seconds added to the automatic finish delay in serviceRequestUnDemanded; at 0 the tour
     * finishes 2.5 s after the un-demand.
     */
    public static double NETWORK_DELAY_SECONDS = 0;

    private static boolean mOnTour = false;

    /**
     * Placeholder values for the asset templates; only startTour sets them, so it must run before
     * either list getter, because formatJsonStringTemplate reads this object.
     */
    private JSON options;
    /**
     * Whether finishTour should switch the provider's work status on, as passed to startTour.
     */
    private boolean switchToAcceptingOrdersAfterTour;

    public static GuidedOrderTour getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new GuidedOrderTour();
        }
        return mInstance;
    }

    public static boolean isOnTour()
    {
        return mOnTour;
    }

    static private void setOnTour(boolean newOnTour)
    {
        mOnTour = newOnTour;
    }

    public void startTour(boolean switchToAcceptingOrdersAfterTourParameter)
    {
        setOnTour(true);
        mStep = STEP_START;
        switchToAcceptingOrdersAfterTour = switchToAcceptingOrdersAfterTourParameter;
        // The do-date is tomorrow at 10:00:00 local time: now plus 86,400,000 ms (24 hours), then
        // the hour, minute and second are overwritten with the deprecated Date setters.
        Date doDate = new Date( System.currentTimeMillis() + 1000 * 60 * 60 * 24);
        doDate.setHours(10);
        doDate.setMinutes(0);
        doDate.setSeconds(0);
        // The expiry is ten minutes from now (600,000 ms) and the price is fixed at 1; the dates
        // use DateHelper's Gregorian string form.
        options = JSON.create(JSON.dic("expire_date", DateHelper.getGregorianDateStringFromDate(new Date(System.currentTimeMillis() + 1000 * 60 * 10), null),
                "do_date", DateHelper.getGregorianDateStringFromDate(doDate, null), "price", 1));
        // Both fetches are requested with no callback, so the lists are reloaded now that the tour
        // flag is set.
        DataManagement.getInstance().fetchProEligibleRequestListIfNeeded(null);
        DataManagement.getInstance().fetchProRequestListIfNeeded(null);
    }

    public void finishTour()
    {
        setOnTour(false);
        DataManagement.getInstance().fetchProEligibleRequestListIfNeeded(null);
        DataManagement.getInstance().fetchProRequestListIfNeeded(null);
        // Work status 1 is sent only when startTour asked for it, and the API result is ignored.
        if(switchToAcceptingOrdersAfterTour)
        {
            APIHelper.getInstance().checkoutWorkStatus(1, new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String error, JSON json) {

                }
            });
        }
        // Shows a fixed completion message followed by the support-call description in the current
        // context.
        PickerDialogController.showInfoDialog("سفارش آزمایشی پایان یافت.\n" + DataManagement.getInstance().getSupportRequestCallDescription(), DataManagement.getInstance().getCurrentContext(), null);
    }

    public void serviceStarted()
    {
        mStep = STEP_SERVICE_STARTED;
    }

    public void serviceRequestDemanded()
    {
        mStep = STEP_SERVICE_REQUEST_DEMANDED;
    }

    public void serviceRequestUnDemanded()
    {
        mStep = STEP_SERVICE_REQUEST_UN_DEMANDED;
        // Schedules finishTour, for example after 2.5 + 0 = 2.5 seconds; no other step method ends
        // the tour.
        UtilityHelper.delay(2.5 + NETWORK_DELAY_SECONDS, new UtilityHelper.DelayCallback() {
            @Override
            public void afterDelay() {
                finishTour();
            }
        });
    }

    public void serviceOMW()
    {
        mStep = STEP_SERVICE_OMW;
    }

    public void serviceRequestCanceled()
    {
        mStep = STEP_SERVICE_REQUEST_CANCELED;
    }

    public JSON getRequestList()
    {
        JSON json;
        try
        {
            // For the step STEP_SERVICE_OMW this reads guided_order_tour/step_omw/requests.json,
            // fills in its placeholders, and parses the result.
            String jsonText = formatJsonStringTemplate(UtilityHelper.convertStreamToString(DataManagement.getInstance().getCurrentContext().getAssets().open("guided_order_tour/" + mStep + "/requests.json")));
            json = JSON.create(jsonText);
        }
        catch (IOException io)
        {
            // A step with no such asset opens with an IOException, and the list then comes back as
            // an empty JSON array.
            json = JSON.create("[]");
        }
        return json;
    }

    public JSON getEligibleRequestList()
    {
        JSON json;
        try
        {
            String jsonText = formatJsonStringTemplate(UtilityHelper.convertStreamToString(DataManagement.getInstance().getCurrentContext().getAssets().open("guided_order_tour/" + mStep + "/eligible_requests.json")));
            json = JSON.create(jsonText);
        }
        catch (IOException io)
        {
            json = JSON.create("[]");
        }
        return json;
    }

    /**
     * Replaces every %DO_DATE%, %EXPIRE_DATE% and %PRICE% in the raw text before parsing, so the
     * asset files can hold those tokens anywhere, even inside strings.
     */
    private String formatJsonStringTemplate(String jsonText)
    {
        jsonText = jsonText.replace("%DO_DATE%", options.key("do_date").stringValue());
        jsonText = jsonText.replace("%EXPIRE_DATE%", options.key("expire_date").stringValue());
        jsonText = jsonText.replace("%PRICE%", options.key("price").stringValue());
        return jsonText;
    }

    public static String getStep()
    {
        return mStep;
    }
}
