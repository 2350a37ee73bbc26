package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the XG push SDK: logs each call with the context it was given.
 */
public class XGPushManager {
	private static final String TAG = "XGPushManager";

	/**
	 * Every call only logs, whereas the XG push SDK registers and tags the device with its push
	 * service.
	 */
	private static void log(Context context, String call) {
		Log.i(TAG, call + " context=" + (context == null ? "null" : context.getClass().getSimpleName()));
	}

	public static void registerPush(Context context) {
		log(context, "registerPush");
	}

	public static void registerPush(Context context, String account) {
		log(context, "registerPush account=" + account);
	}

	public static void unregisterPush(Context context) {
		log(context, "unregisterPush");
	}

	public static void setTag(Context context, String tag) {
		log(context, "setTag " + tag);
	}

	public static void deleteTag(Context context, String tag) {
		log(context, "deleteTag " + tag);
	}

	public static void addLocalNotification(Context context, XGLocalMessage message) {
		log(context, "addLocalNotification " + message);
	}

	public static void clearLocalNotifications(Context context) {
		log(context, "clearLocalNotifications");
	}
}
