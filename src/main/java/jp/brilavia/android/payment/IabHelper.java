/*
 * Wraps the billing service in a helper that must be set up before use: startSetup marks it ready
 * only when billing is supported, and the query, purchase and consume calls throw
 * IllegalStateException until then or after dispose. A purchase keeps its request code and
 * listener in two fields until handleActivityResult matches the code, builds a Purchase from the
 * returned JSON and signature, and forgets the listener. Inventory queries and consumption call
 * the service directly and report one IabResult each.
 */
package jp.brilavia.android.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

/**
 * In-app billing through the store's billing service. Every listener is called on the caller's
 * thread before the call returns.
 */
public class IabHelper {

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

	/** セットアップ完了 */
	public boolean mSetupDone = false;

	private final Context mContext;

	/** Request code and listener of the purchase in progress. */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx) {
		mContext = ctx;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		int response = BillingService.isBillingSupported();
		if (response != BillingService.RESULT_OK) {
			listener.onIabSetupFinished(new IabResult(response, "Billing is not available."));
			return;
		}
		// Set only on a supported response, so after a failed setup every later operation throws.
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		Inventory inv = new Inventory();
		IabResult result = new IabResult(BillingService.RESULT_OK, "Inventory refresh successful.");
		try {
			for (String[] p : BillingService.getPurchases()) {
				// Each entry holds the purchase JSON first and its signature second; a parse
				// failure ends the loop, so the inventory keeps the entries read before it and the
				// result becomes an error.
				inv.addPurchase(new Purchase(p[0], p[1]));
			}
		} catch (JSONException e) {
			result = new IabResult(BillingService.RESULT_ERROR, "Error parsing purchase data.");
		}
		listener.onQueryInventoryFinished(result, inv);
	}

	/**
	 * The store answers at once; its answer goes through handleActivityResult as the result of
	 * the store's purchase screen.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		Intent data = BillingService.buy(mContext.getPackageName(), sku, extraData);
		int response = data.getIntExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_ERROR);
		// The store's code is mapped to an activity result so both paths share
		// handleActivityResult; with the request code and a non-null listener just stored, this
		// call matches them.
		handleActivityResult(requestCode,
				response == BillingService.RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	/**
	 * @return true if the result belonged to the purchase in progress
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a repeated result with the same code returns false and
		// the listener runs at most once per purchase.
		mPurchaseListener = null;

		int response = data == null ? BillingService.RESULT_ERROR
				: data.getIntExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_ERROR);
		// A cancelled activity with an OK code is reported as user cancelled: resultCode
		// RESULT_CANCELED with response RESULT_OK gives RESULT_USER_CANCELED, while a null data
		// Intent gives RESULT_ERROR.
		if (resultCode != Activity.RESULT_OK || response != BillingService.RESULT_OK) {
			if (response == BillingService.RESULT_OK) {
				response = BillingService.RESULT_USER_CANCELED;
			}
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not paid."), null);
			return true;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(data.getStringExtra(BillingService.INAPP_PURCHASE_DATA),
					data.getStringExtra(BillingService.INAPP_DATA_SIGNATURE));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(BillingService.RESULT_ERROR, "Failed to parse purchase data."), null);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		int response = BillingService.consumePurchase(purchase.mToken);
		listener.onConsumeFinished(purchase, new IabResult(response,
				response == BillingService.RESULT_OK ? "Consumed " + purchase.mSku : "Error consuming " + purchase.mSku));
	}

	public void dispose() {
		// Also drops any pending purchase listener, so a purchase result arriving afterwards
		// returns false.
		mSetupDone = false;
		mPurchaseListener = null;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}
}
