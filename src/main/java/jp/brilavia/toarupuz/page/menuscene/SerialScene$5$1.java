/*
 * Second step of hiding the text input. It is queued on the update thread and then calls back into
 * the scene.
 */
package jp.brilavia.toarupuz.page.menuscene;

class HideEditTextDoneRunnable implements Runnable {
	private final HideEditTextRunnable outer;

	HideEditTextDoneRunnable(HideEditTextRunnable outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		/* 基底クラスの OnFocusEdited を呼ぶ */
		this.outer.scene.SuperOnFocusEdited();
	}
}
