/*
 * Shows the card evolution screen: the base card's stats, the cards an evolution pattern calls
 * for, the matching material cards, the required money and an enter button. CreateObject builds
 * the layout objects only when the CardEvolution2 state has a base card. The object factory
 * records the thumbnail layouts and the material group. InitializeObject first waits for the
 * thumbnail textures to load, then fills the texts, greys the after-evolution panel when evolution
 * is blocked, and rebuilds the thumbnail group. Registered actions and thumbnails either send the
 * user to the base card list or run the evolution through the shared CardEvolution2 state.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.CardEvolution2;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

public class CardEvolutionScene2 extends Scene {

	/**
	 * The CardEvolution2 state this scene reads cards and costs from; it is set in CreateObject
	 * only when the current state is a CardEvolution2, and the other methods depend on that having
	 * happened.
	 */
	private CardEvolution2 evolution;

	/**
	 * Enter button captured by the object factory; it is created disabled and enabled in
	 * InitializeObject only when the state reports evolution as allowed.
	 */
	IButton evolutionButton;

	/**
	 * Texture set name under which every thumbnail of this scene is loaded and later deleted as
	 * one unit.
	 */
	public String textureName = "cardevolution_set";

	/**
	 * Texture-load guards for InitializeObject: loading is set when a load starts and loaded when
	 * its callback runs; neither is reset in this class.
	 */
	private boolean cardTextureLoaded = false;
	private boolean cardTextureLoading = false;

	public CardEvolutionScene2(String resource_path, SceneManager sceneManager,
			State state) {
		super(resource_path, state);
	}

	@Override
	protected void CreateObject() {
		State state = App.GetState();
		if (state instanceof CardEvolution2) {
			evolution = (CardEvolution2) state;

			// Objects are built only for a base card with a positive master id; otherwise the
			// scene stays empty.
			if (evolution.getBaseCard() != null
					&& evolution.getBaseCard().getCardMasterId() > 0) {
				// super.CreateObject builds objects through getObjectFactory, so group, the
				// layouts and evolutionButton are filled here. The hiding that follows keeps
				// price, money icon and both blocked messages off until InitializeObject chooses.
				super.CreateObject();
				// 必要通貨
				Object2D.SetActive("price", false);
				Object2D.SetActive("icon_money", false);
				// 進化不可
				Object2D.SetActive("noevo", false);
				Object2D.SetActive("not_max", false);
			}
		}
	}

	/**
	 * Container for the base and material thumbnails; the factory creates it for the
	 * material_group layout, and each full InitializeObject clears and refills it.
	 */
	private Object2DGroup group;

	/**
	 * Kept only for the position and size of thumbnails; the factory returns no object for these
	 * layouts.
	 */
	private LayoutManager.Layout baseImageLayout;
	private LayoutManager.Layout materialImageLayout;

	protected ObjectFactory getObjectFactory() {
		// Actions are registered on the parent factory's ActionFactory, which the returned factory
		// also receives, so layout buttons naming these keys resolve to them.
		final ObjectFactory parent = super.getObjectFactory();

		ActionFactory actionFactory = parent.getActionFactory();
		actionFactory.registerAction("reset:cardevolution/p3-5_Cardevolution",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D obj, Vector2 pos) {
						evolution.clear();
						return true;
					}
				});
		actionFactory.registerAction("ok:cardevolution/p3-5-1",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D obj, Vector2 pos) {
						// Buttons are disabled before the request so they are off while it runs;
						// InitializeObject turns them back on with SetButtonsEnable(true). On
						// success the callback refreshes the user and moves to the result scene.
						if (evolution.isCardEvolutionEnable()) {
							// ボタン無効化
							SetButtonsEnable(false);
							evolution
									.CardEvolution(new Action.A0() {
										@Override
										public void Exec() {
											User.UpdateUser();
											evolution
													.ChangeScene("p3-5-1");
										}
									});
						}
						return true;
					}
				});
		actionFactory.registerAction(
				"go:cardevolution/p3-5-2_baseCardlist", new GuiAction() {
					@Override
					public Boolean Exec(Object2D obj, Vector2 pos) {
						// Thumbnail textures are released before leaving for the base card list.
						hide();
						evolution
								.ChangeScene("p3-5-2_baseCardlist");
						return true;
					}
				});

		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				Object2D result = null;
				// The parent gets this factory's context before any delegation, so objects it
				// creates share it.
				parent.context = context;
				String name = layout.getLayoutName();
				// Skill detail texts wrap and use a line margin of LINE_MARGIN (-4); updateText
				// lays the text out again after these settings.
				if (name.equals("specialskilldetail")
						|| name.equals("feverskilldetail")) {
					Text text = CreateText(layout);
					text.setBreakLine(true);
					text.getFont().setLineMargin(LINE_MARGIN);
					text.updateText();
					result = text;
				} else if (name.equals("material_group")) {
					group = new Object2DGroup(layout, this);
					result = group;
				} else if (name.equals("cardpict")) {
					baseImageLayout = layout;
				} else if (name.equals("material_image")) {
					materialImageLayout = layout;
				} else if (name.equals("p3-3-1_Carddetails")) {
					result = new CardDetail(layout, this);
				} else if (name.equals("btn_evolution_enter")) {
					// The enter button goes through the default creation path and is kept so
					// InitializeObject can toggle it.
					result = super.Create(layout);
					evolutionButton = (IButton) result;
					evolutionButton.setEnabled(false);
				} else {
					result = parent.Create(layout);
				}
				return result;
			}
		};
	}

	private static final float LINE_MARGIN = -4;

	/**
	 * Collects the thumbnail texture names of each non-null pattern card plus the base card, then
	 * loads them under textureName on the game thread and calls action when the texture manager
	 * finishes. With no names the action runs at once on the calling thread.
	 */
	public void LoadCardTexture(final Action.A0 action) {
		CardInfo baseCard = evolution.getBaseCard();
		CardInfo[] planCards = evolution.getEvolutionPattern();
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < planCards.length; i++) {
			if (planCards[i] != null) {
				files.add(planCards[i].getThumbnailTextureName());
			}
		}
		if (baseCard != null) {
			files.add(baseCard.getThumbnailTextureName());
		}
		if (files.size() > 0) {
			final TextureManager textureManager = TextureManager.getInstance();
			final TextureMessage message = new TextureMessage(
					textureName, files.toArray(new String[files.size()]));
			App.gameThread.Offer(new Runnable() {

				@Override
				public void run() {
					textureManager.LoadTextures(action, message);
				}
			});
		} else {
			action.Exec();
		}
	}

	@Override
	public void InitializeObject() {
		// Until the textures are loaded, each call returns early. Only the first call starts the
		// load, after deleting any earlier set under textureName, and its callback marks the
		// textures loaded so a later call goes on.
		if (!cardTextureLoaded) {
			if (!cardTextureLoading) {
				TextureManager.getInstance().DeleteTexture(
						textureName);
				cardTextureLoading = true;
				LoadCardTexture(new Action.A0() {

					@Override
					public void Exec() {
						cardTextureLoaded = true;
					}
				});
			}
			return;
		}
		// From here a base card is expected, since its getters are called before any null check.
		super.InitializeObject();
		SetButtonsEnable(true);

		CardInfo baseCard = evolution.getBaseCard();
		final CardInfo[] materialCards = evolution
				.getMaterialCards();
		CardInfo[] planCards = evolution.getEvolutionPattern();

		// Rank shows as current/max; for example, rank 30 of 50 gives "30/50".
		Text.SetText("rank",
				String.format("%d/%d", baseCard.getRank(),
						baseCard.getMaxRank()));
		Text.SetText("cardname", baseCard.getCardName());
		Number.SetNum("maxexp", baseCard.getMaxExp());
		Number.SetNum("attack", baseCard.getAttack());
		Number.SetNum("hp", baseCard.getHp());
		Number.SetNum("cost", baseCard.getCardMaster().getCost());
		Text.SetText("goodness",
				CardInfo.getGoodnessString(baseCard
						.getGoodness()));

		Text.SetText("specialskillname",
				baseCard.getSpecialSkillName());
		Text.SetText("specialskilldetail",
				baseCard.getSpecialSkillDetail());
		Text.SetText("feverskillname",
				baseCard.getFeverSkillName()); // フィーバースキル名
		Text.SetText("feverskilldetail",
				baseCard.getFeverSkillDetail());

		// 必要通貨
		int price = evolution.getCardEvolutionCost();
		Text.SetText("price", "必要通貨：" + price);

		User user = User.GetCurrentUser();
		int hasPrice = user.getUserStatus().getMoneyPoint();
		// Grey tint for the after-evolution panel when evolution is blocked, white when it is
		// possible.
		float[] color = new float[] { 0.5f, 0.5f, 0.5f, 1.0f };
		float[] defaultColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		// Branch order picks one state: no pattern card in the first slot means the card cannot
		// evolve; a rank below max shows not_max; a cost above the user's money shows the
		// insufficient-money message; otherwise the panel is untinted. For example, rank 50/50
		// with cost 1000 and money 800 reaches the third branch.
		if (planCards == null || planCards[0] == null) {
			Text.SetText("noevo", "このカードは進化できません。");
			Object2D.SetActive("noevo", true);
			Object2D.SetActive("not_max", false);
			getStoredObject("bg_status_after")
					.SetColorRGBA(color);
			getStoredObject("cardname_after").SetColorRGBA(
					color);
			getStoredObject("rank_after").SetColorRGBA(
					color);
			getStoredObject("attack_after").SetColorRGBA(
					color);
			getStoredObject("cost_after").SetColorRGBA(
					color);
			getStoredObject("hp_after").SetColorRGBA(color);
			getStoredObject("cardpict_after").SetColorRGBA(
					color);
		} else {
			if(baseCard.getRank() < baseCard.getMaxRank()){
				Object2D.SetActive("noevo", false);
				Object2D.SetActive("not_max", true);
				getStoredObject("bg_status_after")
						.SetColorRGBA(color);
				getStoredObject("cardname_after").SetColorRGBA(
						color);
				getStoredObject("rank_after").SetColorRGBA(
						color);
				getStoredObject("attack_after").SetColorRGBA(
						color);
				getStoredObject("cost_after").SetColorRGBA(
						color);
				getStoredObject("hp_after").SetColorRGBA(color);
				getStoredObject("cardpict_after").SetColorRGBA(
						color);
			}else if(evolution.getCardEvolutionCost() > hasPrice){
				Text.SetText("noevo", "必要通貨が足りません。");
				Object2D.SetActive("noevo", true);
				Object2D.SetActive("not_max", false);
				getStoredObject("bg_status_after")
						.SetColorRGBA(color);
				getStoredObject("cardname_after").SetColorRGBA(
						color);
				getStoredObject("rank_after").SetColorRGBA(
						color);
				getStoredObject("attack_after").SetColorRGBA(
						color);
				getStoredObject("cost_after").SetColorRGBA(
						color);
				getStoredObject("hp_after").SetColorRGBA(color);
				getStoredObject("cardpict_after").SetColorRGBA(
						color);
			} else {
				Object2D.SetActive("noevo", false);
				Object2D.SetActive("not_max", false);
				getStoredObject("bg_status_after").SetColorRGBA(
						defaultColor);
				getStoredObject("cardname_after").SetColorRGBA(
						defaultColor);
				getStoredObject("rank_after").SetColorRGBA(
						defaultColor);
				getStoredObject("attack_after").SetColorRGBA(
						defaultColor);
				getStoredObject("cost_after").SetColorRGBA(
						defaultColor);
				getStoredObject("hp_after").SetColorRGBA(
						defaultColor);
				getStoredObject("cardpict_after")
						.SetColorRGBA(defaultColor);
			}
		}

		// Old thumbnails are dropped so the group is rebuilt from the current state.
		group.Clear();

		// cardpict
		GuiAction act = getObjectFactory().getAction("cardpict",
				"go:cardevolution/p3-5-2_baseCardlist");
		ThumbnailCard obj;
		if (baseCard != null) {
			try {
				obj = new ThumbnailCard(baseCard, textureName,
						baseImageLayout.getPos(), baseImageLayout.getSize()
								.getX(), act);
				obj.OnLongPressShowDetail();
			} catch (FileNotFoundException e) {
				// A missing thumbnail file is reported, and the rest of initialization is skipped,
				// leaving the enter button as it was.
				App.Exception(e);
				return;
			}
		} else {
			try {
				obj = new ThumbnailCard(baseImageLayout, 0, null);
			} catch (FileNotFoundException e) {
				App.Exception(e);
				return;
			}
		}
		obj.SetActive(true);
		group.Add(obj);

		// One slot per pattern entry, indexed in step with materialCards. An empty pattern slot
		// gets an inactive blank. A pattern card without a material is shown disabled, for details
		// only. One with a material can be tapped to go to the base card list.
		for (int i = 0; i < planCards.length; i++) {
			ThumbnailCard card;
			CardInfo materialCard = materialCards[i];
			CardInfo planCard = planCards[i];
			if (planCard == null) {
				try {
					card = new ThumbnailCard(materialImageLayout, 0, null);
				} catch (FileNotFoundException e) {
					App.Exception(e);
					return;
				}
				card.SetActive(false);
			} else {
				try {
					if (materialCard == null) {
						card = new ThumbnailCard(planCard, textureName,
								materialImageLayout.getPos(),
								materialImageLayout.getSize().getX(), null);
						card.OnLongPressShowDetail();
						card.setEnable(false);
					} else {
						card = new ThumbnailCard(planCard, textureName,
								materialImageLayout.getPos(),
								materialImageLayout.getSize().getX(),
								new GuiAction() {
									@Override
									public Boolean Exec(Object2D arg0,
											Vector2 arg1) {
										hide();
										evolution
												.ChangeScene("p3-5-2_baseCardlist");
										return true;
									}
								});
						card.OnLongPressShowDetail();
					}
					card.SetActive(true);
				} catch (FileNotFoundException e) {
					App.Exception(e);
					return;
				}
			}

			// Slots run five per row in 91 px steps from the material layout position; for
			// example, slot 7 is offset by (182, 91).
			card.SetPos(new MutableVector2(card.GetPos()).Add(
					i % 5 * 91, i / 5 * 91));
			card.SetPriority(10);
			group.Add(card);
		}

		// 進化可能な場合のみ進化ボタンを有効にする
		evolution.getCardEvolutionCost();
		// If evolution is not allowed, the button is disabled here.
		evolutionButton.setEnabled(evolution.isCardEvolutionEnable());
	}

	@Override
	public int getBGM() {
		return R.raw.bgm01_maintheme;
	}

	/**
	 * Deletes the shared thumbnail texture set when a base card or first material is selected;
	 * called before changing to the base card list.
	 */
	public void hide() {
		final CardInfo baseCard = evolution.getBaseCard();
		final CardInfo[] materialCards = evolution
				.getMaterialCards();
		if (baseCard != null || materialCards[0] != null) {
			TextureManager.getInstance().DeleteTexture(
					textureName);
		}
	}

	/**
	 * Turns on or off the enter, training, back and change buttons and the footer menu, each only
	 * when present, and every ThumbnailCard in the group.
	 */
	private void SetButtonsEnable(boolean enable) {
		ImageButton button = ((ImageButton) getStoredObject("btn_evolution_enter"));
		if (button != null)
			button.setEnabled(enable);
		button = ((ImageButton) getStoredObject("btn_traning"));
		if (button != null)
			button.setEnabled(enable);
		button = ((ImageButton) getStoredObject("p3-5_Cardevolution2.btn_back"));
		if (button != null)
			button.setEnabled(enable);
		button = ((ImageButton) getStoredObject("btn_evolution_change"));
		if (button != null)
			button.setEnabled(enable);
		MyPageFooter footer = ((MyPageFooter) getStoredObject("footerMenu"));
		if (footer != null)
			footer.footerEnable(enable);
		group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {

			@Override
			public void Exec(Object2D object) {
				if (object instanceof ThumbnailCard) {
					ThumbnailCard card = (ThumbnailCard) object;
					card.setEnable(enable);
				}
			}
		});
	}

}
