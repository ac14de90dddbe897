/*
 * Handles OneSignal push events by turning a payload's "action" object into an in-app
 * notification. An opened notification is handled after a two-second wait, and a received one only
 * while the app is in focus. Both paths go through show, which needs the current DataManagement
 * context to be an Activity, and then tryShowNotification, which retries a failing display.
 */
package com.ixbetor.espardframework;

import android.app.Activity;
import android.content.Context;

import com.ixbetor.espardframework.app.NotificationHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import eu.amirs.JSON;

import org.json.JSONObject;

public class NotificationHandler implements OneSignal.NotificationOpenedHandler, OneSignal.NotificationReceivedHandler 
{
    @Override
    public void notificationOpened(final OSNotificationOpenResult result)
    {
        // Waits 2 s before handling a tapped notification, which gives the app time to bring up an
        // activity as the current context.
        UtilityHelper.delay(2.0, new UtilityHelper.DelayCallback() {
            @Override
            public void afterDelay()
            {
                show(result.notification);
            }
        });
    }

    @Override
    public void notificationReceived(OSNotification notification)
    {
        // Background arrivals are ignored here; they are handled only if the user opens them.
        if(notification.isAppInFocus)
        {
            show(notification);
        }
    }

    private void show(OSNotification notification)
    {
        //Show the payload's action if the current context is an activity
        final JSONObject data = notification.payload.additionalData;
        Context context = DataManagement.getInstance().getCurrentContext();
        // A payload without additional data, or a current context that is not an Activity, is
        // dropped silently.
        if(data != null && Activity.class.isInstance(context))
        {
            Activity activity = (Activity)context;
            // The action is parsed and shown on that activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject action = data.optJSONObject("action");
                    if(action != null)
                    {
                        tryShowNotification(new JSON(action));
                    }
                }
            });
        }
    }

    private void tryShowNotification(final JSON action)
    {
        tryShowNotification(action, 0);
    }

    /**
     * Each attempt waits 1 s; an exception schedules another attempt, so tries 0, 1 and 2 give at
     * most three attempts before the action is dropped silently.
     */
    private void tryShowNotification(final JSON action, final int tries)
    {
        if(tries <= 2) {
            UtilityHelper.delay(1.0, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    try {
                        NotificationHelper.getInstance().showNotification(action, DataManagement.getInstance().getCurrentContext());
                    } catch (Exception e) {
                        tryShowNotification(action, tries + 1);
                    }
                }
            });
        }
    }
}
