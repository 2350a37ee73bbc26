package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

/**
 * Stand-in for Play billing's IabHelper (no store here). It answers unpaid: setup succeeds,
 * launchPurchaseFlow keeps the listener and request code and answers nothing by itself, and only
 * handleActivityResult answers it: RESULT_OK with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE
 * is a purchase, anything else a failure. Purchases stay owned until consumed.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	// The store's record of the items bought and not consumed; it outlives any one helper.
	private static final Inventory sOwned = new Inventory();
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		Log.i(TAG, "IabHelper key=" + base64PublicKey);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		Log.i(TAG, "startSetup");
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Log.i(TAG, "queryInventoryAsync");
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), sOwned);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// This only records the listener, where IabHelper starts the store's purchase screen.
		Log.i(TAG, "launchPurchaseFlow sku=" + sku + " requestCode=" + requestCode + " extraData=" + extraData);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handleActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Unlike IabHelper, null data is not treated as a bad response here, and the signature is
		// never checked against the key.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK || json == null || signature == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		} else {
			Purchase purchase;
			try {
				purchase = new Purchase(json, signature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			sOwned.addPurchase(purchase);
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		}
		return true;
	}

	/**
	 * This consumes at once on the calling thread, where IabHelper consumes on a background
	 * thread.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Log.i(TAG, "consumeAsync orderId=" + purchase.getOrderId());
		sOwned.erasePurchase(purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
	}

	public void dispose() {
		Log.i(TAG, "dispose");
	}
}
