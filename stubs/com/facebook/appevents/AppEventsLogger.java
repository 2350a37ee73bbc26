package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook app events: logs each call.
 */
public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		// This only logs; Facebook's SDK records the activation.
		Log.i("AppEventsLogger", "activateApp " + applicationId);
	}
}
