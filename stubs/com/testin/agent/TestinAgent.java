package com.testin.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Testin crash-report SDK: logs each call.
 */
public class TestinAgent {
	private static final String TAG = "TestinAgent";

	public static void init(Context context, String appKey, String channel) {
		Log.i(TAG, "init " + (context == null ? "null" : context.getClass().getSimpleName()) + " " + appKey + " " + channel);
	}

	public static void setUserInfo(String userInfo) {
		Log.i(TAG, "setUserInfo " + userInfo);
	}

	/**
	 * This only logs, where Testin's SDK sends the report to its service.
	 */
	public static void reportCustomizedException(int type, String userInfo, String message) {
		Log.i(TAG, "reportCustomizedException " + type + " [" + userInfo + "] " + message);
	}

	public static void onStop(Context context) {
		Log.i(TAG, "onStop");
	}
}
