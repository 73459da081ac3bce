/*
 * Closes the given OverlayMenu by deactivating it when executed.
 */
package jp.brilavia.toarupuz.common;

import jp.brilavia.core.Action;

class OverlayMenuCloser implements Action.A0 {
	final OverlayMenu menu;
	OverlayMenuCloser(OverlayMenu menu) {
		this.menu = menu;
	}

	@Override
	public void Exec() {
		menu.SetActive(false);
	}
}
