package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play billing's inventory: the purchases owned, by SKU.
 */
public class Inventory {
	/**
	 * Holds only purchases, while Play billing's Inventory also keeps SKU details.
	 */
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public synchronized boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public synchronized Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	synchronized void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	synchronized void erasePurchase(String sku) {
		mPurchases.remove(sku);
	}
}
