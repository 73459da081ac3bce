/*
 * A menu page for evolving a card that keeps the base card, the evolution targets, the material
 * cards, the cost and the result as it gets them from the game API. setBaseCard records the base
 * card id in the user status and on the server, then fetches the evolution conditions on a GameApi
 * task, fills up to ten target and material slots and switches to the evolution scene. Update
 * loads the last saved base card when none is set outside the tutorial, or sends the user to the
 * base card list. isCardEvolutionEnable combines the material, rank and money checks;
 * CardEvolution sends the materials, keeps the old base card, refreshes the header and base card,
 * and then runs the caller's action.
 */
package jp.ralvavex.puzzdex.page;

import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.Line;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.common.Star;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardEvolutionConditions;
import jp.ralvavex.puzzdex.model.CardEvolutionPatternInfo;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.cardscene.ScrollCard;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;

public class CardEvolution extends Menu {
	private static final String INITIAL_SCENE = "p3-5_Cardevolution";

	public CardEvolution(String sceneName) {
		super("cardevolution", sceneName == null ? INITIAL_SCENE : sceneName);

	}

	@Override
	protected Scene CreateScene(String newSceneName) {
		// The fully qualified name picks the scene class of the same simple name instead of this
		// menu class.
		if (newSceneName.equals("p3-5_Cardevolution")) {
			return new jp.ralvavex.puzzdex.page.cardscene.CardEvolution(
					newSceneName, sceneManager, this);
		}
		return super.CreateScene(newSceneName);
	}

	@Override
	protected void CreateObject()
	{
		super.CreateObject();
	}

	@Override
	public void InitializeGL(GLRenderer renderer) {
		super.InitializeGL(renderer);

		ScrollCard.refreshScrollCard();
	}

	public void InitializeData() {
		super.InitializeData();

		// Only the material slots are reset here; the evolution targets keep their values until
		// clearMaterialCards runs.
		materialCards = new CardInfo[10];
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ObjectFactory objFactory = new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = this.context;
				Object2D obj;
				String layoutName = layout.getLayoutName();

				if (layoutName.equals("scroll")) {
					String pageName = layout.getPageName();
					// Scroll lists sort with type 1 except on the base card list page, which uses
					// 0.
					int sortType = 1;

					if (pageName.equals("p3-5-2_baseCardlist")) {
						sortType = 0;
					}
					scrollCard = new ScrollCard(layout, this, sceneManager,
							sortType);
					obj = scrollCard;
				} else if (layoutName.startsWith("victim")) {
					obj = new Static2DObject(layout, true);
				} else if (layoutName.startsWith("food")) {
					obj = new Static2DObject(layout, true);
				} else if (layoutName.equals("text_before_attack")
						|| layoutName.equals("text_after_attack")) {
					obj = Number.CreateBySystemFont(5, 0, layout,
							GameConst.TextColorWhite);
				} else if (layoutName.equals("text_before_hp")
						|| layoutName.equals("text_after_hp")) {
					obj = Number.CreateBySystemFont(5, 0, layout,
							GameConst.TextColorWhite);
				} else if (layoutName.equals("text_before_cost")
						|| layoutName.equals("text_after_cost")) {
					obj = Number.CreateBySystemFont(3, 0, layout,
							GameConst.TextColorWhite);
				} else {
					String objType = layout.getObjType();
					if (objType.equals("star")) {

						obj = new Star(layout);
					}
					else if (objType.equals("line")) {
						// A "line" layout becomes a group of ten Line objects that share the same
						// layout.
						Object2DGroup group = new Object2DGroup(true);
						obj = group;
						for (int j = 0; j < 10; j++) {
							group.Add(new Line(layout));
						}
					}
					// 親ファクトリを呼び出す
					else {
						obj = parent.Create(layout);
					}
				}
				return obj;
			}
		};
		return objFactory;
	}

	private CardInfo baseCard;

	/**
	 * 進化前のベースカード
	 */
	private CardInfo beforeData;

	/**
	 * 進化素材
	 */
	private CardInfo[] materialCards = new CardInfo[10];

	/**
	 * 進化後のカード
	 */
	private CardInfo[] evolutionPattern = new CardInfo[10];

	/**
	 * 進化コスト
	 */
	private int cardEvolutionCost = 0;

	/**
	 * 進化結果情報
	 */
	private CardInfo evolutionResult;

	/**
	 * スクロールカード
	 */
	private ScrollCard scrollCard;

	private boolean baseCardLoading = false;

	/**
	 * ベースカードを設定する
	 * 
	 * @param baseCard
	 *            ベースカード
	 */
	public void setBaseCard(final CardInfo baseCard) {

		this.baseCard = baseCard;

		// Saving the id in the user status lets Update reload this card later when baseCard is
		// null.
		User.GetCurrentUser().getUserStatus()
				.setLastBaseCardId(baseCard.getCardId());

		GameApi.Offer(new GameApi.Task() {

			@Override
			public void Exec(GameApi api) throws ApiException {

				api.SaveBaseCard(baseCard.getCardId());

				// The arrays are built locally and then handed over through the setters, so the
				// fields are replaced whole and not filled in place.
				CardInfo[] evolutionPattern = new CardInfo[10];
				CardInfo[] materialCardInfo = new CardInfo[10];

				CardEvolutionConditions conditions = api
						.GetEvolutionConditions(getBaseCard().getCardId());

				// Pattern i fills slot i of both arrays, so each target and its material share an
				// index.
				int index = 0;
				for (CardEvolutionPatternInfo pattern : conditions
						.getCardEvolutionPatternInfo()) {
					evolutionPattern[index] = pattern.getEvolutionCardMaster();
					materialCardInfo[index] = pattern.getMaterialInfo();
					index++;
				}

				setEvolutionPattern(evolutionPattern);
				setMaterialCards(materialCardInfo);
				setCardEvolutionCost(conditions.getCost());

				setEvolutionResult(conditions
						.getCardEvolutionResultInfo());

				// The scene changes only after all conditions are stored, so the new scene reads
				// the fresh values.
				ChangeScene("p3-5_Cardevolution");
			}
		}.setOnException(new Action.A1<Throwable>() {

			@Override
			public void Exec(Throwable bias) {
				// Failures of the task are passed to App.Exception.
				App.Exception(bias);
			}
		}));
	}

	/**
	 * ベースカードを取得する
	 * 
	 * @return ベースカード
	 */
	public CardInfo getBaseCard() {
		return baseCard;
	}

	/**
	 * 進化素材カードを設定する
	 * 
	 * @param materialCards
	 *            進化素材カード一覧
	 */
	public void setMaterialCards(CardInfo[] materialCards) {
		this.materialCards = materialCards;
	}

	/**
	 * 進化素材カードを取得する
	 * 
	 * @return materialCards 進化素材カード一覧
	 */
	public CardInfo[] getMaterialCards() {
		return materialCards;
	}

	/**
	 * 進化後カードを設定する
	 * 
	 * @param evolutionPattern
	 *            進化後カード
	 */
	public void setEvolutionPattern(CardInfo[] evolutionPattern) {
		this.evolutionPattern = evolutionPattern;
	}

	/**
	 * 進化後カードを取得する
	 * 
	 * @return 進化後カード
	 */
	public CardInfo[] getEvolutionPattern() {
		return evolutionPattern;
	}

	/**
	 * 進化コストを設定する
	 * 
	 * @param cardEvolutionCost
	 *            進化コスト
	 */
	public void setCardEvolutionCost(int cardEvolutionCost) {
		this.cardEvolutionCost = cardEvolutionCost;
	}

	/**
	 * 進化コストを取得する
	 * 
	 * @return 進化コスト
	 */
	public int getCardEvolutionCost() {
		return cardEvolutionCost;
	}

	/**
	 * 進化結果を設定する
	 * 
	 * @param evolutionResult
	 */
	public void setEvolutionResult(CardInfo evolutionResult) {
		this.evolutionResult = evolutionResult;
	}

	/**
	 * 進化結果を取得する
	 * 
	 * @return 進化結果
	 */
	public CardInfo getEvolutionResult() {
		return evolutionResult;
	}

	/**
	 * カード進化実行可否
	 * 
	 * @return カード進化実行可否
	 */
	public boolean isCardEvolutionEnable() {
		User user = User.GetCurrentUser();

		// The base card must be at its maximum rank (getMaxRank at most getRank), and the cost
		// must not exceed the money points; for example a cost of 5000 against 4999 points gives
		// false.
		return baseCard != null && isMaterialFulfilled()
				&& baseCard.getCardMaster().getMaxRank() <= baseCard.getRank()
				&& cardEvolutionCost <= user.getUserStatus().getMoneyPoint();
	}

	/**
	 * 必要素材充足有無
	 * 
	 * @return 必要素材充足有無
	 */
	private boolean isMaterialFulfilled() {
		boolean isOK = false;

		// Each non-empty target adds its card master id to reqs, and each material clears the
		// first matching id it finds. For example, targets 101 and 102 with materials 102 and 101
		// clear both and give true, while materials 101 and 101 leave 102 and give false.
		int length = evolutionPattern.length;
		int[] reqs = new int[length];
		int count = 0;

		for (CardInfo pattern : evolutionPattern) {
			if (pattern != null && pattern.getCardMasterId() != 0) {
				reqs[count++] = pattern.getCardMasterId();
			}
		}

		for (CardInfo material : materialCards) {

			if (material != null) {
				for (int i = 0; i < count; i++) {
					if (reqs[i] == material.getCardMasterId()) {
						reqs[i] = 0;
						break;
					}
				}
			}
		}

		// The whole array is scanned, and any slot never filled stays 0.
		for (int i = 0; i < length; i++) {
			if (reqs[i] != 0) {
				return isOK;
			}
		}

		isOK = true;

		return isOK;
	}

	/**
	 * 進化実行
	 * 
	 * @param action
	 */
	public void CardEvolution(final Action.A0 action) {
		// Only the base card and the materials are checked here; rank and money are covered by
		// isCardEvolutionEnable.
		if (baseCard != null && isMaterialFulfilled()) {

			GameApi.Offer(new GameApi.Task() {

				@Override
				public void Exec(GameApi api) throws ApiException {
					List<Long> cardIds = new ArrayList<Long>();
					for (int i = 0; i < materialCards.length; i++) {
						if (materialCards[i] != null) {
							cardIds.add(materialCards[i].getCardId());
						}
					}

					// beforeData keeps the card object from before the evolution, and baseCard is
					// then replaced by a fresh copy from the server.
					beforeData = baseCard;
					api.EvolutionCard(baseCard.getCardId(),
							cardIds.toArray(new Long[cardIds.size()]));

					MypageHeader.UpdateUser();

					baseCard = api.GetCard(baseCard.getCardId());

					action.Exec();
				}
			});
		}
	}

	/**
	 * 初期化
	 */
	public void clear() {

		clearMaterialCards();

		// The scene manager is reset with null after the slots are emptied.
		sceneManager.Init(null);
	}

	/**
	 * 進化素材初期化
	 */
	public void clearMaterialCards() {
		// Both arrays go back to ten empty slots.
		materialCards = new CardInfo[10];
		evolutionPattern = new CardInfo[10];
	}

	public void Update() {

		if (baseCard == null && !baseCardLoading
				&& !User.GetCurrentUser().isTutorial()) {
			// The flag is set before the request so that the following frames do not queue another
			// load.
			baseCardLoading = true;
			final long cardId = User.GetCurrentUser().getUserStatus()
					.getLastBaseCardId();
			// With no saved id (0 or less), the page goes to the base card list and skips
			// super.Update for this frame.
			if (cardId > 0) {
				GameApi.Offer(new GameApi.Task() {
					public void Exec(GameApi api) throws ApiException {
						setBaseCard(api.GetCard(cardId));
					}
				});
			} else {
				ChangeScene("p3-5-2_baseCardlist");
				return;
			}
		}
		super.Update();
	}

	public CardInfo getBeforeData() {
		return beforeData;
	}
}
