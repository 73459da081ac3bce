/*
 * Shows an error dialog carrying the ApiException's own message. Closing it re-shows the scene's
 * text input through ApiErrorCallback.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.ApiException;
import jp.brilavia.toarupuz.common.CommonDialog;

class SerialApiErrorRunnable implements Runnable {
	final SerialCodeRunnable outer;
	private final ApiException error;

	SerialApiErrorRunnable(SerialCodeRunnable outer, ApiException error) {
		this.outer = outer;
		this.error = error;
	}

	@Override
	public void run() {
		final String message = this.error.getMessage();
		CommonDialog.ShowDialog("エラー", message, new ApiErrorCallback(this));
	}
}
