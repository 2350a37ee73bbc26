/*
 * process never creates or throws an instance; it only reports. It closes the shared wait dialog
 * first, so the alert is the only dialog left open, and the alert uses the error icon because
 * success is false.
 */
package piwi.tw.inappbilling.util.exception;

import android.app.Activity;
import android.util.Log;

import piwi.tw.inappbilling.util.UIHandler;
import piwi.tw.inappbilling.util.WaitDialog;

/**
 * A billing error: logged under where it happened, the wait dialog closed and the message shown.
 */
public class InAppBillingException extends Exception {
	private static final long serialVersionUID = 1L;

	public static void process(Activity activity, String where, String message) {
		Log.e(where, "InAppBillingException: " + message);
		WaitDialog.createInstance().close();
		UIHandler.startAlert(activity, "錯誤", message, false);
	}
}
