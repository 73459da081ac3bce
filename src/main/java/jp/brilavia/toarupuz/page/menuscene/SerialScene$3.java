/*
 * Shows or hides the main activity's text input according to the flag given at construction.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.opengl.App;
import jp.brilavia.toarupuz.MainActivity;

class ShowEditTextRunnable implements Runnable {
	private final SerialScene scene;
	private final boolean visible;

	ShowEditTextRunnable(SerialScene scene, boolean visible) {
		this.scene = scene;
		this.visible = visible;
	}

	@Override
	public void run() {
		((MainActivity) App.GetActivity()).ShowEditText(this.visible);
	}
}
