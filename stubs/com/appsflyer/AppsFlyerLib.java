package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer tracking SDK: logs each call.
 */
public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";

	public static void setAppsFlyerKey(String key) {
		Log.i(TAG, "setAppsFlyerKey " + key);
	}

	public static void sendTracking(Context context) {
		// This only logs, whereas AppsFlyer's SDK reports the launch to its servers.
		Log.i(TAG, "sendTracking " + name(context));
	}

	public static void setUseHTTPFalback(boolean useHttp) {
		Log.i(TAG, "setUseHTTPFalback " + useHttp);
	}

	public static void setCurrencyCode(String currencyCode) {
		Log.i(TAG, "setCurrencyCode " + currencyCode);
	}

	public static void setAppUserId(String userId) {
		Log.i(TAG, "setAppUserId " + userId);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "sendTrackingWithEvent " + name(context) + " " + eventName + " " + eventValue);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
