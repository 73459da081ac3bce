/*
 * Dialog close callback after a successful serial entry; it makes the scene's text input visible
 * again.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.Action;

class SerialSuccessCallback implements Action.A0 {
	private final SerialSuccessRunnable outer;

	SerialSuccessCallback(SerialSuccessRunnable outer) {
		this.outer = outer;
	}

	@Override
	public void Exec() {
		this.outer.outer.scene.ShowEditText(true);
	}
}
