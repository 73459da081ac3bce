/*
 * Turns action strings from layouts into GuiAction objects that run when a GUI object is
 * triggered. getAction first looks a name up in this factory's map. Otherwise it builds a new
 * action from the prefix before the first colon, such as go, web, dialog, callback or and, and
 * returns null for anything unrecognised. Dialog actions may carry callback bindings after a
 * question mark. These are resolved through the same getAction into a separate factory attached to
 * the dialog.
 */
package jp.brilavia.opengl;

import android.content.ActivityNotFoundException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.object.DynamicGroup;
import jp.brilavia.opengl.object.GoogleSigninButton;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;

/**
 * アクションファクトリ
 */
public class ActionFactory {
	/**
	 * Named actions are checked before any prefix parsing, and the map always starts with
	 * sp:notyet.
	 */
	private final HashMap<String, GuiAction> actionMap;

	public ActionFactory() {
		this(new HashMap<String, GuiAction>());
	}

	private ActionFactory(HashMap<String, GuiAction> actions) {
		// The given map is copied, so later registrations do not touch the caller's map.
		actionMap = new HashMap<String, GuiAction>(actions);
		actionMap.put("sp:notyet", new GuiAction() {
			@Override
			public Boolean Exec(Object2D sender, Vector2 point) {
				CommonDialog.ShowDialog("準備中", "ただいま準備中です", null);
				return true;
			}
		});
	}

	public String[] parseQuery(String q){
		// Splits on "?", so "confirm?ok=go:top" gives confirm and ok=go:top. Without a "?" the
		// whole string is the only element.
		if("".equals(q))return new String[]{q};
		return q.split("\\?");
	}

	/**
	 * dialogからdialogを呼ぶ時
	 */
	private ActionFactory createDialogActionFactory(final String layoutName, String action) {
		// Callbacks are resolved with this factory's getAction but registered in the new one. The
		// dialog therefore sees only sp:notyet plus these bindings.
		ActionFactory af = new ActionFactory();
		if (action != null && !"".equals(action)) {
			// The text holds callback=action pairs separated by "|". For example,
			// "ok=go:top|ng=sp:closeDialog" binds ok and ng. A pair whose action contains "="
			// splits into more than two parts and is skipped.
			for (String str : action.split("\\|")) {
				if (str == null || str.length() == 0) {
					Log.d("ActionFactory", "ObjectFactory Failed to parse dialog action :" + str);
					continue;
				}
				String[] s = str.split("=");
				if (s.length != 2) {
					Log.d("ActionFactory", "ObjectFactory Failed to parse dialog action :" + str);
				} else {
					// s[0]:コールバック名
					// s[1]:アクション
					Log.d("ActionFactory", "action :" + str);
					// An unknown action resolves to null, which is still registered under the
					// callback name.
					GuiAction act = getAction(layoutName, s[1]);
					af.registerAction(s[0], act);
				}
			}
		}
		return af;
	}

	/**
	 * アクションを取得。
	 */
	public GuiAction getAction(final String layoutName, final String actionName) {
		if (actionName != null) {
			// 登録済みのアクションがあればそれを返す。無ければactionNameから新規生成する
			GuiAction action = actionMap.get(actionName);
			if (action != null) {
				return action;
			}
			// The limit of 2 keeps later colons in the argument, so "go:a:b" gives go and a:b.
			final String[] split = actionName.split(":", 2);
			// A bare "go:" with no target falls back to the not-yet dialog.
			if (actionName.equals("go:")) {
				return NotYet();
			} else if (split[0].equals("go")) {
				String path = split[1];
				PagePath pagePath = PagePath.Parse(path);
				return createGoToAction(pagePath);
			} else if (split[0].equals("web")) {
				return new GuiAction() {
					@Override
					public Boolean Exec(Object2D sender, Vector2 point) {
						App.GetActivity().OpenWeb(split[1]);
						return true;
					}
				};

			} else if (split[0].equals("dialog")) {
				return new GuiAction() {
					@Override
					public Boolean Exec(Object2D sender, Vector2 point) {
						String[] query = parseQuery(split[1]);
						// Looks up the dialog stored in the current state under the name before
						// "?". A missing dialog is logged, and the action still reports true.
						GuiDialog dialog = (GuiDialog)App.GetState().getStoredObject(query[0]);
						if (dialog == null) {
							Log.w("storedObject", "Dialog:" + split[1] + " not found.");
							return true;
						}
						dialog.Show();
						Log.d("storedObject","query:"+split[1]+", query[0]:"+query[0]);
						if(1<query.length){
							Log.d("storedObject","query:"+split[1]+", query[1]:"+query[1]);
							// The bindings are rebuilt on every run and replace the dialog's
							// factory after it is shown.
							ActionFactory af=createDialogActionFactory(layoutName,query[1]);
							dialog.setActionFactory(af);
						}
						return true;
					}
				};

			} else if (split[0].equals("dialogResult")) {
				return new GuiAction() {
					@Override
					public Boolean Exec(Object2D sender, Vector2 point) {
						// senderの親は呼び出し先のダイアログになっている。
						GuiDialog parent = (GuiDialog)sender.getParent();
						// Hands the text after the colon to the parent dialog's doAction and
						// returns its result.
						return parent.doAction(split[1], sender, point);
					}
				};

			} else if (split[0].equals("intent")) {
				return new GuiAction() {
					@Override
					public Boolean Exec(Object2D sender, Vector2 point) {
						try {
							App.GetActivity().SendIntentViewUri(split[1]);
						} catch (ActivityNotFoundException e) {
							Log.e("intent", e);
						}
						return true;
					}
				};
			} else if (split[0].equals("twitter")) {
				return new GuiAction() {
					@Override
					public Boolean Exec(Object2D sender, Vector2 point) {
						try {
							// First opens the installed app's post screen with the message and
							// this package's store page. If no activity handles that, the same
							// text goes to the web intent instead.
							App.GetActivity().SendIntentViewUri("intent:twitter://post?message=" + split[1] + "%20https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3D" + App.GetActivity().getPackageName());
						} catch (ActivityNotFoundException e) {
							String uri = "https://twitter.com/intent/tweet?text=" + split[1] + "&url=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3D" + App.GetActivity().getPackageName();
							App.GetActivity().SendIntentViewUri(uri);
							Log.e("intent", e);
						}
						return true;
					}
				};
			} else if (split[0].equals("and")) {
				// Sub-actions are resolved once, here, rather than at each click, and unknown ones
				// are dropped. All of them run in order, and their results are ignored.
				String[] actionNames = split[1].split("\\|");
				final ArrayList<GuiAction> actions = new ArrayList<GuiAction>();
				for (String s : actionNames) {
					GuiAction act = getAction(layoutName,s);
					if (act != null) {
						actions.add(act);
					}
				}
				return new GuiAction() {
					@Override
					public Boolean Exec(Object2D sender, Vector2 point) {
						for(GuiAction a : actions) {
							a.Exec(sender, point);
						}
						return true;
					}
				};
			} else if (split[0].equals("callback")) {
				return new GuiAction() {
					@Override
					public Boolean Exec(final Object2D sender, final Vector2 point) {
						// The callback name is queued on GameApi instead of being handled on the
						// calling thread.
						GameApi.Offer(new GameApi.Task() {
							@Override
							public void Exec(GameApi gameApi) throws ApiException {
								gameApi.Callback(split[1]);
							}
						});

						return true;
					}
				};
			} else if (split[0].equals("refresh")) {
				return new GuiAction() {

					@Override
					public Boolean Exec(Object2D sender, Vector2 point) {
						/*
						 * リフレッシュ指示。指定名の要素をリフレッシュする
						 */
						DynamicGroup.Refresh(split[1]);
						return true;
					}
				};
			} else if (actionName.equals("sp:closeDialog")) {
				return new GuiAction() {

					@Override
					public Boolean Exec(Object2D sender, Vector2 point) {
						/*
						 * ダイアログを閉じる
						 */
						Object2D object2d = sender.getParent();
						// A GuiDialog parent is closed, and any other parent is only hidden.
						if(object2d instanceof GuiDialog){
							((GuiDialog)object2d).Close();
						} else {
							object2d.Hide();
						}
						return true;
					}
				};
			} else if (actionName.startsWith("sp:googleLB")) {
				// The text after the first "?" is passed to the leaderboard intent. Without a "?",
				// indexOf returns -1 and the whole action name is used.
				final String param = actionName.substring(actionName.indexOf('?') + 1);
				return new GuiAction() {

					@Override
					public Boolean Exec(final Object2D sender, Vector2 point) {
						/*
						 * ランキングボタン。 未login状態ではボタンを無効にする
						 */
						try {
							OpenGLSurfaceActivity act = App.GetActivity();
							GoogleApiClient gac = act.getGameHelper().getApiClient();
							act.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gac, param), 0);
						} catch (IllegalStateException e) {
							// An IllegalStateException from the API client disables the button.
							sender.SetActive(false);
						}
						return true;
					}
				};
			} else if (actionName.startsWith("sp:googleSignout")) {
				return new GuiAction() {

					@Override
					public Boolean Exec(Object2D sender, Vector2 point) {
						/*
						 * サインアウトボタンのアクション
						 */
						OpenGLSurfaceActivity act = App.GetActivity();
						act.getGameHelper().signOut();
						// Resets both the game helper session and the sign-in button's state.
						GoogleSigninButton.SignOut();
						return true;
					}
				};
			}
		}
		// A null name or an unrecognised form yields null, which callers must handle.
		return null;
	}

	public GuiAction NotYet() {
		return actionMap.get("sp:notyet");
	}

	private GuiAction createGoToAction(final PagePath pagePath) {
		return new GuiAction() {
			@Override
			public Boolean Exec(Object2D sender, Vector2 point) {
				App.SetState(pagePath);
				return true;
			}
		};
	}

	/**
	 * 共通のActionを登録する
	 *
	 * @param actionName　キーの名前
	 * @param action　割り当てるアクション
	 */
	public void registerAction(String actionName, GuiAction action) {
		// Overwriting is allowed but logged.
		if (actionMap.containsKey(actionName)) {
			Log.w("ActionFactory", "Overwrite:" + actionName);
		}
		actionMap.put(actionName, action);
	}

	public HashMap<String, GuiAction> getActionMap() {
		// Returns the live map, so changes made through it affect later lookups.
		return actionMap;
	}

}
