/*
 * Dialog callback used once the layout manager is initialized; executing it switches the app back
 * to the menu state.
 */
package jp.brilavia.toarupuz;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;

class ErrorDialogAction implements Action.A0 {
	
	final ErrorDialogRunnable owner;
	
	ErrorDialogAction(ErrorDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void Exec() {
		App.SetState("menu");
	}
}
