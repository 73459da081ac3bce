/*
 * Shows an error to the user by mapping the throwable's message to a string resource, then picking
 * a dialog or a plain alert depending on layout readiness; dismissing either returns the app to
 * the menu.
 */
package jp.brilavia.toarupuz;

import android.content.res.Resources;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.toarupuz.common.CommonDialog;

class ErrorDialogRunnable implements Runnable {
	
	final PaymentActivity activity;
	final Throwable error;
	
	ErrorDialogRunnable(PaymentActivity activity, Throwable error) {
		this.activity = activity;
		this.error = error;
	}

	@Override
	public void run() {
		String title = "エラーが発生しました";
		Resources res = activity.getResources();
		String message = error.getMessage();
		if (message == null) {
			message = "";
		}
		// Spaces are stripped to build the key, e.g. message "Net Fail" looks up error.NetFail; a
		// null message gives the key error.
		String resName = "error." + message.replace(" ", "");
		// getIdentifier yields 0 when no such string exists, which selects the unknown-error text.
		int id = res.getIdentifier(resName, "string", activity.getPackageName());
		final String body;
		if (id != 0) {
			body = res.getString(id);
		}
		else {
			body = "不明なエラー:" + message; 
		}
		// The in-game dialog needs the layout manager; before it is set up the platform alert is
		// used instead.
		if (LayoutManager.isInitialized()) {
			CommonDialog.ShowDialog(title, body, new ErrorDialogAction(this));
		}
		else {
			UIManager.Alert(title, body, new ErrorAlertRunnable(this));
		}
	}
};
