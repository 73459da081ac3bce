/*
 * Reports a failed consume call to the payment activity through complain; a consume that succeeds
 * needs no further step here.
 */
package jp.brilavia.toarupuz;

import jp.brilavia.android.payment.IabHelper;
import jp.brilavia.android.payment.IabResult;
import jp.brilavia.android.payment.Purchase;

/**
 * @brief 消費通信を扱うハンドラ
 */
class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
	
	final PaymentActivity activity;
	
	/**
	 * @brief コンストラクタ
	 */
	ConsumeFinishedListener(PaymentActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // On success the purchase argument goes unused and nothing else happens.
        if (!result.isSuccess()) {
            activity.complain("Error while consuming: " + result);
        }
    }
};
