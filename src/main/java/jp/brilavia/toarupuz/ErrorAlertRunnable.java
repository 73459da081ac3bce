/*
 * Alert callback used before the layout is ready; running it switches the app to the menu state.
 */
package jp.brilavia.toarupuz;

import jp.brilavia.opengl.App;

class ErrorAlertRunnable implements Runnable {
	
	final ErrorDialogRunnable owner;
	
	ErrorAlertRunnable(ErrorDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		App.SetState("menu");
	}
}
