/*
 * Stand-in for OneSignal's OSNotificationOpenResult (com.onesignal:OneSignal). The real library needs
 * GCM/FCM and Play services, which cannot be had here; this is a push opened through OneSignal.deliver.
 */
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
}
