/*
 * Runs after a successful serial entry and shows a fixed confirmation dialog whose callback
 * re-shows the scene's text input.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.toarupuz.common.CommonDialog;

class SerialSuccessRunnable implements Runnable {
	final SerialCodeRunnable outer;

	SerialSuccessRunnable(SerialCodeRunnable outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		final String message = "シリアルコードを入力しました。\nプレゼントはプレゼントボックス\nに届いています";
		CommonDialog.ShowDialog("シリアルコード入力", message,
						new SerialSuccessCallback(this));
	}
}
