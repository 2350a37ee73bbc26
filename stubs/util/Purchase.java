package util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play billing's purchase: the purchase JSON (orderId, productId) and its signature.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;

	/**
	 * Reads only orderId and productId, while Play billing's Purchase also takes an item type and
	 * parses token, payload, time and state.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mOrderId = json.optString("orderId");
		mSku = json.optString("productId");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}
}
