// Stand-in for the Play Store's in-app billing service (the IInAppBillingService AIDL, com.android.vending.billing;
// not obtainable here). A plain in-memory store that answers UNPAID: no item is ever bought, every purchase
// ends as cancelled by the user. Only test code may set testOnlyPaid, which makes purchases succeed.
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Extras of the purchase result, as the store's purchase screen returns them. */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/**
	 * TEST ONLY. False (the app never changes it): nothing is paid. Tests set it true to have a
	 * purchase paid, so that the consume and /Payment/OrderA path can run.
	 */
	public static volatile boolean testOnlyPaid = false;

	/** Purchases not consumed yet: purchase token to {purchase JSON, signature}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	private BillingService() {
	}

	public static int isBillingSupported() {
		return RESULT_OK;
	}

	/**
	 * Buys one item; the answer is what the store's purchase screen would return.
	 */
	public static Intent buy(String packageName, String sku, String developerPayload) {
		Intent data = new Intent();
		if (!testOnlyPaid) {
			data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
			return data;
		}
		String token = UUID.randomUUID().toString();
		String json;
		try {
			json = new JSONObject()
					.put("orderId", "stub." + token)
					.put("packageName", packageName)
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", developerPayload)
					.put("purchaseToken", token).toString();
		} catch (JSONException e) {
			data.putExtra(RESPONSE_CODE, RESULT_ERROR);
			return data;
		}
		String signature = sign(json);
		synchronized (owned) {
			owned.put(token, new String[] { json, signature });
		}
		data.putExtra(RESPONSE_CODE, RESULT_OK);
		data.putExtra(INAPP_PURCHASE_DATA, json);
		data.putExtra(INAPP_DATA_SIGNATURE, signature);
		return data;
	}

	/**
	 * @return the purchases not consumed yet, each {purchase JSON, signature}
	 */
	public static List<String[]> getPurchases() {
		synchronized (owned) {
			return new ArrayList<String[]>(owned.values());
		}
	}

	public static int consumePurchase(String purchaseToken) {
		synchronized (owned) {
			return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	}

	/** The stand-in's signature: Base64 of the SHA-256 of the purchase JSON. */
	private static String sign(String json) {
		try {
			return Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
