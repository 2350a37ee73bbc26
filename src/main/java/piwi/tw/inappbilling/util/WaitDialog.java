/*
 * Keeps at most one ProgressDialog open through one shared instance. show closes any dialog still
 * open before it opens the new one, and close dismisses the dialog and forgets it.
 */
package piwi.tw.inappbilling.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one shared progress dialog shown while a billing request runs.
 */
public class WaitDialog {
	private static final WaitDialog sInstance = new WaitDialog();
	private ProgressDialog mDialog = null;

	public static WaitDialog createInstance() {
		return sInstance;
	}

	public void show(final Activity activity, final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				close();
				mDialog = ProgressDialog.show(activity, title, message);
			}
		});
	}

	public void close() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Clearing the field makes a second close do nothing.
			mDialog = null;
		}
	}
}
