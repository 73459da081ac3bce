package jp.brilavia.android.payment;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchases the user owns and has not consumed yet, by product id.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/**
	 * @return the purchase of the product, or null if it is not owned
	 */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.mSku, p);
	}
}
