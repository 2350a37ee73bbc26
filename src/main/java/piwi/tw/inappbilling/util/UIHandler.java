/*
 * Lets any thread show a dialog by posting the building and showing to the activity's UI thread.
 */
package piwi.tw.inappbilling.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows alerts on the main thread.
 */
public class UIHandler {
	/**
	 * An alert with an OK button; success picks the info icon, failure the alert icon.
	 */
	public static void startAlert(final Activity activity, final String title, final String message, final boolean success) {
		// Dialogs have to be built on the UI thread, so posting lets callers on worker threads use
		// this.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setIcon(success ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}
}
