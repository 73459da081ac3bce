/*
 * Purchase job queued by PurchaseAction. It checks the payment with the game server, refreshes the
 * header user data, then starts the billing flow. Any exception shows a retry alert instead.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.toarupuz.common.MypageHeader;
import jp.brilavia.toarupuz.lib.GameApi;

import org.json.JSONObject;

class PurchaseRunnable implements Runnable {
	private final PurchaseAction parent;

	PurchaseRunnable(PurchaseAction parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		try {
			final GameApi api = GameApi.GetInstance();
			// For example, medalNumber 3 gives product id medal3, and the same id is used again
			// for the purchase flow.
			final JSONObject response = api.CheckPayment("medal" + this.parent.medalNumber);

			MypageHeader.UpdateUser();

			Log.w("payment", "response: " + response.toString());

			final String truth = response.getString("v");

			this.parent.activity.mHelper.launchPurchaseFlow(this.parent.activity,
							"medal" + this.parent.medalNumber, 10001,
							this.parent.activity.mPurchaseFinishedListener, truth);

		} catch (Exception e) {
			UIManager.Alert("購入に失敗しました。時間をおいてから再度お試しください。");
		} finally {
			// This runs on every exit, so PurchaseAction accepts taps again.
			this.parent.scene.busy = false;
		}
	}
}
