/*
 * Clears composing text and hides the activity's text input. It then queues
 * HideEditTextDoneRunnable on App.updateThread, so the scene's focus-edited step runs there
 * afterwards.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.opengl.App;
import jp.brilavia.toarupuz.MainActivity;

class HideEditTextRunnable implements Runnable {
	final SerialScene scene;

	HideEditTextRunnable(SerialScene scene) {
		this.scene = scene;
	}

	@Override
	public void run() {
		MainActivity activity = (MainActivity) App.GetActivity();

		activity.GetEditText().clearComposingText();
		activity.ShowEditText(false);

		App.updateThread.Offer(new HideEditTextDoneRunnable(this));
	}
}
