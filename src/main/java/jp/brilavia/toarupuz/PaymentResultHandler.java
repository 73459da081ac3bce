/*
 * Handler that, on any message, ends the payment activity with RESULT_OK and a payment=true extra
 * so the caller learns a payment completed.
 */
package jp.brilavia.toarupuz;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class PaymentResultHandler extends Handler {
	
	final PaymentActivity activity;
	
	PaymentResultHandler(PaymentActivity activity) {
		this.activity = activity;
	}

    @Override
	public void handleMessage(Message msg) {
		Intent intent = new Intent();
		intent.putExtra("payment", true);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
};
