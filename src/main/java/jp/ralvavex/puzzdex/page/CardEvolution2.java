/*
 * Runs the card evolution menu. It picks a base card, asks the server for that card's evolution
 * conditions, and keeps the target cards, materials, cost and result in fields that the scenes
 * read. setBaseCard does its work inside a queued GameApi task: it fills those fields, then
 * changes the scene. Update restores the last saved base card when none is set, or opens the base
 * card list when there is no saved card. CardEvolution sends the materials to the server, then
 * calls setBaseCard again so the fields hold the evolved card's new conditions. beforeData and
 * beforeMaterial keep the earlier state so scenes can compare before and after.
 */
package jp.ralvavex.puzzdex.page;

import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.common.LightLineEffect;
import jp.ralvavex.puzzdex.common.Line;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.common.Star;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardEvolutionConditions;
import jp.ralvavex.puzzdex.model.CardEvolutionPatternInfo;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.cardscene.CardDetail;
import jp.ralvavex.puzzdex.page.cardscene.CardEvolutionAnimationNew;
import jp.ralvavex.puzzdex.page.cardscene.CardEvolutionScene2;
import jp.ralvavex.puzzdex.page.cardscene.ScrollCard;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;

public class CardEvolution2 extends Menu {

	/**
	 * This scene is used when no page name is given; CreateScene also maps "p3-5_Cardevolution" to
	 * it.
	 */
	private static final String INITIAL_SCENE = "p3-5_Cardevolution2";

	/**
	 * 素材にするカード
	 */
	private CardInfo[] materialCards = new CardInfo[10];

	/**
	 * 進化先素材
	 */
	private CardInfo[] evolutionPattern = new CardInfo[10];

	/**
	 * 進化コスト
	 */
	private int cardEvolutionCost = 0;

	/**
	 * ベースカード呼び戻し中か？
	 */
	private boolean baseCardLoading = false;

	/**
	 * ベースカード
	 */
	private CardInfo baseCard;

	/**
	 * 進化前のカード
	 */
	private CardInfo beforeData;

	/**
	 * 変更前の素材カード
	 */
	private  CardInfo[] beforeMaterial;

	/**
	 * カードリスト
	 */
	private ScrollCard scrollCard;

	/**
	 * 進化結果
	 */
	private CardInfo evolutionResult;

	/**
	 * Filled by the factory when the "particle_anim_evolution" layout is met, and null until then;
	 * no object is drawn for this layout.
	 */
	private LayoutManager.Layout layoutParticle;

	public CardEvolution2(String pageName) {
		super("cardevolution", pageName != null ? pageName : INITIAL_SCENE);
	}

	@Override
	protected Scene CreateScene(final String newSceneName) {
		// setBaseCard changes to "p3-5_Cardevolution" on success, so the redirect here makes both
		// names open the same CardEvolutionScene2.
		String sceneName = newSceneName.equals("p3-5_Cardevolution") ? INITIAL_SCENE : newSceneName;

		Scene scene = null;
		if(sceneName.equals(INITIAL_SCENE))
			scene = new CardEvolutionScene2(sceneName, sceneManager, this);
		else if (sceneName.equals("p3-5-1")){
			scene = new CardEvolutionAnimationNew(this);
		}
		else if (sceneName.equals("tutorial")) {
			// The tutorial plays the same evolution animation but is given a path back to the
			// Tutorial page.
			PagePath retPath = new PagePath("Tutorial", "tutorialScene_set", null);
			scene = new CardEvolutionAnimationNew(this, retPath);
		} else
			scene = super.CreateScene(sceneName);

		return scene;
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();
	}

	@Override
	public void InitializeGL(GLRenderer renderer) {
		super.InitializeGL(renderer);
		ScrollCard.refreshScrollCard();
	}

	@Override
	public void InitializeData() {
		super.InitializeData();
		// Only the materials are reset here; evolutionPattern, cost and result keep their values.
		materialCards = new CardInfo[10];
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();

		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// The parent factory is given this context before any layout falls through to
				// parent.Create.
				parent.context = context;
				String layoutName = layout.getLayoutName();
				if (layoutName.equals("scroll")) {
					// Cards are sorted with type 0 only on the base card list page and with type 1
					// everywhere else.
					int sortType = !layout.getPageName().equals("p3-5-2_baseCardlist") ? 1 : 0;
					scrollCard = new ScrollCard(layout, this, sceneManager, sortType);
					return scrollCard;
				} else if (layoutName.startsWith("victim")) {
					return new Static2DObject(layout, true);
				} else if (layoutName.startsWith("food")) {
					return new Static2DObject(layout, true);
				} else if (layoutName.equals("p3-3-1_Carddetails")) {
					return new CardDetail(layout, this);
				} else if (layoutName.equals("particle_anim_evolution")) {
					layoutParticle = layout;
					return null;
				} else if (layoutName.equals("circle_evolution")) {
					Static2DObject obj = new Static2DObject(layout);
					// The circle and shine effects use additive blending and start inactive.
					obj.SetRenderModeAdditional(true);
					obj.SetActive(false);
					return obj;
				} else if (layoutName.equals("light_line_evolution")) {
					return new LightLineEffect(layout);
				} else if (layoutName.equals("lvupshine_evolution")) {
					Static2DObject obj = new Static2DObject(layout);
					obj.SetRenderModeAdditional(true);
					obj.SetActive(false);
					return obj;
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

	public void setBaseCard(final CardInfo base) {
		// The last base card id is stored locally at once, before the queued task saves it to the
		// server.
		User.GetCurrentUser().getUserStatus().setLastBaseCardId(
				base.getCardId());
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(final GameApi gameApi) throws ApiException {
				gameApi.SaveBaseCard(base.getCardId());

				// Each pattern fills one slot, so there is room for 10 patterns; slots past the
				// pattern count stay null.
				final CardInfo [] evolutionPattern = new CardInfo [10];
				final CardInfo [] materialCardInfo = new CardInfo [10];

				CardEvolutionConditions conditions;
				try {
					conditions = gameApi.GetEvolutionConditions(base.getCardId());
				} catch (ApiException e) {
					// 進化条件が取得できない場合は進化情報なしで表示する
					setEvolutionPattern(evolutionPattern);
					setMaterialCards(materialCardInfo);
					setCardEvolutionCost(0);
					setEvolutionResult(null);
					ChangeScene(INITIAL_SCENE);
					// Pattern, materials, cost and result are cleared here, and the base card
					// switches.
					beforeData = baseCard;
					baseCard = base;
					return;
				}

				int i = 0;
				for (CardEvolutionPatternInfo pattern : conditions.getCardEvolutionPatternInfo()) {
					evolutionPattern[i] = pattern.getEvolutionCardMaster();
					materialCardInfo[i] = pattern.getMaterialInfo();
					i++;
				}
				// setMaterialCards also moves the current materials into beforeMaterial.
				setEvolutionPattern(evolutionPattern);
				setMaterialCards(materialCardInfo);
				setCardEvolutionCost(conditions.getCost());
				setEvolutionResult(conditions.getCardEvolutionResultInfo());

				// When CardEvolution calls this method, baseCard still holds the card from before
				// evolution, so beforeData ends up as that card.
				beforeData = baseCard;
				baseCard = base;

				ChangeScene("p3-5_Cardevolution");
			}
		}.setOnException(new Action.A1<Throwable>() {
			public void Exec(Throwable e) {
				// Failures other than the conditions request, which is caught above, go to
				// App.Exception.
				App.Exception(e);
			}
		}));
	}

	public CardInfo getBaseCard() {
		return baseCard;
	}

	public void setMaterialCards(CardInfo[] materialCards) {
		// Only the array reference is kept, so beforeMaterial holds the previous array object
		// itself.
		beforeMaterial = this.materialCards;
		this.materialCards = materialCards;
	}

	public CardInfo[] getMaterialCards() {
		return materialCards;
	}

	public  void setEvolutionPattern(CardInfo[] evolutionPattern){
		this.evolutionPattern = evolutionPattern;
	}

	public CardInfo[] getEvolutionPattern () {
		return evolutionPattern;
	}

	public void setCardEvolutionCost (int cardEvolutionCost) {
		this.cardEvolutionCost = cardEvolutionCost;
	}

	public int getCardEvolutionCost () {
		return cardEvolutionCost;
	}

	public void setEvolutionResult (CardInfo evolutionResult) {
		this.evolutionResult = evolutionResult;
	}

	public CardInfo getEvolutionResult () {
		return evolutionResult;
	}

	/**
	 * カード進化が可能かチェック
	 */
	public boolean isCardEvolutionEnable() {
		User user = User.GetCurrentUser();
		// Evolution needs four things: a base card, materials that cover every target, a rank that
		// has reached the master's maximum rank, and enough money to pay the cost.
		return baseCard != null && isMaterialFulfilled() && baseCard.getCardMaster().getMaxRank() <= baseCard.getRank() && cardEvolutionCost <= user.getUserStatus().getMoneyPoint();
	}

	/**
	 * Packs the nonzero master ids of the targets at the front of patternId. Each material then
	 * clears the first remaining id that matches it, so a duplicated target needs as many matching
	 * materials. For example, targets [5,5,7] with materials [5,7] leave [0,5,0], which gives
	 * false. With no targets, every entry is 0 and the result is true.
	 */
	private boolean isMaterialFulfilled() {
		int i = 0;
		int[] patternId = new int[evolutionPattern.length];
		for (CardInfo id : evolutionPattern) {
			if (id != null && id.getCardMasterId() != 0) {
				patternId[i] = id.getCardMasterId();
				i++;
			}
		}

		for (CardInfo materialCard : materialCards) {
			if (materialCard != null) {
				for (int j = 0; j < i; j++) {
					if (patternId[j] == materialCard.getCardMasterId()) {
						patternId[j] = 0;
						break;
					}
				}
			}
		}

		// Unused trailing slots were never written, so they are 0 and do not block the result.
		for (int compare : patternId) {
			if (compare != 0)
				return false;
		}
		return true;
	}

	public void CardEvolution(final Action.A0 action) {
		// Only the base card and the materials are checked here; rank and money are checked only
		// by isCardEvolutionEnable.
		if (baseCard == null || !isMaterialFulfilled())
			return;

		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi gameApi) throws ApiException {
				// Card ids are collected in slot order, and empty slots are skipped.
				List<Long> cardIds = new ArrayList<Long>();
				for (int i = 0; i < materialCards.length; i++) {
					if (materialCards[i] != null) {
						cardIds.add(materialCards[i].getCardId());
					}
				}

				// beforeData is set before the server call, so it holds the card as it was before
				// evolution.
				beforeData = baseCard;
				gameApi.EvolutionCard(baseCard.getCardId(), cardIds.toArray(new Long[cardIds.size()]));
				MypageHeader.UpdateUser();
				// The callback runs before the evolved card is fetched again; setBaseCard then
				// queues another task that loads the new conditions and changes the scene.
				action.Exec();
				setBaseCard(gameApi.GetCard(baseCard.getCardId()));
			}
		});
	}

	public void clear() {
		clearMaterialCards();
		sceneManager.Init(null);
	}

	public void clearMaterialCards() {
		materialCards = new CardInfo[10];
		// Cost and result are not reset here.
		evolutionPattern = new CardInfo[10];
	}

	@Override
	public void Update() {
		// baseCardLoading is only ever set to true in this class, so the restore is tried at most
		// once per instance, and never during the tutorial.
		if (baseCard == null && !baseCardLoading && !User.GetCurrentUser().isTutorial()) {
			baseCardLoading = true;
			User.UpdateUser();
			final long cardId = User.GetCurrentUser().getUserStatus().getLastBaseCardId();
			// An id of zero or less means no base card was saved, so the user is sent to pick one.
			if (cardId <= 0) {
				ChangeScene("p3-5-2_baseCardlist");
				return;
			}

			GameApi.Offer(new GameApi.Task() {
				@Override
				public void Exec(GameApi gameApi) throws ApiException {
					// setBaseCard queues its own task from inside this one, to fetch the evolution
					// conditions.
					setBaseCard(gameApi.GetCard(cardId));
				}
			});
		}
		super.Update();
	}

	public CardInfo getBeforeData() {
		return beforeData;
	}

	public CardInfo[] getBeforeMaterial() {
		return beforeMaterial;
	}

	public void setBeforeMaterial(CardInfo[] beforeMaterial) {
		this.beforeMaterial = beforeMaterial;
	}

	public LayoutManager.Layout getLayoutParticle() {
		return layoutParticle;
	}

}
