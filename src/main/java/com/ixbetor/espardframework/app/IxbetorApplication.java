/*
 * A base Application that starts crash reporting, the DataManagement singleton and OneSignal push
 * handling when the process starts. It keeps push identifiers in DataManagement: OneSignal's ids
 * callback stores the player id and registration id, and a background GCM registration also stores
 * a device token, so whichever finishes last sets the token. If user info is already stored, it is
 * sent to OneSignal as tags and to Crashlytics as user details.
 */
package com.ixbetor.espardframework.app;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ixbetor.espardframework.NotificationHandler;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.onesignal.OneSignal;

import eu.amirs.JSON;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

/**
 * Custom application class which can be extended for specific apps / configurations.
 */
public abstract class IxbetorApplication extends Application
{
	public static String PACKAGE_NAME;
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Crash reporting is started first, so failures in the setup below are also reported.
		Fabric.with(this, new Crashlytics());

		DataManagement.getInstance(this.getApplicationContext());
		NotificationHandler notificationHandler = new NotificationHandler();
		// One handler object serves both opened and received notifications.
		OneSignal.startInit(this)
				.setNotificationOpenedHandler(notificationHandler)
				.setNotificationReceivedHandler(notificationHandler)
				.init();
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				DataManagement.getInstance(IxbetorApplication.this.getApplicationContext()).setOneSignalPlayerId(userId);
				DataManagement.getInstance(IxbetorApplication.this.getApplicationContext()).setDeviceToken(registrationId);
			}
		});

		getRegistrationID();
		// With in-focus display set to None, OneSignal shows nothing itself while the app is open,
		// and NotificationHandler.notificationReceived shows the action instead.
		OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.None );
		JSON userInfo = DataManagement.getInstance().getUserInfo();
		if(userInfo != null)
		{
			OneSignal.sendTag("mobile", userInfo.key("mobile").stringValue());
			OneSignal.sendTag("userId", userInfo.key("id").stringValue());
			Crashlytics.setUserName(userInfo.key("name").stringValue());
			Crashlytics.setUserEmail(userInfo.key("email").stringValue());
			Crashlytics.setUserIdentifier(userInfo.key("id").stringValue());
			// Any exception from the hashed-email sync is swallowed, so startup continues.
			try
			{
				OneSignal.syncHashedEmail(userInfo.key("email").stringValue());
			}catch (Exception e){}
		}
	}

	public void getRegistrationID()
	{
		new GCMRegistrationAsync(getApplicationContext()).execute();
	}

	/**
	 * Being a static nested class, the task holds no reference to the Application; it keeps its
	 * own DataManagement and GCM instances.
	 */
	private static class GCMRegistrationAsync extends AsyncTask<String, Void, String>
	{

		private GoogleCloudMessaging gcm;
        private DataManagement dataManagement;
		private String senderId;

		GCMRegistrationAsync(Context context)
		{
            dataManagement = DataManagement.getInstance(context);
			gcm = GoogleCloudMessaging.getInstance(context);
			// The sender id depends on the package name: one value for com.ixbetor.customer and
			// another for any other package.
			senderId = context.getPackageName().equals("com.ixbetor.customer") ? "YOUR_CUSTOMER_GCM_SENDER_ID":"YOUR_PRO_GCM_SENDER_ID";
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}

		/**
		 * Runs off the main thread; a registration IOException is logged and yields a null token.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			String token = null;
			try
			{
				token = gcm.register(senderId);
			}
			catch (IOException e)
			{
				Log.e("GCM", "Fail to register gcm");
			}
			return token;
		}

		@Override
		protected void onPostExecute(String tokenId)
		{
			// onPostExecute runs on the main thread and saves only a non-null token, so a failed
			// registration keeps any existing device token.
			if(tokenId != null)
			{
                dataManagement.setDeviceToken(tokenId);
			}
		}
	}
}
