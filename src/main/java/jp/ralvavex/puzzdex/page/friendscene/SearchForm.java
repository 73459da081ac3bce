/*
 * Lets the player type a user ID into the activity's native edit text and shows the player's own
 * ID as a formatted string. The OK action parses the text as a long, stores it on the Friend state
 * and switches to the result scene, where SearchList reads it. show and hide queue visibility
 * changes of the edit text through UIManager. HideObjects calls hide, so the field does not stay
 * on screen over other scenes.
 */
package jp.ralvavex.puzzdex.page.friendscene;

import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Friend;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class SearchForm extends Scene {

	public SearchForm(String pageName, SceneManager sceneManager, State context) {
		super(pageName, context);
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();

		MainActivity act = (MainActivity) App.GetActivity();
		// Fills the "txt_myid" text with the format resource applied to the current user's ID.
		Text.SetText(
				"txt_myid",
				String.format(
						act.getString(R.string.p533_idsearch_txt_myid),
						User.GetCurrentUser().getUserId()));
	}

	@Override
	public void InitializeObject() {
		super.InitializeObject();
		final MainActivity act = (MainActivity) App.GetActivity();
		// The edit text is made visible each time the scene initializes.
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				act.ShowEditText(true);
			}
		});
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();

		// IDを用いた検索実行
		actionFactory.registerAction("ok:friend/p5-3-4_idsearchresult2",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D object, Vector2 touchPos) {
						MainActivity act = (MainActivity) App.GetActivity();
						String sarchIdText = act.GetEditText().getText()
								.toString();

						// Hidden before parsing so the field does not cover the error dialog or
						// the next scene. The dialog's callback brings it back.
						hide();

						Friend friend = (Friend) App.GetState();
						try {
							// The ID must be set before ChangeScene, because the result scene's
							// loader reads getSearchId. Long.parseLong throws
							// NumberFormatException for input such as "" or "12a", or for a value
							// beyond the range of long.
							friend.setSearchId(Long.parseLong(sarchIdText));
							friend.ChangeScene("p5-3-4_idsearchresult2");
						} catch (NumberFormatException nfe) {
							CommonDialog.ShowDialog("ユーザー検索",
									"ユーザーIDを正しい形式で\n" + "入力してください",
									new Action.A0() {

										@Override
										public void Exec() {
											SearchForm.this.show();
										}
									});
							nfe.printStackTrace();
						}
						return true;
					}
				});
		return new ObjectFactory(actionFactory) {
		};
	}

	@Override
	public void HideObjects() {
		super.HideObjects();
		// Whenever the scene hides its objects, the edit text is hidden too.
		hide();
	}

	@Override
	public int getBGM() {
		return R.raw.bgm01_maintheme;
	}

	public void show() {
		final MainActivity act = (MainActivity) App.GetActivity();
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				act.ShowEditText(true);
			}
		});
	}

	public void hide() {
		final MainActivity act = (MainActivity) App.GetActivity();
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				act.ShowEditText(false);
			}
		});
	}
}
