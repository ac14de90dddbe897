/*
 * Stand-in for OneSignal's OSNotification (com.onesignal:OneSignal). The real library needs GCM/FCM and
 * Play services, which cannot be had here; this is a push handed in through OneSignal.deliver.
 */
package com.onesignal;

public class OSNotification {

    public boolean isAppInFocus;
    public OSNotificationPayload payload;
}
