/*
 * Draws the my-page footer bar with five tab buttons, a news ticker and two swappable button
 * groups. Its object factory sorts layouts whose names start with "button_a" or "button_b" into
 * two lists, and ShowMenu shows one list while hiding the other. The factory also builds a
 * darkening background that closes the footer submenu, the footer and card submenus, and the
 * ticker. Update does its work only when App's current page path changes. It then re-enables or
 * disables the tabs for tutorial mode, sets the ticker text, highlights the tab whose path prefix
 * matches, and refreshes the friend and gacha "New!" badges.
 */
package jp.brilavia.toarupuz.common;

import java.util.ArrayList;
import java.util.HashMap;

import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Ticker;
import jp.brilavia.toarupuz.GameConst;
import jp.brilavia.toarupuz.model.TickerInfo;
import jp.brilavia.toarupuz.model.User;
import jp.brilavia.toarupuz.model.UserNews;

public class MyPageFooter extends Object2DGroup {

	/**
	 * Names under which the five tab buttons are fetched from the app State in the constructor.
	 */
	private static final String BTN_FOOTER_QUEST = "btn_footer_quest";
	private static final String BTN_FOOTER_CARD = "btn_footer_card";
	private static final String BTN_FOOTER_GACHA = "btn_footer_gacha";
	private static final String BTN_FOOTER_FRIEND = "btn_footer_friend";
	private static final String BTN_FOOTER_MYPAGE = "btn_footer_mypage";

	/**
	 * Filled by the object factory with objects whose layout names start with "button_a" or
	 * "button_b"; ShowMenu activates exactly one of these two lists.
	 */
	private ArrayList<Object2D> groupA;
	private ArrayList<Object2D> groupB;

	/**
	 * True means group B is active and group A is inactive.
	 */
	private boolean showB = true;

	/**
	 * コンストラクタ
	 * @param layout レイアウト
	 */
	public MyPageFooter(LayoutManager.Layout layout) {
		super(layout);

		// Starts with group A visible and group B hidden.
		ShowMenu(false);
		SetPriority(70);

		State state = App.GetState();

		// The tab buttons are looked up by name once super(layout) has returned; any name the
		// State lacks leaves that field null.
		btnFooterCard = state.getStoredObject(BTN_FOOTER_CARD);
		btnFooterFriend = state.getStoredObject(BTN_FOOTER_FRIEND);
		btnFooterGacha = state.getStoredObject(BTN_FOOTER_GACHA);
		btnFooterMypage = state.getStoredObject(BTN_FOOTER_MYPAGE);
		btnFooterQuest = state.getStoredObject(BTN_FOOTER_QUEST);
	}

	/**
	 * Static, so any code can hide or show the object named "footerMenu" without holding this
	 * footer.
	 */
	public static void ShowFooter(boolean val) {
		Object2D.SetActive("footerMenu", val);
	}

	/**
	 * オブジェクトファクトリを取得する
	 * @param def デフォルトの ObjectFactory
	 * @return ObjectFactory
	 */
	@Override
	protected ObjectFactory getObjectFactory(final ObjectFactory def) {

		// Both lists are replaced each time a factory is requested, so ShowMenu only toggles
		// objects made by the most recent factory.
		groupA = new ArrayList<>();
		groupB = new ArrayList<>();

		HashMap<String, GuiAction> actions = new HashMap<String, GuiAction>();
		// The layout action "show:p3_cardtop" opens the card submenu and reports the touch as
		// handled.
		actions.put("show:p3_cardtop", new GuiAction() {
			public Boolean Exec(Object2D obj, Vector2 touchPos) {
				CardSubmenu.ShowSubmenu();
				return true;
			}
		});
		ActionFactory actionFactory = new ActionFactory(actions);

		return new ObjectFactory(actionFactory) {
			public Object2D Create(LayoutManager.Layout layout) {
				Object2D ret = null;

				String name = layout.getLayoutName();
				// Prefix match, so a layout named "button_a1" goes to group A and "button_b2" to
				// group B.
				if (name.startsWith("button_a")) {
					ret = super.Create(layout);
					groupA.add(ret);
				} else if (name.startsWith("button_b")) {
					ret = super.Create(layout);
					groupB.add(ret);
				} else 	if (name.equals("darken")) {
					// Touching the dark overlay deactivates the stored "p6_footerSubmenu", calls
					// cancelNextTap, and returns true.
					ret = new Background(layout) {
						@Override
						public boolean Touch(Vector2 touchPos) {
							App.GetState().getStoredObject("p6_footerSubmenu").SetActive(false);
							UserOperations uo = App.GetActivity().getUserOperations();
							uo.cancelNextTap();
							return true;
						}
					};
				} else if (name.equals("p6_footerSubmenu")) {
					// Both submenus are given this factory, so layouts nested inside them are also
					// built by this name switch.
					ret = new FooterSubmenu(layout, this);
				} else if (name.equals("p3_cardtop")) {
					ret = new CardSubmenu(layout, this);
				} else if (name.equals("text_slide")) {
					// The ticker starts empty; Update fills in the text for each page.
					ret = new Ticker("", layout, GameConst.TextColorWhite);
				} else {
					// Any other name goes to the supplied default factory, which first receives
					// this factory's context; with no default factory the base ObjectFactory is
					// used.
					if (def != null) {
						def.context = this.context;
						ret = def.Create(layout);
					} else {
						ret = super.Create(layout);
					}
				}

				return ret;
			}
		};
	}

	/**
	 * リセット
	 */
	public void Reset() {
		// Returns the footer to group A with the footer submenu hidden.
		ShowMenu(false);
		FooterSubmenu.HideSubmenu();
	}

	/**
	 * メニュー表示・非表示
	 * @param show 表示・非表示フラグ
	 */
	private void ShowMenu(boolean show) {
		showB = show;
		for (Object2D obj : groupA) {
			obj.SetActive(!showB);
		}
		for (Object2D obj : groupB) {
			obj.SetActive(showB);
		}
	}

	/**
	 * Null until the first Update, so the first frame always runs the page-change refresh.
	 */
	private String prevPagePath;

	@Override
	public void Update() {
		super.Update();
		String curPagePath = App.getCurrentPagePath();
		// The comparison makes the refresh run once per page change instead of every frame.
		if (prevPagePath == null || !prevPagePath.equals(curPagePath)) {
			// ページが変わった。

			// チュートリアル中フッター無効
			footerEnable(!User.GetCurrentUser().isTutorial());

			// ページ変わったことを記録
			prevPagePath = curPagePath;

			// The ticker shows the text TickerInfo gives for the new path; this step is skipped
			// when no "text_slide" object is stored.
			Ticker slide = (Ticker)App.GetState().getStoredObject("text_slide");
			if (slide != null) {
				String text = TickerInfo.getForPage(curPagePath);
				slide.SetText(text);
			}

			// 一旦すべて消す
			selected(btnFooterCard, false);
			selected(btnFooterFriend, false);
			selected(btnFooterGacha, false);
			selected(btnFooterMypage, false);
			selected(btnFooterQuest, false);

			// 表示中のメニューを台座表示
			if (curPagePath.startsWith("card/")) {
				// The five prefixes do not overlap, so at most one tab is highlighted; for example
				// "gacha/top" highlights only the gacha tab.
				selected(btnFooterCard, true);
			}
			if (curPagePath.startsWith("gacha/")) {
				selected(btnFooterGacha, true);
			}
			if (curPagePath.startsWith("friend/")) {
				selected(btnFooterFriend, true);
			}
			if (curPagePath.startsWith("menu/mypage")) {
				selected(btnFooterMypage, true);
			}
			if (curPagePath.startsWith("quest/")) {
				selected(btnFooterQuest, true);
			}

			// フレンドのNew！テキスト表示
			HashMap<String, UserNews> userNews = User.GetCurrentUser().getUserNewsMap();
			// A missing friendRequest entry shows a count of 0.
			UserNews friendRequest = userNews.get("friendRequest");
			UserNews.setNews("new_friend_request", "bg_new_friend", (friendRequest != null) ? friendRequest.getCount(): 0);
			// ガチャのNew！テキスト表示
			UserNews friendGacha = userNews.get("friend_gacha");
			UserNews tcketGacha = userNews.get("ticket_gacha");
			// For example, 2 friend_gacha news plus 1 ticket_gacha news gives a gacha badge count
			// of 3.
			int cnt = 0;
			if (friendGacha != null) {
				cnt += friendGacha.getCount();
			}
			if (tcketGacha != null) {
				cnt += tcketGacha.getCount();
			}
			// friend_gacha and ticket_gacha both add to this count. A missing entry adds nothing.
			UserNews.setNews("new_gacha", "bg_new_gacha", cnt);
		}
	}

	/**
	 * ボタンの選択状態を反映
	 * @param btn ボタン
	 * @param selected 選択中かどうか
	 */
	protected void selected(Object2D btn, boolean selected) {
		// Null buttons are skipped. A selected button is tinted with blue at 0.5, which gives a
		// yellow tint; otherwise it is reset to untinted white.
		if (btn != null) {
			btn.SetColorRGBA(selected ? new float[] { 1f, 1f, 0.5f, 1f } : new float[] { 1f, 1f, 1f, 1f });
		}
	}

	/**
	 * Each of the five button fields must be non-null and implement IButton for the casts to
	 * succeed.
	 */
	public void footerEnable(boolean b) {
		((IButton)btnFooterCard).setEnabled(b);
		((IButton)btnFooterFriend).setEnabled(b);
		((IButton)btnFooterGacha).setEnabled(b);
		((IButton)btnFooterMypage).setEnabled(b);
		((IButton)btnFooterQuest).setEnabled(b);
	}

	// Footerメニュー
	private Object2D btnFooterCard;
	private Object2D btnFooterFriend;
	private Object2D btnFooterGacha;
	private Object2D btnFooterMypage;
	private Object2D btnFooterQuest;
}
