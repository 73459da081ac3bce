/*
 * Runs the card training menu: one base card, up to 10 material slots, a cost based on rank and
 * material count, and the server request that trains the card. Update restores the last saved base
 * card, or opens the base card list when there is none. Materials are set either as a whole array,
 * packed from slot 0, or one at a time into the slot chosen by setSelectedMaterial. CardTraning
 * sends the materials, keeps the old base card in beforeData, fetches the trained card, refreshes
 * the header and then runs the caller's callback.
 */
package jp.ralvavex.puzzdex.page;

import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.Line;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.common.Star;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.cardscene.ScrollCard;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;

public class CardTraning extends Menu {

	private static final String INITIAL_SCENE = "p3-4_Cardtraning";

	/**
	 * ベースカード
	 */
	private CardInfo baseCard;

	/**
	 * 素材にするカード
	 */
	private CardInfo[] materialCards = new CardInfo[10];

	/**
	 * ベースカード呼び戻し中か？
	 */
	private boolean baseCardLoading = false;

	/**
	 * カードリスト
	 */
	private ScrollCard scrollCard;

	/**
	 * 強化前のカード
	 */
	private CardInfo beforeData;

	/**
	  * 選択された素材
	  */
	private int selectedMaterial;


	public CardTraning(String pageName) {
		super("cardtraning", pageName != null ? pageName : INITIAL_SCENE);
	}

	@Override
	protected Scene CreateScene(final String newSceneName) {
		Scene scene = null;
		// Only the initial scene is specific to this page; every other name is handled by Menu.
		if(newSceneName.equals(INITIAL_SCENE))
			scene = new jp.ralvavex.puzzdex.page.cardscene.CardTraning(newSceneName, this);
		else
			scene = super.CreateScene(newSceneName);
		return scene;
	}

	@Override
	public void InitializeGL(GLRenderer renderer) {
		super.InitializeGL(renderer);
		ScrollCard.refreshScrollCard();
	}

	@Override
	public void InitializeData() {
		super.InitializeData();
		materialCards = new CardInfo[10];
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();

		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = context;
				String layoutName = layout.getLayoutName();
				if (layoutName.equals("scroll")) {
					// Cards are sorted with type 0 only on the base card list page and with type 1
					// everywhere else.
					int sortType = !layout.getPageName().equals("p3-4-3_baseCardlist") ? 1 : 0;
					scrollCard = new ScrollCard(layout, this, sceneManager, sortType);
					return scrollCard;
				} else if (layoutName.startsWith("victim")) {
					return new Static2DObject(layout, true);
				} else if (layoutName.startsWith("food")) {
					return new Static2DObject(layout, true);
				} else if (layoutName.equals("text_before_attack") || layoutName.equals("text_after_attack")) {
					return jp.brilavia.opengl.object.Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if (layoutName.equals("text_before_hp") || layoutName.equals("text_after_hp")) {
					return jp.brilavia.opengl.object.Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if (layoutName.equals("text_before_cost") || layoutName.equals("text_after_cost")) {
					return jp.brilavia.opengl.object.Number.CreateBySystemFont(3, 0, layout, GameConst.TextColorWhite);
				} else {
					String objType = layout.getObjType();
					if (objType.equals("star")) {
						return new Star(layout);
					} else if (objType.equals("line")) {
						// A "line" layout becomes a group of 10 Line objects that all share the
						// same layout.
						Object2DGroup group = new Object2DGroup(true);
						for (int i = 0; i < 10; i++) {
							group.Add(new Line(layout));
						}
						return group;
					}
				}
				return parent.Create(layout);
			}
		};
	}

	public void setBaseCard(final CardInfo baseCard) {
		// The base card is set at once on the caller's thread; only the server save is queued.
		this.baseCard = baseCard;
		User.GetCurrentUser().getUserStatus().setLastBaseCardId(
				baseCard.getCardId());
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi gameApi) throws ApiException {
				gameApi.SaveBaseCard(baseCard.getCardId());
			}
		});
	}

	public CardInfo getBaseCard() {
		return baseCard;
	}

	/**
	 * 素材カードをクリアする
	 */
	public void clearMaterialCard() {
		materialCards = new CardInfo[10];
	}

	/**
	 * 素材カードを前から詰めてセットする
	 */
	public void setMaterialCard(CardInfo[] cookingSuppliesCards) {
		// Slots from 0 are overwritten, and slots past the count are cleared. For
		// example, [A,B,C] given [null,D] becomes [D,null,null]. More than 10 non-null cards would index
		// past the array.
		int i = 0;
		for (CardInfo card : cookingSuppliesCards) {
			if (card == null)
				continue;
			materialCards[i++] = card;
		}
		// Clears whatever the earlier contents left in the slots after the packed cards.
		while (i < materialCards.length)
			materialCards[i++] = null;
	}

	public void setMaterialCard(CardInfo cookingSuppliesCards) {
		// Writes into the slot last chosen by setSelectedMaterial, replacing any card already
		// there.
		materialCards[selectedMaterial] = cookingSuppliesCards;
	}

	public CardInfo[] getMaterialCards() {
		return materialCards;
	}

	public void setSelectedMaterial(int selectedMaterial) {
		// When the requested slot is empty, the first empty slot is chosen instead, so cards fill
		// from the front. For example, with [A,null,null] a request for slot 2 selects slot 1.
		// When the requested slot is full, it is selected so its card can be replaced.
		if (materialCards[selectedMaterial] == null) {
			for (int i = 0; i < materialCards.length; i++) {
				if (materialCards[i] == null) {
					this.selectedMaterial = i;
					return;
				}
			}
		} else
			this.selectedMaterial = selectedMaterial;
	}

	public int getCardTraningCost() {
		int count = 0;
		for (CardInfo card : materialCards) {
			if (card != null)
				count++;
		}

		// For example, a rank 4 base card with 3 materials costs 4*100*3 = 1200. The base card
		// must be set before this is called.
		return baseCard.getRank() * 100 * count;
	}

	/**
	 * カード強化が可能かチェック
	 */
	public boolean isCardTraningEnable() {
		User user = User.GetCurrentUser();
		// Slot 0 stands for "any material" because both setters fill from the front; the baseCard
		// check comes first, so the cost is only worked out once a base card exists.
		return baseCard != null && materialCards[0] != null && getCardTraningCost() <= user.getUserStatus().getMoneyPoint() ;
	}

	public void CardTraning(final Action.A0 action) {
		if (!isCardTraningEnable())
			return;

		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi gameApi) throws ApiException {
				List<Long> cardIds = new ArrayList<Long>();
				for (int i = 0; i < materialCards.length; i++) {
					if (materialCards[i] != null) {
						cardIds.add(materialCards[i].getCardId());
					}
				}

				// beforeData is set before the server call, so it holds the card's stats from
				// before training.
				beforeData = baseCard;

				gameApi.TraningCard(baseCard.getCardId(), cardIds.toArray(new Long[cardIds.size()]));

				// The trained card is fetched before the header refresh and the callback, so the
				// callback sees the new data.
				baseCard = gameApi.GetCard(baseCard.getCardId());
				MypageHeader.UpdateUser();
				action.Exec();
			}
		});
	}

	public boolean isBaseCard(CardInfo data) {
		// Cards are matched by card id, not by object identity.
		return baseCard != null && baseCard.getCardId() == data.getCardId();
	}

	public boolean isMaterialCard(CardInfo data) {
		for (CardInfo card : materialCards) {
			if (card != null && card.getCardId() == data.getCardId()) {
				return true;
			}
		}
		return false;
	}

	public void clear() {
		clearMaterialCard();
		sceneManager.Init(null);
	}

	@Override
	public void Update() {
		// baseCardLoading is only ever set to true in this class, so the restore is tried at most
		// once per instance.
		if (baseCard == null && !baseCardLoading) {
			baseCardLoading = true;
			final long cardId = User.GetCurrentUser().getUserStatus().getLastBaseCardId();
			if (cardId <= 0) {
				ChangeScene("p3-4-3_baseCardlist");
				return;
			}

			GameApi.Offer(new GameApi.Task() {
				@Override
				public void Exec(GameApi gameApi) throws ApiException {
					// The card is assigned directly instead of through setBaseCard, so the saved
					// id is not stored or sent again.
					baseCard = gameApi.GetCard(cardId);
				}
			});
		}
		super.Update();
	}

	public CardInfo getBeforeData() {
		return beforeData;
	}
}
