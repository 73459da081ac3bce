/*
 * Shows an error dialog for a GameException raised during serial entry; closing the dialog
 * re-shows the text input.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.GameException;
import jp.brilavia.toarupuz.common.CommonDialog;

class SerialGameErrorRunnable implements Runnable {
	final SerialCodeRunnable outer;
	private final GameException error;

	SerialGameErrorRunnable(SerialCodeRunnable outer, GameException error) {
		this.outer = outer;
		this.error = error;
	}

	@Override
	public void run() {
		String message = error.getMessage();
		// The messages InvalidCode and OtherReceived are replaced with fixed user-facing texts,
		// and any other message is shown as given.
		if (message.equals("InvalidCode"))
			message = "招待コードが正しくありません。\n再度確認して入力してください";
		if (message.equals("OtherReceived"))
			message = "既に受け取り済みです。\nシリアルコードは、エベントごとに1回ずつです";
		CommonDialog.ShowDialog("エラー", message, new GameErrorCallback(this));
	}
}
