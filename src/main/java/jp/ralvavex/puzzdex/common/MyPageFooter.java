/*
 * A bottom navigation bar built from layouts. The factory from getObjectFactory sorts "button_a*"
 * and "button_b*" children into two lists, which ShowMenu shows as alternatives. The same factory
 * builds the dimming background, the submenus, the news ticker and two web-view rule dialogs.
 * Update does its work only when the current page path changes. It then disables the tab buttons
 * during the tutorial, schedules the ticker text, highlights the tab whose prefix matches the
 * page, and refreshes the news badge counts.
 */
package jp.ralvavex.puzzdex.common;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.model.TickerInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserNews;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Ticker;

public class MyPageFooter extends Object2DGroup {
	/**
	 * Children created from layouts whose names start with "button_a"; they are active only while
	 * showB is false.
	 */
	private ArrayList<Object2D> groupA;
	/**
	 * Children from "button_b*" layouts; they are active only while showB is true.
	 */
	private ArrayList<Object2D> groupB;
	
	private static final String BTN_FOOTER_FRIEND = "btn_footer_friend";
	private static final String BTN_FOOTER_MYPAGE = "btn_footer_mypage";
	private static final String BTN_FOOTER_CARD = "btn_footer_card";
	private static final String BTN_FOOTER_GACHA = "btn_footer_gacha";
	private static final String BTN_FOOTER_QUEST = "btn_footer_quest";
	/** Base URL of the terms and rules pages, set by the system property puzzdex.web. */
	private static final String WEB_URL = System.getProperty("puzzdex.web", "http://app.example/");
	
	public MyPageFooter(LayoutManager.Layout layout, ObjectFactory objectFactory) {
		super(layout, objectFactory);
		// Starts with the A buttons shown and the B buttons hidden.
		ShowMenu(false);
		SetPriority(70);
		Object2D btnFooterFriend = App.GetState().getStoredObject(BTN_FOOTER_FRIEND);
		// The stored friend button is hidden; Update and footerEnable work with
		// "btn_footer_friend_new" as the friend tab.
		btnFooterFriend.SetActive(false);
	}

	public static void ShowFooter(boolean val) {
		Object2D.SetActive("footerMenu", val);
	}

	private boolean showB = true;
	@Override
	protected ObjectFactory getObjectFactory(ObjectFactory def) {
		groupA = new ArrayList<Object2D>();
		groupB = new ArrayList<Object2D>();
		// Falls back to a new factory when no default is given, so the actions below always have a
		// registry.
		final ObjectFactory factory = def!=null?def:new ObjectFactory(new ActionFactory());
		ActionFactory actionFactory = factory.getActionFactory();
		// These actions open the card and friend submenus when a button bound to these action
		// names is tapped.
		actionFactory.registerAction("show:p3_cardtop", new GuiAction() {
			@Override
			public Boolean Exec(Object2D btn, Vector2 pos) {
				CardSubmenu.ShowSubmenu();
				return true;
			}
		});
		actionFactory.registerAction("show:p5_friendTop", new GuiAction() {
			@Override
			public Boolean Exec(Object2D btn, Vector2 pos) {
				FriendSubmenu.ShowSubmenu();
				return true;
			}
		});
		// factoryRet is the outer factory; layouts not handled below are delegated to it.
		final ObjectFactory factoryRet = factory;
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// Copies this factory's context so objects created by the delegate see the same
				// context.
				factoryRet.context = context;
				String layoutName = layout.getLayoutName();
				Object2D ret = null;
				// Prefix match, so any layout named "button_a..." joins group A; these are built
				// by the base Create, not by factoryRet.
				if (layoutName.startsWith("button_a")) {
					ret = super.Create(layout);
					groupA.add(ret);
				} else if (layoutName.startsWith("button_b")) {
					ret = super.Create(layout);
					groupB.add(ret);
				} else if (layoutName.equals("darken")) {
					// Touching the dimmed area hides the stored "p6_footerSubmenu", asks the user
					// operations to cancel the next tap, and returns true to consume the touch.
					ret = new Background(layout) {
						@Override
						public boolean Touch(Vector2 pos) {
							final Object2D footerSubmenu = App.GetState()
									.getStoredObject("p6_footerSubmenu");
							footerSubmenu.SetActive(false);
							UserOperations userOperations = App.GetActivity()
									.getUserOperations();
							userOperations.cancelNextTap();
							return true;
						}
					};
				} else if (layoutName.equals("p6_footerSubmenu")) {
					ret = new FooterSubmenu(layout, this);
				} else if (layoutName.equals("p3_cardtop")) {
					ret = new CardSubmenu(layout, this);
				} else if (layoutName.equals("p5_friendTop")) {
					ret = new FriendSubmenu(layout, this);
				} else if (layoutName.equals("text_slide")) {
					ret = new Ticker("", layout, GameConst.TextColorWhite);
				} else if (layoutName.equals("p12-1_rule")) {
					// The page path is appended to WEB_URL, so changing that property moves both
					// rule dialogs.
					ret = new WebViewDialog(layout, context,
							CreateDialogActionMap(layout, context),
							WEB_URL + "Contents/eula.html");
				} else if (layoutName.equals("p12-2_gekota_rule")) {
					ret = new WebViewDialog(layout, context,
							CreateDialogActionMap(layout, context),
							WEB_URL + "Contents/gekorule.html");
				} else if(layoutName.equals("btn_footer_friend_new")){
					// moved off screen
					ret = factoryRet.Create(layout);
					// Shifted 5000 units left of its layout position; its stored entry is still
					// used for highlighting and enabling.
					Vector2 pos = new ReadOnlyVector2(ret.GetPos().getX()-5000,ret.GetPos().getY());
					ret.SetPos( pos );
				} else {
					ret = factoryRet.Create(layout);
				}
				return ret;
			}
		};
	}

	/**
	 * Returns to the A buttons and closes the footer submenu.
	 */
	public void Reset() {
		ShowMenu(false);
		FooterSubmenu.HideSubmenu();
	}

	/**
	 * The two groups are always in opposite states.
	 */
	private void ShowMenu(boolean showB) {
		this.showB = showB;
		for (Object2D obj : groupA)
			obj.SetActive(!this.showB);
		for (Object2D obj : groupB)
			obj.SetActive(this.showB);
	}

	/**
	 * Null before the first Update, which makes the first Update run the full refresh.
	 */
	private String prevPagePath;

	@Override
	public void Update() {
		super.Update();
		String currentPagePath = App.getCurrentPagePath();
		if (prevPagePath == null
				|| !prevPagePath.equals(currentPagePath)) {
			// This only disables the tab buttons; nothing in this method enables them again.
			if (User.GetCurrentUser().isTutorial())
				footerEnable(false);
			prevPagePath = currentPagePath;
			final Ticker slide = (Ticker) App.GetState().getStoredObject(
					"text_slide");
			if (slide != null) {
				// The text is fetched now but applied 2000 ms later on the update thread, through
				// the captured final locals.
				final String text = TickerInfo
						.getForPage(currentPagePath);
				App.updateThread.OfferDelayTask(2000L, new Action.A0() {
					@Override
					public void Exec() {
						slide.SetText(text);
					}
				});
			}
			
			// Clears every tab highlight before highlighting one. The prefixes cannot match the
			// same path, so at most one tab is highlighted; for example "gacha/top" lights only
			// the gacha tab.
			selected(App.GetState().getStoredObject(BTN_FOOTER_CARD), false);
			selected(App.GetState().getStoredObject("btn_footer_friend_new"), false);
			selected(App.GetState().getStoredObject(BTN_FOOTER_GACHA), false);
			selected(App.GetState().getStoredObject(BTN_FOOTER_MYPAGE), false);
			selected(App.GetState().getStoredObject(BTN_FOOTER_QUEST), false);
			
			if ( currentPagePath.startsWith("card/") ){
				selected(App.GetState().getStoredObject(BTN_FOOTER_CARD), true);
			}
			
			if ( currentPagePath.startsWith("gacha/") ){
				selected(App.GetState().getStoredObject(BTN_FOOTER_GACHA), true);
			}
			
			if ( currentPagePath.startsWith("friend/") ){
				selected(App.GetState().getStoredObject("btn_footer_friend_new"), true);
				
			}
			if ( currentPagePath.startsWith("menu/mypage") ){
				selected(App.GetState().getStoredObject(BTN_FOOTER_MYPAGE), true);
			}
			
			if ( currentPagePath.startsWith("quest/") ){
				selected(App.GetState().getStoredObject(BTN_FOOTER_QUEST), true);
			}

			// Missing news entries count as 0. The gacha badge sums two entries, so 2 friend-gacha
			// plus 3 ticket-gacha shows 5.
			HashMap<String, UserNews> userNewsMap = User.GetCurrentUser()
					.getUserNewsMap();
				UserNews userNews = userNewsMap.get("friendRequest");
				int count = userNews == null ? 0 : userNews.getCount();
				UserNews.setNews("new_friend_request", "bg_new_friend", count);
			
				userNews = userNewsMap.get("friend_gacha");
				UserNews userNews1 = userNewsMap.get("ticket_gacha");
				count = 0;
				if ( userNews!=null ){
					count += userNews.getCount();
				}
				if ( userNews1!=null ){
					count += userNews1.getCount();
				}
				UserNews.setNews("new_gacha",
						"bg_new_gacha", count);

				userNews = userNewsMap.get("present");
				count = userNews == null ? 0 : userNews.getCount();
				// Present counts above zero are shown as they are; zero or a negative count sets
				// the badge to 0.
				if (count > 0) {
					UserNews.setNews("new_myp", "bg_new_myp", count);
				} else {
					UserNews.setNews("new_myp", "bg_new_myp", 0);
				}
			
			}
	}
	
	/**
	 * A selected tab is tinted by halving its blue channel, and an unselected tab gets full white.
	 * A null button is ignored.
	 */
	protected void selected(Object2D btnFooter,boolean val){
		if( btnFooter != null ){
			float[] array;
			if(val){
				array = new float[]{1,1,0.5f,1};
			}else{
				array = new float[]{1,1,1,1};
			}
			btnFooter.SetColorRGBA(array);
		}
		
		
	}
	
	/**
	 * Each tab is looked up by its stored name and cast to IButton; tabs that are not stored are
	 * skipped.
	 */
	public void footerEnable(boolean b) {
		if(App.GetState().getStoredObject(BTN_FOOTER_CARD) != null){
			SetButtonEnable((IButton) App.GetState().getStoredObject(BTN_FOOTER_CARD),b);
		}
		if(App.GetState().getStoredObject("btn_footer_friend_new") != null){
			SetButtonEnable((IButton) App.GetState().getStoredObject("btn_footer_friend_new"),b);
		}
		if(App.GetState().getStoredObject(BTN_FOOTER_GACHA) != null){
			SetButtonEnable((IButton) App.GetState().getStoredObject(BTN_FOOTER_GACHA),b);
		}
		if(App.GetState().getStoredObject(BTN_FOOTER_MYPAGE) != null){
			SetButtonEnable((IButton) App.GetState().getStoredObject(BTN_FOOTER_MYPAGE),b);
		}
		if(App.GetState().getStoredObject(BTN_FOOTER_QUEST) != null){
			SetButtonEnable((IButton) App.GetState().getStoredObject(BTN_FOOTER_QUEST),b);
		}
	}
	
	private void SetButtonEnable(IButton button,boolean b) {
		if (button != null) {
			button.setEnabled(b);
		}
	}
}
