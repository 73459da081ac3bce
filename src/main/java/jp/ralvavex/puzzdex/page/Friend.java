/*
 * Builds the friend page: it maps scene names to the friend list, waiting list, recommended list,
 * ID search form and ID search result scenes, and supplies display objects for the friend detail
 * title, friend info panel and card detail. Before each scene change it closes the card detail and
 * hides the friend submenu. searchId and currentFriend carry the chosen search id and friend
 * between scenes.
 */
package jp.ralvavex.puzzdex.page;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.FriendSubmenu;
import jp.ralvavex.puzzdex.model.FriendInfo;
import jp.ralvavex.puzzdex.page.cardscene.CardDetail;
import jp.ralvavex.puzzdex.page.friendscene.FriendListNew;
import jp.ralvavex.puzzdex.page.friendscene.RecommendedList;
import jp.ralvavex.puzzdex.page.friendscene.SearchForm;
import jp.ralvavex.puzzdex.page.friendscene.SearchList;
import jp.ralvavex.puzzdex.page.friendscene.WaitingListNew;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class Friend extends Menu {
	// 初期State名
	private static final String INITIAL_SCENE =  "p5_friendTop";
	/**
	 * A fixed (0, 114) vector shared by every user of this public constant.
	 */
	public static final Vector2 FRIEND_ITEM_DIFF = new ReadOnlyVector2(0f, 114f);

	/**
	 * 0 until a search id is set.
	 */
	private long searchId = 0;

	private FriendInfo currentFriend;

	public Friend(String sceneName) {
		super("friend", sceneName == null ? INITIAL_SCENE: sceneName);
	}

	@Override
	protected Scene CreateScene(String newSceneName) {
		if ((newSceneName.equals("p5_friend2"))) {
			return new FriendListNew(newSceneName, this);
		} else if ((newSceneName.equals("p5-2_waiting2"))) {
			return new WaitingListNew(newSceneName, this);
		} else if (newSceneName.equals("p5-3_search2")) {
			return new RecommendedList(newSceneName, this);
		} else if (newSceneName.equals("p5-3-3_idsearch2")) {
			return new SearchForm(newSceneName, sceneManager, this);
		} else if (newSceneName.equals("p5-3-4_idsearchresult2")) {
			return new SearchList(newSceneName, this);
		}
		return super.CreateScene(newSceneName);
	}


	@Override
	protected void CreateObject() {
		super.CreateObject();

	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(final LayoutManager.Layout layout) {
				// Passing the context on lets layouts that fall through to parent.Create use this
				// factory's context.
				parent.context = this.context;

				String layoutName = layout.getLayoutName();
				Object2D d;
				if ((layoutName.equals("title_friendinfo"))) {
					Text text = new Text("フレンド詳細", layout.getPos(), layout.getHeight(), GameConst.TextColorBlack, true);
					text.SetPriority(layout.getPri());
					d=text;
				} else if ((layoutName.equals("p5-1-1_friendinfo2"))) {
					// Fully qualified because the imported model FriendInfo holds the short name.
					d = new jp.ralvavex.puzzdex.page.friendscene.FriendInfo(layout, this, CreateDialogActionMap(layout, this));
				} else if ((layoutName.equals("p3-3-1_Carddetails"))) {
					d = new CardDetail(layout, this);
				} else  {
					d = parent.Create(layout);
				}
				return d;
			}

		};

	}

	@Override
	public void ChangeScene(String name, Object param) {
		// The card detail is closed and its main texture freed before leaving, whichever scene
		// comes next; a null or other stored object fails the instanceof check and is skipped.
		Object2D obj = this.getStoredObject("p3-3-1_Carddetails");
		if (obj instanceof CardDetail) {
			CardDetail card = (CardDetail) obj;
			card.Close();
			card.deleteMainTexture();
		}
		// The submenu is hidden on every scene change, then the base class performs the switch.
		FriendSubmenu.HideSubmenu();
		super.ChangeScene(name, param);
	}

	public void setSearchId(long searchId) {
		this.searchId = searchId;
	}

	public long getSearchId() {
		return searchId;
	}

	public void setCurrentFriend(FriendInfo currentFriend) {
		this.currentFriend = currentFriend;
	}

	public FriendInfo getCurrentFriend() {
		return currentFriend;
	}
}
