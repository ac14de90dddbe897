/*
 * Stand-in for OneSignal (com.onesignal:OneSignal), whose push service cannot be reached here and whose
 * library needs GCM/FCM and Play services. It keeps the handlers the app registers and the tags it sends;
 * no ids ever become available. deliver() lets a start tool or a test hand a push to the app as the push
 * service would; an opened one starts the app's launcher activity first, as a tapped notification does.
 */
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {

        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            notificationOpenedHandler = openedHandler;
            notificationReceivedHandler = receivedHandler;
        }
    }

    private static final String TAG = "OneSignal";
    private static final Map<String, String> tags = new LinkedHashMap<>();
    private static NotificationOpenedHandler notificationOpenedHandler;
    private static NotificationReceivedHandler notificationReceivedHandler;
    private static IdsAvailableHandler idsAvailableHandler;
    private static OSInFocusDisplayOption inFocusDisplayOption = OSInFocusDisplayOption.InAppAlert;
    private static Context appContext;

    public static Builder startInit(Context context) {
        appContext = context.getApplicationContext();
        return new Builder();
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        idsAvailableHandler = handler;
    }

    public static void setInFocusDisplaying(OSInFocusDisplayOption option) {
        inFocusDisplayOption = option;
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
        Log.d(TAG, "tag " + key + " = " + value);
    }

    public static void syncHashedEmail(String email) {
        Log.d(TAG, "hashed email synced");
    }

    /** Stand-in only: the tags sent so far. */
    public static Map<String, String> getSentTags() {
        return tags;
    }

    /**
     * Stand-in only: hands a push with the given additional data to the registered received handler
     * (opened false) or opened handler (opened true), on the main thread. An opened push starts the app's
     * launcher activity in a new task first, which brings a running app to the front.
     */
    public static void deliver(JSONObject additionalData, boolean appInFocus, final boolean opened) {
        final OSNotification notification = new OSNotification();
        notification.isAppInFocus = appInFocus;
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = additionalData;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (opened && appContext != null) {
                    Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(launch);
                }
                if (opened && notificationOpenedHandler != null) {
                    OSNotificationOpenResult result = new OSNotificationOpenResult();
                    result.notification = notification;
                    notificationOpenedHandler.notificationOpened(result);
                } else if (!opened && notificationReceivedHandler != null) {
                    notificationReceivedHandler.notificationReceived(notification);
                }
            }
        });
    }
}
