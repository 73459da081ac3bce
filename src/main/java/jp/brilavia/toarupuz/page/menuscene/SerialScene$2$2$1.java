/*
 * Dialog close callback after an API error during serial entry; it makes the scene's text input
 * visible again.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.Action;

class ApiErrorCallback implements Action.A0 {
	private final SerialApiErrorRunnable outer;

	ApiErrorCallback(SerialApiErrorRunnable outer) {
		this.outer = outer;
	}

	@Override
	public void Exec() {
		this.outer.outer.scene.ShowEditText(true);
	}
}
