/*
 * A menu page for the card screens that maps three scene names to their "2" variants, builds the
 * card list and deck formation scenes itself, and supplies an object factory that turns scroll,
 * card book, sell and card detail layouts into their own objects while passing every other layout
 * to the parent factory. ChangeScene closes popups and frees the detail view's main texture before
 * applying the same name mapping, so scenes built directly and scenes reached by a change agree.
 * It also holds a sell list that other code sets and reads.
 */
package jp.ralvavex.puzzdex.page;

import java.util.List;

import jp.ralvavex.puzzdex.common.CardSubmenu;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.cardscene.CardDetail;
import jp.ralvavex.puzzdex.page.cardscene.CardList;
import jp.ralvavex.puzzdex.page.cardscene.CardSell;
import jp.ralvavex.puzzdex.page.cardscene.DeckFormation;
import jp.ralvavex.puzzdex.page.cardscene.ScrollCard;
import jp.ralvavex.puzzdex.page.cardscene.ScrollCardBook;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.Object2D;

public class Card extends Menu {

	/**
	 * Indexed by element number 0 to 5 and read by getElementName.
	 */
	public static String[] elementMap = new String[] { "無", "熱血", "冷静", "温和", "矜持", "純真" };

	private static final String INITIAL_SCENE = "p3_cardTop";

	public Card() {
		this(INITIAL_SCENE);
	}

	public Card(String sceneName) {
		super("card2", sceneName == null ? INITIAL_SCENE : sceneName);
	}

	@Override
	protected Scene CreateScene(String newSceneName) {

		// The renaming runs before the checks below, so a request for "p3-1_deckformation" arrives
		// at the DeckFormation branch as "p3-1_deckformation2".
		if (newSceneName.equals("p3-4_Cardtraning")) {
			newSceneName = "p3-4_Cardtraning2";
		}

		if (newSceneName.equals("p3-5_Cardevolution")) {
			newSceneName = "p3-5_Cardevolution2";
		}

		if (newSceneName.equals("p3-1_deckformation")) {
			newSceneName = "p3-1_deckformation2";
		}

		if (newSceneName.equals("p3_cardTop")) {
			return new CardList(newSceneName, sceneManager, this);
		}

		if (newSceneName.equals("p3-1_deckformation2")) {
			return new DeckFormation(newSceneName, this);
		}

		return super.CreateScene(newSceneName);
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		// The anonymous factory reuses the parent's action factory and falls back to the parent
		// for any layout it does not handle.
		ObjectFactory objFactory = new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// The context is copied to the parent before any branch so that the fallback
				// parent.Create works with this factory's context.
				parent.context = this.context;

				String layoutName = layout.getLayoutName();
				String pageName = layout.getPageName();
				Object2D obj;
				if (layoutName.equals("scroll")) {
					// The sort type depends on the page: "p3-2-3_Cardselllist" gives 1, "p3-2"
					// gives 3, and any other page gives 0.
					int sortType = 0;
					if (pageName.equals("p3-2-3_Cardselllist")) {
						sortType = 1;
					}
					if (pageName.equals("p3-2")) {
						sortType = 3;
					}
					// Only the scroll list created most recently stays in the field.
					scrollCard = new ScrollCard(layout, this, sceneManager,
							sortType);
					obj = scrollCard;
				} else if (layoutName.equals("scrollbook")) {
					obj = new ScrollCardBook(layout, this, sceneManager);
				} else if (layoutName.equals("sell")) {

					// The sell panel takes its priority from the layout and is shown as soon as it
					// is built.
					CardSell sell = new CardSell(sceneManager);
					obj = sell;
					sell.SetPriority(layout.getPri());
					sell.show();

				} else if (layoutName.equals("p3-3-1_Carddetails")) {
					obj = new CardDetail(layout, this);
				} else {
					obj = parent.Create(layout);
				}
				return obj;
			}

		};
		return objFactory;
	}

	@Override
	public void InitializeGL(GLRenderer renderer) {
		super.InitializeGL(renderer);

		ScrollCard.refreshScrollCard();
		ScrollCardBook.refreshScrollCard();
	}

	/**
	 * シーン変更 ポップアップは全て閉じる.
	 * 
	 * @param name
	 */
	public void ChangeScene(String name, Object param) {

		// ポップアップ全て閉じる
		CardSubmenu.HideSubmenu();

		// 詳細情報のメインテクスチャを開放
		Object2D obj = getStoredObject("p3-3-1_Carddetails");
		// The instanceof test also covers the case where nothing is stored under that name, since
		// a null reference fails it.
		if (obj instanceof CardDetail) {

			CardDetail card = (CardDetail) obj;
			card.Close();
			card.deleteMainTexture();
		}

		if (name.equals("p3-4_Cardtraning")) {
			name = "p3-4_Cardtraning2";
		}

		if (name.equals("p3-5_Cardevolution")) {
			name = "p3-5_Cardevolution2";
		}

		if (name.equals("p3-1_deckformation")) {
			name = "p3-1_deckformation2";
		}

		super.ChangeScene(name, param);
	}

	public static String getElementName(int element) {
		// Only the upper bound is checked, so 6 throws while 0 to 5 return the matching entry of
		// elementMap.
		if (element > 5) {
			throw new IllegalArgumentException("Unknown element:" + element);
		}

		return elementMap[element];
	}

	private ScrollCard scrollCard;

	/**
	 * 売却リスト
	 */
	private List<CardInfo> sellList;

	/**
	 * 売却リストを設定する
	 * 
	 * @param sellList
	 *            売却リスト
	 */
	public void setSellList(List<CardInfo> sellList) {
		this.sellList = sellList;
	}

	/**
	 * 売却リストを取得する
	 * 
	 * @return 売却リスト
	 */
	public List<CardInfo> getSellList() {
		return sellList;
	}
}
