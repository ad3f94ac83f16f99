package com.fenrotix.chaxter.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Keeps the GCM registration id in preferences and holds the shared messaging client.
 */
public class GCMHelper {

	public static String SENDER_ID = "000000000000";
	public static GoogleCloudMessaging gcm;

	private static final String PREFS = "GCM";
	private static final String KEY_REG_ID = "registration_id";

	/**
	 * Play Services are not checked here, so registration always goes ahead.
	 */
	public static boolean checkPlayServices(Activity activity) {
		return true;
	}

	/**
	 * Returns the stored id, or "" when none is stored.
	 */
	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString(KEY_REG_ID, "");
	}

	public static void storeRegistrationId(Context context, String regId) {
		getPrefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	public static void clearRegistrationId(Context context) {
		getPrefs(context).edit().remove(KEY_REG_ID).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
