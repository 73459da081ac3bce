/*
 * Friend-invite screen that shows the user's invite code and invite count. A user who has no
 * inviter yet can enter an inviter's code in the activity's shared EditText, and tapping the code
 * text copies it to the clipboard. Android view changes go through UIManager.Queue, the server
 * call runs on App.gameThread, and results come back through App.updateThread to show dialogs. The
 * button and field state follows User.getInvitedBy(), where zero means no code entered yet.
 */
package jp.brilavia.toarupuz.page.menuscene;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import jp.ralvavex.puzzdex.R;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.toarupuz.GameConst;
import jp.brilavia.toarupuz.MainActivity;
import jp.brilavia.toarupuz.common.CommonDialog;
import jp.brilavia.toarupuz.lib.GameApi;
import jp.brilavia.toarupuz.model.User;

/**
 * 友達招待画面クラス
 *
 */
public class InviteScene extends Scene {

	/**
	 * コンストラクタ
	 * @param state シーンを管理するステート
	 */
	public InviteScene(final State state) {
		super("p13_invite", state);
	}

	/**
	 * Uses the given scene file instead of p13_invite while keeping the same behaviour.
	 */
	public InviteScene(final State state, final String defSceneFile) {
		super(defSceneFile, state);
	}

	/**
	 * オブジェクトを生成する
	 */
	@Override
	protected void CreateObject() {
		super.CreateObject();

		// An invitedBy of 0 means no inviter yet, so setInputBtn(false) enables input; any other
		// value passes true and locks the field.
		final User user = User.GetCurrentUser();

		// 友達招待ボタンの状態を設定する
		setInputBtn(!(user.getInvitedBy() == 0));

		// Tapping this object is detected in Update, which copies the same code to the clipboard.
		Text.SetText("txt_myid", "あなたの招待ID:" + user.getInviteCode(), 0, GameConst.TextColorBlack);

		// 招待人数を設定する
		setInviteCount(user.getInviteCount(), user.getMaxInviteCount());
	}

	/**
	 * 友達招待ボタンの活性/非活性、入力欄の状態を設定する
	 *
	 * @param _enabled
	 *            招待IDが入力済みかどうか
	 */
	private void setInputBtn(final boolean _enabled) {
		// Needs the btn_input object built by the scene; when it is missing, only an error is
		// logged and neither the button nor the field changes.
		final IButton btnInput = (IButton) getStoredObject("btn_input");
		if (btnInput == null) {
			// 取得できなかった場合はエラー
			Log.e("storedObject", "btn_input not found.");
			return;
		}

		// The parameter means a code was already entered, so the button is enabled only when it is
		// false.
		btnInput.setEnabled(_enabled == false);

		if (_enabled == false) {
			// Only in the not-yet-entered case does a touch on the button start enterCode.
			btnInput.SetOnTouch(new GuiAction() {

				@Override
				public Boolean Exec(Object2D target, Vector2 pos) {
					InviteScene.this.enterCode();
					return true;
				}
			});
		} else {
			// 招待ID入力済を表示する
			UIManager.Queue(new Runnable() {

				@Override
				public void run() {
					// Runs on the UI queue because it changes an Android EditText; the field stops
					// taking touches and shows a fixed already-entered text.
					final EditText edittext = ((MainActivity) App.GetActivity()).GetEditText();

					// タッチや入力の無効化
					edittext.setEnabled(false);
					edittext.setText("入力済み");
				}
			});
		}
	}

	/**
	 * 招待ボーナス（人数）部分
	 *
	 * @param _inviteCount
	 *            招待人数
	 * @param _maxInviteCount
	 *            招待ボーナス限界数
	 **/
	private void setInviteCount(final int _inviteCount, final int _maxInviteCount) {
		// The invite_count resource is formatted with the current count and then the limit, e.g. 2
		// invited out of 5 passes (2, 5).
		final String strInviteCount = String.format(
				App.GetActivity().getString(R.string.invite_count),
				_inviteCount, _maxInviteCount);

		Text.SetText("invite_count", strInviteCount, 0, GameConst.TextColorWhite);
	}

	/**
	 * コードを入力して送信する。
	 */
	protected void enterCode() {
		final MainActivity mainActivity = (MainActivity) App.GetActivity();

		final EditText editText = mainActivity.GetEditText();

		final String code = editText.getText().toString();

		// Codes of five characters or fewer are rejected locally without a server call, e.g.
		// "12345" brings up the invalid-code dialog.
		if (code == null || code.length() <= 5) {
			InvalidateCode();
			return;
		}

		// Marks the scene as loading until the finally block on the game thread sets it back,
		// whatever the outcome.
		setLoaded(false);

		// 送信中は入力欄を隠す
		ShowEditText(false);

		// The server call runs on the game thread; each outcome posts its dialog work back to the
		// update thread.
		App.gameThread.Offer(new Runnable() {

			@Override
			public void run() {
				try {

					// Codes longer than ten characters go to the GameException branch, so only
					// lengths 6 to 10 reach the server; an 11-digit code gets the invalid-code
					// dialog.
					if (code.length() > 10) {
						// サーバーに送る前に根本的な誤りをチェック
						throw new GameException("InvalidCode");
					}

					// On success, the completion dialog's callback locks the input with
					// setInputBtn(true) and shows the edit field again.
					GameApi.GetInstance().InviteEnterCode(code);
					App.updateThread.Offer(new Runnable() {

						@Override
						public void run() {
							// 完了ダイアログ
							final String body = mainActivity
									.getString(R.string.invite_result_body);
							final String title = mainActivity
									.getString(R.string.invite_result_title);
							CommonDialog.ShowDialog(title, body, new Action.A0() {

								@Override
								public void Exec() {
									// ボタン活性化
									InviteScene.this.setInputBtn(true);

									// 編集を有効にする
									InviteScene.this.ShowEditText(true);
								}
							});
						}
					});
					return;

				} catch (final ApiException e) {

					// エラーダイアログを表示
					App.updateThread.Offer(new Runnable() {

						@Override
						public void run() {
							// App.Exception reports the API error, and the edit field is shown
							// again so the user can retry.
							App.Exception(e);

							// 編集を可能にする
							InviteScene.this.ShowEditText(true);
						}
					});
					return;

				} catch (final GameException e) {

					App.updateThread.Offer(new Runnable() {

						@Override
						public void run() {
							// Logged as a warning, then reported with the same invalid-code dialog
							// that a too-short code gets.
							Log.w("Invite", e.getMessage(), e);

							InviteScene.this.InvalidateCode();
						}
					});
					return;

				} finally {
					// Runs after every branch, including the returns and any uncaught exception,
					// so the loading flag is always cleared.
					setLoaded(true);
				}
			}
		});
	}

	/**
	 * 不正コード通知を出す。
	 */
	private void InvalidateCode() {
		// The field stays hidden while the dialog is up and comes back only from the dialog's
		// callback.
		ShowEditText(false);

		final String body = App.GetActivity().getString(
				R.string.invite_invalid_code);
		CommonDialog.ShowDialog("確認", body, new Action.A0() {

			@Override
			public void Exec() {
				InviteScene.this.ShowEditText(true);
			}
		});
	}

	/**
	 * ソフトキーボード表示処理。
	 */
	private void ShowEditText(final boolean _visible) {

		// The activity call is queued to UIManager so this method can be called from the update
		// thread without touching the view directly.
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				final MainActivity mainActivity = (MainActivity) App.GetActivity();
				mainActivity.ShowEditText(_visible);
			}
		});
	}

	/**
	 * シーンの初期化
	 */
	@Override
	public void InitializeObject() {
		super.InitializeObject();

		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				// Each time the scene starts, leftover composing text is cleared, input is limited
				// to numbers and the field is shown.
				final MainActivity mainActivity = (MainActivity) App.GetActivity();
				mainActivity.GetEditText().clearComposingText();
				mainActivity.GetEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				mainActivity.ShowEditText(true);
			}
		});

		// ボタン状態の設定
		setInputBtn(!(User.GetCurrentUser().getInvitedBy() == 0));

	}

	/**
	 * オブジェクトを削除する
	 */
	@Override
	public void DeleteObject() {
		// The base DeleteObject is deferred: the UI queue first clears and hides the edit field,
		// then posts the base cleanup to the update thread, so the scene objects still exist when
		// this call returns.
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				final MainActivity mainActivity = (MainActivity) App.GetActivity();
				mainActivity.GetEditText().clearComposingText();
				mainActivity.ShowEditText(false);

				App.updateThread.Offer(new Runnable() {

					@Override
					public void run() {
						InviteScene.super.DeleteObject();
					}
				});
			}
		});
	}

	@Override
	public int getBGM() {
		return jp.brilavia.toarupuz.R.raw.bgm01_maintheme;
	}

	/**
	 * 更新処理
	 */
	@Override
	public void Update() {
		super.Update();

		final UserOperations uo = App.GetActivity().getUserOperations();

		// A tap inside txt_myid resets the tap trigger so the same tap is not handled again, then
		// copies the code on the UI queue.
		if (uo.isTapTrigger()) {
			final Vector2 pos = uo.getLastPos();

			// 招待ＩＤをタップした場合、招待ＩＤをクリップボードにコピー
			if (this.getStoredObject("txt_myid").IsContain(pos)) {

				uo.resetTapTrigger();

				UIManager.Queue(new Runnable() {
					@Override
					public void run() {
						// クリップボードに招待ＩＤをコピー
						final ClipboardManager cm = (ClipboardManager) App.GetActivity()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						final User user = User.GetCurrentUser();
						// The int code is stored as decimal text, e.g. 123456 becomes "123456".
						final int inviteId = user.getInviteCode();
						cm.setText(Integer.toString(inviteId));

						// コピーした旨をトーストで表示
						Toast.makeText(App.GetActivity(),
								"招待コードをクリップボードにコピーしました",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
