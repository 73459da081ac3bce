/*
 * Readies the activity's text input for a serial code. It clears any composing text, restricts
 * input to numbers, then shows the field.
 */
package jp.brilavia.toarupuz.page.menuscene;

import android.text.InputType;

import jp.brilavia.opengl.App;
import jp.brilavia.toarupuz.MainActivity;

class PrepareEditTextRunnable implements Runnable {
	private final SerialScene scene;

	PrepareEditTextRunnable(SerialScene scene) {
		this.scene = scene;
	}

	@Override
	public void run() {
		MainActivity activity = (MainActivity) App.GetActivity();

		activity.GetEditText().clearComposingText();
		activity.GetEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

		activity.ShowEditText(true);
	}
}
