/*
 * Invite-code screen: it shows the user's own code and invite count, copies that code to the
 * clipboard when its text is tapped, and lets a user not yet invited submit another user's code
 * through the activity's shared EditText. Changes to the EditText's state and visibility are
 * queued with UIManager.Queue, the API call runs on App.gameThread, and results return to
 * App.updateThread for dialogs. Input is locked once getInvitedBy() is nonzero. DeleteObject
 * resets and hides the EditText before the base deletion runs.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.User;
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

public class InviteScene extends Scene {

	public InviteScene(State parent) {
		super("p13_invite", parent);
	}

	/**
	 * storeName goes to the base constructor as the scene name in place of "p13_invite".
	 */
	public InviteScene(State parent, String storeName) {
		super(storeName, parent);
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();

		User user = User.GetCurrentUser();
		// A nonzero inviter means a code was already entered, so the input button starts disabled.
		setInputBtn(user.getInvitedBy() != 0);

		// 招待ID
		Text.SetText("txt_myid", "あなたの招待ID:" + user.getInviteCode(), 0, GameConst.TextColorBlack);

		// 招待回数更新
		setInviteCount(user.getInviteCount(), user.getMaxInviteCount());
	}

	private void setInputBtn(boolean entered) {
		IButton btnInput = (IButton) getStoredObject("btn_input");
		// A missing button is logged and skipped, so the ID text and count are still filled in.
		if (btnInput == null) {
			Log.e("storedObject", "btn_input not found.");
			return;
		}
		// The enabled flag is set on every call, so one call can lock or unlock the button.
		btnInput.setEnabled(!entered);
		if (!entered) {
			btnInput.SetOnTouch(new GuiAction() {
				@Override
				public Boolean Exec(Object2D sender, Vector2 position) {
					enterCode();
					return true;
				}
			});
		} else {
			// 入力済みの場合、EditTextを無効にする
			UIManager.Queue(new Runnable() {
				@Override
				public void run() {
					EditText editText = ((MainActivity) App.GetActivity()).GetEditText();
					editText.setEnabled(false);
					editText.setText("入力済み");
				}
			});
		}
	}

	private void setInviteCount(int count, int max) {
		Text.SetText("invite_count",
				String.format(App.GetActivity().getString(R.string.invite_count), count, max),
				0, GameConst.TextColorWhite);
	}

	protected void enterCode() {
		final MainActivity mainActivity = (MainActivity) App.GetActivity();
		EditText editText = mainActivity.GetEditText();
		final String code = editText.getText().toString();

		// Codes of 5 characters or fewer are rejected here before any thread work; for example,
		// "12345" opens the invalid-code dialog at once. Codes longer than 10 are rejected later
		// on the game thread, so only 6 to 10 characters reach the server.
		if (code == null || code.length() <= 5) {
			InvalidateCode();
			return;
		}

		// setLoaded(false) is cleared in the finally block on the game thread, whatever the
		// outcome.
		setLoaded(false);
		// The EditText stays hidden while the request runs. Success shows it again after its
		// dialog, an ApiException shows it directly, and a GameException shows it through
		// InvalidateCode's dialog.
		ShowEditText(false);
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				try {
					// For example, an 11-character code throws here and ends in InvalidateCode,
					// just like a server rejection.
					if (code.length() > 10) {
						throw new GameException("InvalidCode");
					}
					GameApi.GetInstance().InviteEnterCode(code);

					// 処理完了通知ダイアログ表示
					App.updateThread.Offer(new Runnable() {

						@Override
						public void run() {
							String message = mainActivity
									.getString(R.string.invite_result_body);
							String title = mainActivity
									.getString(R.string.invite_result_title);
							CommonDialog.ShowDialog(title, message, new Action.A0() {
								@Override
								public void Exec() {
									ShowEditText(true);
									// Once the user closes the success dialog, the EditText is
									// shown again and then locked by the entered branch.
									setInputBtn(true /* entered */);
								}
							});
						}
					});

				} catch (final ApiException e) {
					// ネットワークエラー発生時
					App.updateThread.Offer(new Runnable() {
						@Override
						public void run() {
							// Network failures go to App.Exception, and no invalid-code dialog is
							// shown.
							App.Exception(e);
							ShowEditText(true);
						}
					});
				} catch (final GameException e) {
					// コードが不正な場合やサーバーからエラーが返ったとき
					App.updateThread.Offer(new Runnable() {
						@Override
						public void run() {
							Log.w("Invite", e.getMessage(), e);
							InvalidateCode();
						}
					});
				} finally {
					setLoaded(true);
				}
			}
		});
	}

	private void InvalidateCode() {
		// The field is hidden while the confirmation dialog is up and shown again when it closes.
		ShowEditText(false);
		String message = App.GetActivity().getString(R.string.invite_invalid_code);
		CommonDialog.ShowDialog("確認", message, new Action.A0() {
			@Override
			public void Exec() {
				ShowEditText(true);
			}
		});
	}

	private void ShowEditText(final boolean show) {
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				((MainActivity) App.GetActivity()).ShowEditText(show);
			}
		});
	}

	@Override
	public void InitializeObject() {
		super.InitializeObject();
		// Each initialization clears any pending composition, switches the field to numeric input
		// and shows it.
		UIManager.Queue(new Runnable() {
			
			@Override
			public void run() {
				MainActivity mainActivity = (MainActivity) App.GetActivity();
				mainActivity.GetEditText().clearComposingText();
				mainActivity.GetEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				mainActivity.ShowEditText(true);
			}
		});

		// The lock is applied again here as well as in CreateObject.
		setInputBtn(User.GetCurrentUser().getInvitedBy() != 0);
	}

	@Override
	public void DeleteObject() {
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				MainActivity mainActivity = (MainActivity) App.GetActivity();
				mainActivity.GetEditText().setText("");
				mainActivity.GetEditText().setEnabled(true);
				mainActivity.ShowEditText(false);

				// UIスレッドの処理後にupdateスレッドで削除する
				App.updateThread.Offer(new Runnable() {
					public void run() {
						// InviteScene.super reaches the base DeleteObject from inside the nested
						// runnable. DeleteObject itself returns before anything is deleted.
						InviteScene.super.DeleteObject();
					}
				});
			}
		});
	}

	@Override
	public int getBGM() {
		return R.raw.bgm01_maintheme;
	}

	@Override
	public void Update() {
		super.Update();
		UserOperations input = App.GetActivity().getUserOperations();
		if (input.isTapTrigger()) {
			Vector2 lastPos = input.getLastPos();
			// The tap is consumed only when it lands inside txt_myid, so taps elsewhere reach
			// other objects.
			if (getStoredObject("txt_myid").IsContain(lastPos)) {
				input.resetTapTrigger();
				UIManager.Queue(new Runnable() {
					public void run() {
						android.text.ClipboardManager cm =
								(android.text.ClipboardManager) App.GetActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						int inviteCode = User.GetCurrentUser().getInviteCode();
						// Only the numeric code is copied, without the label prefix shown in
						// txt_myid.
						cm.setText(Integer.toString(inviteCode));
						Toast.makeText(App.GetActivity(), "招待コードをクリップボードにコピーしました", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
