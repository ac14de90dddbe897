/*
 * Stand-in for OneSignal's OSNotificationPayload (com.onesignal:OneSignal). The real library needs GCM/FCM
 * and Play services, which cannot be had here; this holds the data of a push handed in through
 * OneSignal.deliver.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
}
