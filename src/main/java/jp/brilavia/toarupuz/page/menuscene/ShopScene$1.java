/*
 * Billing setup listener. When setup succeeds and the activity still has its helper, it starts an
 * async inventory query that reports to the activity's inventory listener. A failed setup does
 * nothing here.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.android.payment.IabHelper;
import jp.brilavia.android.payment.IabResult;
import jp.brilavia.toarupuz.MainActivity;

class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
	private final ShopScene scene;
	private final MainActivity activity;

	SetupFinishedListener(ShopScene scene, MainActivity activity) {
		this.scene = scene;
		this.activity = activity;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			if (this.activity.mHelper != null)
				this.activity.mHelper.queryInventoryAsync(this.activity.mGotInventoryListener);
		}
	}
}
