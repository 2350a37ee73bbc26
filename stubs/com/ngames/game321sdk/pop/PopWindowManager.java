package com.ngames.game321sdk.pop;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the NGames SDK's floating ball: logs each call.
 */
public class PopWindowManager {
	public static void createPopView(Context context) {
		Log.i("PopWindowManager", "createPopView");
	}

	public static void removePopView(Context context) {
		Log.i("PopWindowManager", "removePopView");
	}
}
