package jp.brilavia.android.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reported it: its JSON and the store's signature of it.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	final String mSku;
	final String mToken;

	Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
