/*
 * Handler whose messages carry a Purchase in obj; each message starts an asynchronous consume of
 * that purchase on the payment activity.
 */
package jp.brilavia.toarupuz;

import android.os.Handler;
import android.os.Message;

import jp.brilavia.android.payment.Purchase;

class ConsumeHandler extends Handler {
	
	final PaymentActivity activity;
	
	ConsumeHandler(PaymentActivity activity) {
		this.activity = activity;
	}

    @Override
	public void handleMessage(Message msg) {
    	activity.consumeAsync((Purchase) msg.obj, false);
	}
};
