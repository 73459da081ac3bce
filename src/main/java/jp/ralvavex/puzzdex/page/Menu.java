/*
 * Base menu page state. It maps scene names to the menu scenes and supplies an object factory that
 * builds headers, footers, stamps, effects and invite buttons on top of SceneBasedState's factory;
 * Medal, Shop and PuzzleTutorial wrap that factory in turn. InitializeData chooses between
 * offering login, a one-time login bonus flow and normal data loading. ChangeScene rewrites the
 * my-page name to "mypage" and resets the footer afterwards. The back key asks for confirmation on
 * my page, and the menu key jumps to the option scene.
 */
package jp.ralvavex.puzzdex.page;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kayac.nakamap.sdk.Nakamap;

import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.common.Line;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.common.Pager;
import jp.ralvavex.puzzdex.common.Star;
import jp.ralvavex.puzzdex.common.Thunder;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.menuscene.Information2ContentScene;
import jp.ralvavex.puzzdex.page.menuscene.Information2Scene;
import jp.ralvavex.puzzdex.page.menuscene.InformationScene;
import jp.ralvavex.puzzdex.page.menuscene.InviteScene;
import jp.ralvavex.puzzdex.page.menuscene.LoginBonusScene;
import jp.ralvavex.puzzdex.page.menuscene.Mypage;
import jp.ralvavex.puzzdex.page.menuscene.OptionScene;
import jp.ralvavex.puzzdex.page.menuscene.PresentScene;
import jp.ralvavex.puzzdex.page.menuscene.SerialScene;
import jp.ralvavex.puzzdex.page.menuscene.VoiceDownloadScene;
import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Rectangle;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneBasedState;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;

/**
 * Menu画面
 */
public class Menu extends SceneBasedState {

	//初期画面
	private static final String INITIAL_SCENE = "p1_mypage";
	//ログインボーナスを受け取り中
	private boolean loginBonusReceiving = false;

	/**
	 * コンストラクタ
	 * @param page ページ名
	 * @param sceneName シーン名
	 * @param param 引数
	 */
	protected Menu(String page, String sceneName, Object param) {
		super(page, sceneName, param);
	}

	/**
	 * コンストラクタ
	 */
	public Menu() {
		this("menu", INITIAL_SCENE);
	}

	/**
	 * コンストラクタ
	 * @param sceneName シーン名
	 */
	public Menu(String sceneName) {
		// A null scene name means the my-page scene.
		this("menu", sceneName == null ? INITIAL_SCENE : sceneName);
	}

	/**
	 * コンストラクタ
	 * @param pageName ページ名
	 * @param sceneName シーン名
	 */
	public Menu(String pageName, String sceneName) {
		this(pageName, sceneName, null);
	}

	/**
	 * データ初期化処理
	 */
	@Override
	public void InitializeData() {
		// Exactly one of three paths runs: offer login when there is no user, start the login
		// bonus flow, or load data normally; the bonus path skips super.InitializeData and changes
		// to the bonus scene instead.
		final User user = User.GetCurrentUser();

		//ユーザが非ログインの場合
		if (user == null) {
			//ログイン
			User.OfferLogin();

		//ログインボーナス受取済みでない場合
		} else if(!loginBonusReceiving && user.hasLoginBonus()
			&& !user.getName().equals("チュートリアル中")
			&& !User.GetCurrentUser().isTutorial()
			&& getPageName().equals("menu")) {
			// Set before the request is queued so that a repeated InitializeData on this instance
			// cannot queue a second receive; the bonus path needs the plain "menu" page, so
			// subclasses with other page names never take it, and tutorial users are excluded.
			loginBonusReceiving = true;
			// Runs on the game thread; the bonus scene gets user.getLoginBonus() as its parameter
			// after the receive call returns.
			App.gameThread.Offer(new Runnable() {
				@Override
				public void run() {
					try {
						GameApi.GetInstance().ReceiveLoginBonus();
						//シーン変更
						ChangeScene("p1_loginbonus", user.getLoginBonus());
					} catch (ApiException e) {
						// An API failure is rethrown unchecked, so the change to the bonus scene
						// is not made.
						throw new RuntimeException(e);
					}
				}
			});
		}
		else {
			super.InitializeData();
		}
	}

	@Override
	protected Scene CreateScene(String newSceneName) {
		// Both "p1_mypage" and "mypage" build Mypage because ChangeScene rewrites the first into
		// the second; serial scenes match by prefix and receive the full name; any other name goes
		// to SceneBasedState.
		return	(newSceneName.equals("p1_mypage") || newSceneName.equals("mypage"))	? new Mypage(this) :
				newSceneName.equals("p1_loginbonus")	? new LoginBonusScene(this) :
				newSceneName.equals("p9_information")	? new InformationScene(this) :
				newSceneName.equals("p9-2_information")	? new Information2Scene(this) :
				newSceneName.equals("p9-2_infocontent")	? new Information2ContentScene(newSceneName, this) :
				newSceneName.equals("p10_present")		? new PresentScene(this) :
				newSceneName.equals("p12_option")		? new OptionScene(this) :
				newSceneName.equals("p13_invite")		? new InviteScene(this) :
				newSceneName.equals("tutorial_invite")	? new InviteScene(this,"tutorial_invite") :
				newSceneName.startsWith("p14-1_serial_eventid") ? new SerialScene(newSceneName, this) :
				newSceneName.equals("voice_download")	? new VoiceDownloadScene(newSceneName, this) :
							super.CreateScene(newSceneName);
	}

	/**
	 * シーン変更
	 * @param name シーン名
	 * @param param 引数
	 */
	@Override
	public void ChangeScene(String name, Object param) {
		// Example: ChangeScene(null, p) and ChangeScene("p1_mypage", p) both change to "mypage",
		// the name that OnBackKey checks for.
		super.ChangeScene(name == null || name.equals("p1_mypage") ? "mypage" : name, param);

		final MyPageFooter footerMenu = getFooterMenu();
		if (footerMenu != null) {
			// The footer is reset only after the new scene is set; when no footer is stored,
			// getFooterMenu just logs a warning and returns null.
			footerMenu.Reset();
		}
	}

	/**
	 * footerMenuを取得する
	 * @return footerMenuオブジェクト
	 */
	private MyPageFooter getFooterMenu() {
		Object2D footerMenu = getStoredObject("footerMenu");
		if (footerMenu != null && footerMenu instanceof MyPageFooter) {
			footerMenu = (MyPageFooter)footerMenu;
		} else {
			Log.w("storedObject", "footerMenu not found.");
			footerMenu = null;
		}
		return (MyPageFooter)footerMenu;
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();

		// 画面の常時点灯を解除
		UIManager.Queue(new Runnable() {
			public void run() {
				// Queued through UIManager instead of calling the activity directly from this
				// thread.
				App.GetActivity().SetScreenOn(false);
			}
		});

		// ヘッダのユーザ情報を更新
		Object2D headerMenu = getStoredObject("headerMenu");
		if (headerMenu != null && headerMenu instanceof MypageHeader) {
			// The header update is static; the stored object is only checked to exist and to be a
			// MypageHeader.
			MypageHeader.UpdateUser();
		} else {
			Log.w("Menu", "headerMenu not found.");
		}
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();
		// Registered on the parent's action factory, which the returned factory also uses, so any
		// layout naming sp:lobi opens the chat view with the current user's name as the new
		// account base name.
		actionFactory.registerAction("sp:lobi", new GuiAction() {
			@Override
			public Boolean Exec(Object2D sender, Vector2 position) {
				Nakamap.sharedClient().setNewAccountBaseName(User.GetCurrentUser().getName());
				Nakamap.showChatView();
				return true;
			}
		});
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = context;

				Object2D d;

				//シーン変数取得
				String pageName = layout.getPageName();
				String layoutName = layout.getLayoutName();

				if(pageName.equals("p13_invite")) {
					if(layoutName.equals("line") || layoutName.equals("twitter")) {
						String action = layout.getAction();
						// Example: with invite code 1234, every "{INVITE_CODE}" in the action is
						// replaced by 1234; the layout's action is overwritten before the parent
						// builds the button.
						action = action.replace("{INVITE_CODE}", "" + User.GetCurrentUser().getInviteCode());
						layout.setAction(action);
						d = parent.Create(layout);
					} else {
						d = parent.Create(layout);
					}
				} else if (layoutName.equals("headerMenu")) {
					d = new MypageHeader(layout, this);
				} else if (layoutName.equals("footerMenu")) {
					d = new MyPageFooter(layout, this);
				} else if (layoutName.startsWith("thunder")) {
					d = new Thunder(layout);
				} else if (layoutName.startsWith("stamp")) {
					//回転の中心に合わせて位置を矩形の中心に設定
					Rectangle rect = new Rectangle(layout.getPos(), layout.getSize());
					// Works on a copy so that the original layout's position is left unchanged.
					LayoutManager.Layout l = new LayoutManager.Layout(layout);
					l.setPos(rect.getCenter());

					Static2DObject object = new Static2DObject(l, true);
					object.SetRotate((float)Math.PI / 5); //36°
					d = object;
				} else if (layoutName.equals("bonus_card") || layoutName.equals("bonus_card_thumb")) {
					d = new Static2DObject(layout, true);
				} else if(layoutName.equals("pager")) {
					d = new Pager(layout, this);
				} else if (layoutName.equals("btn_back")) {
					// super.Create here is the ObjectFactory implementation of this anonymous
					// factory, not parent.Create, so the back button gets base construction plus
					// slide-right animations.
					d = super.Create(layout);
					d.setInAnimation(Object2D.InAnimation.SlideInRight);
					d.setOutAnimation(Object2D.OutAnimation.SlideOutRight);
				} else if (layoutName.equals("bg")) {
					Object2D bg = super.Create(layout);
					bg.setInAnimation(Object2D.InAnimation.FadeIn);
					bg.setOutAnimation(Object2D.OutAnimation.FadeOut);
					d = bg;
				} else {
					String objType = layout.getObjType();
					if (objType.equals("star")) {
						d = new Star(layout);
					} else if (objType.equals("line")) {
						Object2DGroup lines = new Object2DGroup(true);
						// One line layout yields a group of 20 separate Line objects built from
						// the same layout.
						for (int i = 0; i < 20; i++) {
							lines.Add(new Line(layout));
						}
						d = lines;
					} else if(layout.getPartName().equals("menu/mypage/btn_banner_effect.png")) {
						d = parent.Create(layout);
						// The banner effect image is drawn with additive blending at 0.8 alpha.
						d.SetRenderModeAdditional(true);
						d.SetColorAlpha(0.8f);
					} else {
						d = parent.Create(layout);
					}
				}
				return d;
			}
		};
	}

	@Override
	protected boolean OnBackKey() {
		// True reports the key as handled; on my page the dialog buttons decide what happens next.
		boolean result = true;
		String sceneName = getSceneManager().GetScene().getName();
		//マイページではトップページに戻るか確認する
		if(sceneName.equals("mypage")) {
			AlertDialog.Builder ad = new AlertDialog.Builder(
					App.GetActivity()).setTitle("確認").setMessage(
							"トップページに戻りますか?")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									MainActivity activity = ((MainActivity) App.GetActivity());
									activity.ShowWebView(false);
									activity.ShowEditText(false);
									// OK hides the overlay web view and text field, then moves to
									// the topPage state; Cancel does nothing.
									App.SetState("topPage");
								}
							}).setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
			UIManager.ShowDialog(ad);
		}
		else {
			result = super.OnBackKey();
		}
		return result;
	}


	@Override
	protected boolean OnMenuKey() {
		//WebViewやEditTextが表示されていたとしても非表示にする
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				MainActivity activity = ((MainActivity) App.GetActivity());
				activity.ShowWebView(false);
				activity.ShowEditText(false);
			}
		});

		//設定画面へ
		App.SetState("menu", "p12_option", null);
		// Always reports the key as handled after switching to the menu page's option scene,
		// whatever scene is current.
		return true;
	}
}
