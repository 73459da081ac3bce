/*
 * Drives the card training page: it picks the scenes and display objects for the page and holds
 * the state its scenes share. That state is the base card, up to ten material cards, the rank list
 * and exp table returned when a base card is saved, and the card as it was before the last
 * training. On first entry with no base card, Update loads the last used base card, or sends the
 * user to the base card list when none is stored. CardTraning sends the base and material card ids
 * to the server, reloads the base card through setBaseCard, then refreshes the header and runs the
 * caller's callback. Cost and exp previews are computed locally from the same state.
 */
package jp.ralvavex.puzzdex.page;

import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.common.Line;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.common.Star;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardExpUp;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardRank;
import jp.ralvavex.puzzdex.model.SaveBaseCardResponse;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.cardscene.CardDetail;
import jp.ralvavex.puzzdex.page.cardscene.CardTrainingAnimationNew;
import jp.ralvavex.puzzdex.page.cardscene.CardTraningScene2;
import jp.ralvavex.puzzdex.page.cardscene.ScrollCard;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;

public class CardTraning2 extends Menu {
	// 初期States
	private static final String INITIAL_SCENE = "p3-4_Cardtraning2";

	private CardInfo baseCard;

	// 強化素材のカードデータ
	private CardInfo materialCards[] = new CardInfo[10];

	private List<CardRank> cardRank;
	private List<CardExpUp> expTable;

	/**
	 * Set and read by other code through setGetExp and getGetExp; nothing in this class computes
	 * it.
	 */
	private int getExp;
	/**
	 * The base card as it was just before the last CardTraning call, kept after the base card is
	 * replaced by the trained one.
	 */
	private CardInfo beforeData;

	// 現在選択しているマテリアルポジション
	private int selectedMaterial;

	/**
	 * Set on the first Update that finds no base card, so the base card load is started only once.
	 */
	private boolean baseCardLoading = false;

	private ScrollCard scrollCard;

	private LayoutManager.Layout layoutParticle;

	public CardTraning2(final String sceneName) {
		super("cardtraning", sceneName == null ? INITIAL_SCENE : sceneName);
	}

	@Override
	protected Scene CreateScene(String newSceneName) {
		// The older scene name is redirected, so both names open the same training scene.
		if (newSceneName.equals("p3-4_Cardtraning")) newSceneName = "p3-4_Cardtraning2";
		if (newSceneName.equals("p3-4_Cardtraning2")) {
			return new CardTraningScene2(newSceneName, this);
		}
		if (newSceneName.equals("p3-4-2")) {
			return new CardTrainingAnimationNew(this);
		}
		return super.CreateScene(newSceneName);
	}

	@Override
	public void InitializeGL(GLRenderer r) {
		super.InitializeGL(r);
		ScrollCard.refreshScrollCard();
	}

	@Override
	public void InitializeData() {
		super.InitializeData();
		// Each fresh data load starts with all material slots empty.
		materialCards = new CardInfo[10];
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(final LayoutManager.Layout layout) {
				// Sharing this factory's context with the parent lets layouts that fall through to
				// parent.Create use the same context.
				parent.context = this.context;
				Object2D d = null;
				String layoutName = layout.getLayoutName();
				if (layoutName.equals("scroll")) {
					// ベースカード一覧のページだけ 0
					int sortType = !layout.getPageName().equals("p3-4-3_baseCardlist") ? 1 : 0;
					scrollCard = new ScrollCard(layout, this, sceneManager, sortType);
					d = scrollCard;
				} else if ((layoutName.startsWith("victim"))) {
					d = new Static2DObject(layout, true);
				} else if ((layoutName.startsWith("food"))) {
					d = new Static2DObject(layout, true);
				} else if ((layoutName.equals("p3-3-1_Carddetails"))) {
					d = new CardDetail(layout, this);
				} else if ((layoutName.equals("particle_anim_training"))) {
					// Only the layout is kept, for getLayoutParticle; no object is built, so null
					// is returned for this layout.
					layoutParticle = layout;					
				} else if ((layoutName.equals("circle_training"))) {
					// Drawn additively and inactive until a scene turns it on.
					Static2DObject r = new Static2DObject(layout);
					r.SetRenderModeAdditional(true);
					r.SetActive(false);
					d = r;
				} else if ((layoutName.equals("expbar_training"))) {
					d = new Meter(layout, null, 0.0f);
				} else {
					String objType = layout.getObjType();
					if (objType.equals("star")) {
						d = new Star(layout);
					} else if (objType.equals("line")) {
						// Ten Line objects are built from the same layout and returned as one
						// group.
						Object2DGroup lines = new Object2DGroup(true);
						for(int i = 0; i < 10; i++) {
							lines.Add(new Line(layout));
						}
						d = lines;
					} else {
						d = parent.Create(layout);
					}
				}
				return d;
			}
		};
	}

	public void setBaseCard(final CardInfo base) {
		// ラストにベースカードとして設定したカードのIDを保存
		User.GetCurrentUser().getUserStatus().setLastBaseCardId(base.getCardId());

		// Runs on the API queue; baseCard is assigned even when the save call fails, in which case
		// cardRank and expTable keep their previous values.
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi api) throws ApiException {
				try {
					SaveBaseCardResponse response = api.SaveBaseCard(base.getCardId());

					cardRank = response.getBaseCardRank();
					expTable = response.getExpTable();
				} catch (ApiException e) {
					App.Exception(e);
				}
				baseCard = base;

			}
		});
	}

	public CardInfo getBaseCard() {
		return baseCard;
	}

	public void clearMaterialCard() {
		materialCards = new CardInfo[10];
	}

	public void setMaterialCard(CardInfo[] materialCard) {
		// Non-null entries are packed from slot 0 in their order; slots past the copied count keep
		// their old contents.
		int i = 0;
		for (CardInfo info : materialCard) {
			if (info == null) continue;
			materialCards[i++] = info;
		}
	}

	public void setMaterialCard(CardInfo materialCard) {
		// Writes into the slot last chosen by setSelectedMaterial.
		materialCards[selectedMaterial] = materialCard;
	}

	public CardInfo[] getMaterialCards() {
		return materialCards;
	}

	public void setSelectedMaterial(int selectedMaterial) {
		// An empty slot redirects the selection to the first empty slot, so cards fill from the
		// front; with slots 0 and 1 filled, asking for slot 5 selects 2, while asking for slot 1
		// keeps 1.
		if (materialCards[selectedMaterial] == null) {
			for (int i = 0; i < materialCards.length; i++) {
				if (materialCards[i] == null) {
					this.selectedMaterial = i;
					return;
				}
			}
			return;
		}
		this.selectedMaterial = selectedMaterial;

	}

	public int getCardTraningCost() {
		return getCardTraningCost(this.materialCards);
	}

	public int getCardTraningCost(CardInfo[] materialCards) {
		int c = 0;
		for (CardInfo m : materialCards) {
			if (m != null) c++;
		}
		// Rank times 100 per filled slot: a rank 3 base with two materials costs 3 × 100 × 2 =
		// 600. baseCard must be set.
		return baseCard.getRank() * 100 * c;
	}

	public boolean isCardTraningEnable() {
		User user = User.GetCurrentUser();
		return (baseCard != null) && (materialCards[0] != null) && (getCardTraningCost() <= user.getUserStatus().getMoneyPoint());
	}

	public void CardTraning(final Action.A0 action) {
		if (isCardTraningEnable()) {
			GameApi.Offer(new GameApi.Task() {
				@Override
				public void Exec(GameApi api) throws ApiException {
					List<Long> cardIds = new ArrayList<Long>();
					for (int i = 0; i < materialCards.length; i++) {
						if (materialCards[i] != null) {
							cardIds.add(materialCards[i].getCardId());
						}
					}
					// Captured before the server call so getBeforeData still returns the
					// pre-training card after setBaseCard replaces it.
					beforeData = baseCard;
					try {
						api.TraningCard(baseCard.getCardId(), cardIds.toArray(new Long[cardIds.size()]));
						// Reloads the trained card and saves it again as the base card through
						// setBaseCard.
						setBaseCard(api.GetCard(baseCard.getCardId()));
					} catch (ApiException e) {
						App.Exception(e);
						return;
					}
					// The header refresh and the callback run only when the training calls
					// succeed.
					MypageHeader.UpdateUser();
					action.Exec();
				}
			});
		}
	}

	public boolean isBaseCard(CardInfo info) {
		// Cards are matched by id, not by object, so a freshly loaded copy of the base card still
		// counts.
		return (baseCard != null) && (baseCard.getCardId() == info.getCardId());
	}

	public boolean isMaterialCard(CardInfo info) {
		for (CardInfo i : materialCards) {
			if (i != null) {
				if (i.getCardId() == info.getCardId()) {
					return true;
				}
			}
		}
		return false;
	}

	public void clear() {
		clearMaterialCard();
		// Material slots are emptied before the scene manager is initialised again.
		sceneManager.Init(null);
	}

	@Override
	public void Update() {
		if (baseCard == null && ! baseCardLoading) {
			baseCardLoading = true;
			User.UpdateUser();
			final long cardId = User.GetCurrentUser().getUserStatus().getLastBaseCardId();
			// A stored id of zero or less means no base card was chosen yet, so the user goes to
			// the base card list instead.
			if (cardId <= 0) {
				this.ChangeScene("p3-4-3_baseCardlist");
				return;
			}
			GameApi.Offer(new GameApi.Task() {
				@Override
				public void Exec(GameApi api) throws ApiException {
					setBaseCard(api.GetCard(cardId));
				}
			});
		}
		super.Update();
	}

	public CardInfo getBeforeData() {
		return beforeData;
	}

	public List<CardRank> getCardRank() {
		return cardRank;
	}

	public void setCardRank(List<CardRank> cardRank) {
		this.cardRank = cardRank;
	}

	public List<CardExpUp> getExpTable() {
		return expTable;
	}

	public int getGetExp() {
		return getExp;
	}

	public void setGetExp(int getExp) {
		this.getExp = getExp;
	}

	public LayoutManager.Layout getLayoutParticle() {
		return layoutParticle;
	}

	private float elementRate(int e1, int e2) {
		// Same element gives 1.5 times the exp, any other pair 1.0.
		return (e1 == e2 ? 1.5f : 1.0f);
	}

	public float GetMaterialExp(CardInfo materialCard) {
		float mateBaseExp = materialCard.getCardMaster().getMaterialExpBase();
		float rate = materialCard.getCardMaster().getMaterialExpRate();
		float ExpUpRate = 1.0f;

		// If several entries match the material's master id, the last one wins; with no match the
		// rate stays 1.0.
		for(CardExpUp e : expTable)
		{
			if (materialCard.getCardMasterId() == e.getMaterialCardMasterId())
			{
				ExpUpRate = e.getRate();
			}
		}

		float eleRate = elementRate(materialCard.getElement(), baseCard.getElement());
		float mateNowExp = materialCard.getTotalExp();

		// Example: total exp 1000, rate 10, base 50, same element gives (1000 × 10 / 100 + 50) ×
		// 1.5 = 225, and a matching exp table rate of 2 doubles it to 450. expTable and baseCard
		// must already be loaded.
		float mexp =  (mateNowExp * rate / 100.0f + mateBaseExp) * eleRate;

		return (mexp * ExpUpRate);
	}

}
