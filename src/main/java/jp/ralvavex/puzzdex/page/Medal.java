/*
 * Medal screen state that reuses Menu's scene building and adds a scrolling card list, a card
 * recycle panel and card detail windows through its own object factory. CreateScene saves each new
 * scene name in oldSceneName. ChangeScene reads that name to delete the list or recycle panel that
 * belongs to the scene being left, then hands off to Menu. The sell list is only held here for
 * other code to set and read.
 */
package jp.ralvavex.puzzdex.page;

import java.util.List;

import jp.ralvavex.puzzdex.common.CardSubmenu;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.cardscene.CardDetail;
import jp.ralvavex.puzzdex.page.cardscene.CardRycycle;
import jp.ralvavex.puzzdex.page.cardscene.ScrollCard;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.Object2D;

/**
 * Medal(メダル製造)画面
 */
public class Medal extends Menu {

	//初期のページ
	private static final String INITIAL_SCENE = "p30-recycle_medal_top";

	/**
	 * Held by reference only; this class itself only stores it and returns it through the
	 * accessors.
	 */
	private List<CardInfo> sellList; //売却リスト

	private ScrollCard scrollCard;  //カードリスト(スクロール)
	private CardRycycle cardSell;	//カード売却
	/**
	 * Starts empty, so the first ChangeScene matches neither cleanup branch.
	 */
	private String oldSceneName = ""; //カレントのシーンname

	/**
	 * コンストラクタ
	 * @param sceneName シーン名
	 */
	public Medal(String sceneName) {
		// A null scene name falls back to the recycle medal top scene.
		super("medal", sceneName == null ? INITIAL_SCENE : sceneName);
	}

	/**
	 * コンストラクタ
	 */
	public Medal() {
		this(INITIAL_SCENE);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Scene CreateScene(String newSceneName) {
		// Saved before building so that the next ChangeScene knows which scene's objects to
		// release; every branch of the chain returns Menu's scene for the name.
		oldSceneName = newSceneName;
		return	newSceneName.equals("p3_cardTop")				? super.CreateScene(newSceneName) :
				newSceneName.equals("p30_card_medal_list")		? super.CreateScene(newSceneName) :
				newSceneName.equals("p30_card_medal_confirm")	? super.CreateScene(newSceneName) :
				newSceneName.equals("p30-recycle_medal_exchangeable") ? super.CreateScene(newSceneName) :
							super.CreateScene(newSceneName);
	}


	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {

			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// Hands this factory's context to the parent before any delegation, so objects the
				// parent builds see the same context.
				parent.context = context;

				Object2D d;
				String layoutName = layout.getLayoutName();
				String pageName	  = layout.getPageName();

				if (layoutName.equals("scroll")) {
					int	s = 0;
					// The last ScrollCard argument is 1 on the medal list page and 0 on every
					// other page.
					if (pageName.equals("p30_card_medal_list")) s = 1;
					scrollCard = new ScrollCard(layout, this, Medal.this.sceneManager, s); //ScrollCard
					d = scrollCard;
				} else if (layoutName.equals("sell")) {
		    		cardSell = new CardRycycle(Medal.this.sceneManager); //CardRycycle
		    		cardSell.SetPriority(layout.getPri());
		    		cardSell.show();
		    		d = cardSell;
				} else if (layoutName.equals("p3-3-1_Carddetails")) {
		    		d = new CardDetail(layout, this); //CardDetail
				} else {
		    		d = parent.Create(layout);
				}
				return d;
			}
		};
	}


	@Override
	public void InitializeGL(GLRenderer renderer) {
		super.InitializeGL(renderer);
		// Runs the same static ScrollCard refresh that ChangeScene uses after deleting a list.
		ScrollCard.refreshScrollCard();
	}


	@Override
	public void ChangeScene(String name, Object param) {
		//Submenuクローズ
		CardSubmenu.HideSubmenu();

    	//詳細情報ウィンドウ非表示
		Object2D obj = getStoredObject("p3-3-1_Carddetails");
		// The stored detail window is closed and its main texture freed on every scene change,
		// whatever the destination.
		if (obj instanceof CardDetail) {
    		CardDetail card = (CardDetail)obj;
    		card.Close();
    		card.deleteMainTexture();
    	}

		//変更前のシーンが確認画面の場合はカード売却(CardRycycle)をdelete
		if (oldSceneName.equals("p30_card_medal_confirm")) {
			cardSell.delObj();
		}

		//変更前のシーンがカード一覧の場合はカードリスト(ScrollCard)をdelete
		if (oldSceneName.equals("p30_card_medal_list")) {
			// After the list is deleted, the shared ScrollCard state is refreshed before the next
			// scene can build a new list.
			scrollCard.delObj();
			ScrollCard.refreshScrollCard();
		}

		// Cleanup has to come before Menu changes the scene, while oldSceneName still names the
		// scene being left; the next CreateScene overwrites it.
		super.ChangeScene(name, param);
	}

	/**
	 * 売却リストをセット
	 * @param sellList 売却リスト
	 */
	public void setSellList(List<CardInfo> sellList) {
		this.sellList = sellList;
	}

	/**
	 * 売却リストを返す
	 * @return 売却リスト
	 */
	public List<CardInfo> getSellList() {
		return sellList;
	}

}
