/*
 * Keeps one process-wide purchase listener in a static field; it stays null until
 * setPurchaseNofifyEvent is called, and each later call replaces it.
 */
package piwi.tw.inappbilling.ingame;

import android.app.Activity;

/**
 * The billing screen; holds the listener told after each purchase.
 */
public class PiwiBillingMainActivity extends Activity {
	public interface IPurchaseNotifyEvent {
		void afterPurchase();
	}

	private static IPurchaseNotifyEvent sPurchaseNotifyEvent = null;

	public static IPurchaseNotifyEvent getPurchaseNofifyEvent() {
		return sPurchaseNotifyEvent;
	}

	public static void setPurchaseNofifyEvent(IPurchaseNotifyEvent event) {
		sPurchaseNotifyEvent = event;
	}
}
