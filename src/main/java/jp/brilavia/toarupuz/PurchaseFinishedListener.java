/*
 * Receives the outcome of a purchase flow: failures are reported through complain, successes are
 * posted to the activity's consume handler, which consumes the item asynchronously.
 */
package jp.brilavia.toarupuz;

import android.os.Message;

import jp.brilavia.android.payment.IabHelper;
import jp.brilavia.android.payment.IabResult;
import jp.brilavia.android.payment.Purchase;

/**
 * @brief 購入通信を扱うハンドラ
 */
class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
	
	final PaymentActivity activity;
	
	/**
	 * @brief コンストラクタ
	 */
	PurchaseFinishedListener(PaymentActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
    {
        // if we were disposed of in the meantime, quit.
        if (activity.mHelper == null) return;

        if (result.isFailure()) {
            activity.complain("Error purchasing: " + result);
            return;
        }
        // Posting through the handler defers the consume to the handler's looper thread instead of
        // running it inside this callback.
        Message msg = new Message();
        msg.obj = purchase;
        activity.consumeHandler.sendMessage(msg);
    }
};
