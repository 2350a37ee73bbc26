/*
 * Static holder for one Context shared by every caller; getContext returns null until setContext
 * is called.
 */
package org.cocos2dx.tool;

import android.content.Context;

public class ApplicationUtil {
	public static Context context = null;

	public static void setContext(final Context context) {
		ApplicationUtil.context = context;
	}

	public static Context getContext() {
		return context;
	}
}
