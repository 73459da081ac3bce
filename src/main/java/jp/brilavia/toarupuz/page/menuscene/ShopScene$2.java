/*
 * Touch handler for a medal purchase button. While the scene is not busy, it sets busy and queues
 * a PurchaseRunnable on App.gameThread, and taps made while busy are ignored. Exec always returns
 * true.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.toarupuz.MainActivity;

class PurchaseAction implements GuiAction {
	final ShopScene scene;
	final int medalNumber;
	final MainActivity activity;

	PurchaseAction(ShopScene scene, int medalNumber, MainActivity activity) {
		this.scene = scene;
		this.medalNumber = medalNumber;
		this.activity = activity;
	}

	@Override
	public Boolean Exec(Object2D node, Vector2 pos) {
		if (!this.scene.busy) {
			this.scene.busy = true;
			App.gameThread.Offer(new PurchaseRunnable(this));
		}
		return true;
	}
}
