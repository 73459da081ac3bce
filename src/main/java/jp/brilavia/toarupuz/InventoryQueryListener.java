package jp.brilavia.toarupuz;

import jp.brilavia.android.payment.IabHelper;
import jp.brilavia.android.payment.IabResult;
import jp.brilavia.android.payment.Inventory;
import jp.brilavia.android.payment.Purchase;

/**
 * @brief 残在庫の問い合わせを扱うハンドラ
 */
class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
	
	final PaymentActivity activity;
	
	/**
	 * @brief コンストラクタ
	 */
	InventoryQueryListener(PaymentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

		// Have we been disposed of in the meantime? If so, quit.
		if (activity.mHelper == null) return;

		// Is it a failure?
		if (result.isFailure()) {
			activity.complain("Failed to query inventory: " + result);
			return;
		}

		// Every known item that is still owned is consumed, so earlier purchases that were never
		// consumed are cleared here. A failed query consumes nothing.
		for (PaymentActivity.PaymentItem item : activity.items) {
	        // Lookup is by purchaseId, so it must match the store product id.
	        Purchase purchase = inventory.getPurchase(item.purchaseId);
	        if (purchase != null) {
	        	activity.consumeAsync(purchase, false);
	        }
		}
	}
};
