/*
 * Shows alert and error dialogs on the thread whose Handler is created in Init, keeping one dialog
 * open at a time. Error dialogs unwrap known API and game exceptions to choose their message.
 * Every dialog reaches the screen through ShowDialog, which posts to that Handler.
 * ShowErrorAndWait lets a worker thread block until the user closes an error dialog. Init must run
 * before any method that posts, since UIHandler starts null.
 */
package jp.brilavia.opengl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;

import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.core.StringUtil;

public class UIManager {

	enum UI_TYPE {
		DIALOG_EXIT, CREATE_TEXTURE;
	};

	static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Bound to the Looper of the thread that called Init; all dialog work is posted here.
	 */
	private static Handler UIHandler;
	/**
	 * The dialog currently shown; it is dismissed before the next one replaces it, and in
	 * OnDestory.
	 */
	private static AlertDialog dialog;

	private UIManager() {
	}

	public static void Init() {
		UIHandler = new Handler();
	}

	public static void ErrorDialog(final Throwable e) {
		App.Exception(e);
	}

	public static void ErrorDialog(Throwable e, Runnable onClose) {
		// The message is taken from the throwable as passed, before the loop below unwraps it, so
		// it shows the full stack trace.
		String msg = StringUtil.ToStackTraceString(e);
		// 既知の例外が原因の場合はその原因まで辿る
		while (true) {
			if (isKnownCause(e)) {
				e = e.getCause();
			} else {
				break;
			}
		}

		if (e instanceof ApiException) {
			Alert("接続できません", "電波の状態の良いところでプレーしてください。\nWifi環境推奨", onClose);
		} else if (e instanceof GameException) {
			final GameException ge = (GameException) e;
			String serverStack = ge.getServerStack();
			if (serverStack == null) {
				serverStack = "";
			}
			Log.d("Api-ServerStackTrace", serverStack);

			Alert("実行に失敗しました", msg, onClose);
		} else {
			Log.e("Error", e);
			Alert("実行に失敗しました", msg, onClose);
		}
	}

	private static boolean isKnownCause(Throwable e) {
		if (e != null) {
			final Throwable cause = e.getCause();
			if (cause != null) {
				if (cause instanceof GameException) {
					return true;
				}
				if (cause instanceof ApiException) {
					return true;
				}
			}
		}
		return false;
	}

	public static void Alert(final String msg) {
		Alert("Message", msg, null);
	}

	public static void Alert(final String title, final String msg,
			final Runnable onClose) {
		// Without an activity nothing is shown and onClose is not run.
		final OpenGLSurfaceActivity mainActivity = App.GetActivity();
		if (mainActivity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity)
					.setTitle(title).setMessage(msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (onClose != null) {
								onClose.run();
							}
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}).setCancelable(false);
			// onClose also serves as the failure callback, so a waiting thread is released even if
			// the window token is invalid.
			ShowDialog(builder, onClose);
		}
	}

	public static void ShowDialog(final AlertDialog.Builder builder) {
		ShowDialog(builder, null);
	}

	private static void ShowDialog(final AlertDialog.Builder builder, final Runnable onFail) {
		UIManager.UIHandler.post(new Runnable() {

			@Override
			public void run() {
				// Runs on the Handler thread; dismissing first keeps a single dialog on screen.
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
					dialog = builder.show();
				} catch (WindowManager.BadTokenException e) {
					Log.e("UIManager", e);
					dialog = null;
					if (onFail != null) {
						onFail.run();
					}
				}
			}
		});
	}

	public static void Queue(Runnable task) {
		UIHandler.post(task);
	}

	public static void exitCheck() {
		AlertDialog.Builder builder = new AlertDialog.Builder(App.GetActivity())
				.setTitle("終了確認").setMessage("パズルを終了します。")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						App.Finish();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		ShowDialog(builder);
	}

	public static void OnDestory() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static void ShowErrorAndWait(final Exception e) {
		// Holding the monitor while posting means the close callback cannot notify until this
		// thread is inside wait, so the notification cannot be lost. This must not be called on
		// the Handler thread, which would then be blocked and never show the dialog.
		synchronized (e) {
			UIManager.ErrorDialog(e, new Runnable() {

				@Override
				public void run() {
					synchronized (e) {
						e.notify();
					}
				}
			});
			try {
				e.wait();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
}
