/*
 * Builds and refreshes the card evolution screen from the shared page state that App.GetState
 * returns, showing the base card's stats and a grid of evolution material slots. CreateObject
 * first fetches the base card on the game thread, and a later call, made once that card is set,
 * builds the scene. getObjectFactory wires the reset, confirm and card-list actions, and keeps the
 * layouts, group and button that InitializeObject fills in. InitializeObject works in two phases:
 * it starts an asynchronous load into the texture set named by textureName, and only after the
 * load callback marks it done does it lay out texts and image buttons. RequireReinitializeObject
 * clears the texture flags so the next initialization reloads, and hide drops the texture set
 * before leaving for the card list.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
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
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

/** カード強化画面. */
public class CardEvolution extends Scene {
	/**
	 * Key of the texture set that holds the base card's main image and the material thumbnails; it
	 * is deleted before each reload and in hide.
	 */
	public String textureName = "cardevolution_set";

	/**
	 * Set only by the load callback; InitializeObject builds the screen only while this is true.
	 */
	private boolean cardTextureLoaded = false;
	/**
	 * Keeps InitializeObject from starting a second load while one is still in flight.
	 */
	private boolean cardTextureLoading = false;

	/**
	 * Group that receives the base image and every material button; it is cleared on each rebuild
	 * so stale buttons do not pile up.
	 */
	private Object2DGroup group;
	/**
	 * Position and size captured from the "cardpict" layout, reused for the real base image once
	 * its texture is loaded.
	 */
	private LayoutManager.Layout baseImageLayout;
	private LayoutManager.Layout materialImageLayout;

	/**
	 * Negative margin passed to the skill detail fonts, which pulls wrapped lines closer together.
	 */
	private static final float LINE_MARGIN = -4;


	/** コンストラクタ */
	public CardEvolution(String name, SceneManager sameManager, State pageParam) {
		super(name, pageParam);
	}

	/**
	 * Shared page state holding the base card, the materials, the evolution pattern and the cost;
	 * it is assigned in CreateObject and used by every action.
	 */
	private jp.ralvavex.puzzdex.page.CardEvolution evolution;
	@Override
	protected void CreateObject() {
		evolution = (jp.ralvavex.puzzdex.page.CardEvolution) App.GetState();

		// When the state has no base card or its master id is not positive, neither branch runs
		// and nothing is built here.
		if (evolution.getBaseCard() != null && 0 < evolution.getBaseCard().getCardMasterId()) {
			//先にベースカードの情報を取得しておく
			if (evolution.getBaseCard() != null && baseCard == null) {
				// The guard is never cleared, so the fetch is queued at most once for each
				// instance of this scene.
				if (!loadingBaseCard) {
					loadingBaseCard = true;
					// The fetch runs on the game thread; an ApiException escapes as a
					// RuntimeException on that thread.
					App.gameThread.Offer(new Runnable() {
						@Override
						public void run() {
							try {
								baseCard = GameApi.GetInstance().GetCard(evolution.getBaseCard().getCardId());
							} catch (ApiException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			} else {
				//通常処理
				super.CreateObject();

				//未フィールド表示
				Object2D.SetActive("price", false);
				Object2D.SetActive("icon_money", false);
				Object2D.SetActive("noevo", false);
				Object2D.SetActive("not_max", false);
			}
		}
	}

	/**
	 * Registers this screen's touch actions on the parent's action factory, then returns a factory
	 * that treats some layouts specially and passes the rest to the parent.
	 */
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();

		ActionFactory actionFactory = parent.getActionFactory();
		actionFactory.registerAction("reset:cardevolution/p3-5_Cardevolution", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				//クリア
				evolution.clear();
				return true;
			}
		});

		actionFactory.registerAction("ok:cardevolution/p3-5-1", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				// The confirm action does nothing unless the state reports that evolution is
				// possible.
				if (evolution.isCardEvolutionEnable()) {
					evolution.CardEvolution(new Action.A0() {
						@Override
						public void Exec() {
							// The user data is refreshed before the scene changes to the result
							// screen.
							User.UpdateUser();
							evolution.ChangeScene("p3-5-1");
						}
					});
				}
				return true;
			}
		});

		actionFactory.registerAction("go:cardevolution/p3-5-2_baseCardlist", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				// The texture set is released before switching to the base card list.
				hide();
				evolution.ChangeScene("p3-5-2_baseCardlist");
				return true;
			}
		});


		ObjectFactory factory = new ObjectFactory(actionFactory) {
			public Object2D Create(LayoutManager.Layout layout) {
				// The parent factory is given this factory's context before any delegation, so
				// objects it creates share that context.
				parent.context = this.context;
				Object2D object = null;

				String layoutName = layout.getLayoutName();

				// Stat fields become system-font numbers, each with its own first argument to
				// CreateBySystemFont.
				if (layoutName.equals("maxexp")) {
					object = Number.CreateBySystemFont(8, 0, layout, GameConst.TextColorWhite);
				} else if(layoutName.equals("attack")) {
					object = Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if(layoutName.equals("hp")) {
					object = Number.CreateBySystemFont(5, 0, layout, GameConst.TextColorWhite);
				} else if(layoutName.equals("cost")) {
					object = Number.CreateBySystemFont(3, 0, layout, GameConst.TextColorWhite);
				} else if(layoutName.equals("specialskilldetail") || layoutName.equals("feverskilldetail")) {
					Text text = CreateText(layout);
					text.setBreakLine(true);

					// The line margin is applied before updateText so the initial layout already
					// uses it.
					text.getFont().setLineMargin(LINE_MARGIN);
					text.updateText();
					object = text;
				} else if(layoutName.equals("material_group")) {
					group = new Object2DGroup(layout, this);
					object = group;
				} else if(layoutName.equals("cardpict")) {
					// Both image layouts are only remembered here, and their placeholders start
					// inactive; InitializeObject builds the visible images from the saved layouts.
					baseImageLayout = layout;
					object = super.Create(layout);
					object.SetActive(false);
				} else if(layoutName.equals("material_image")) {
					materialImageLayout = layout;
					object = super.Create(layout);
					object.SetActive(false);
				} else if(layoutName.equals("btn_evolution_enter")) { // 強化ボタン
					object = super.Create(layout);
					// The evolve button starts disabled, and only InitializeObject enables it once
					// the state reports that evolution is possible.
					evolutionButton = (IButton)object;
					evolutionButton.setEnabled(false);  // 最初は強化ボタンを有効にしない
				} else {
					object = parent.Create(layout);
				}

				return object;
			}
		};

		return factory;
	}

	/**
	 * Collects the thumbnail of each non-null pattern card plus the base card's main texture, and
	 * loads them on the game thread; with nothing to load, action runs at once on the caller's
	 * thread.
	 */
	public void LoadCardTexture(final Action.A0 action) {
		// 進化素材とベースカードのテクスチャを読み込む
		CardInfo base = evolution.getBaseCard();
		CardInfo[] evo = evolution.getEvolutionPattern();

		List<String> files = new ArrayList<String>();

		for (int i=0; i<evo.length; ++i) {
			if (evo[i] != null)
				files.add(evo[i].getThumbnailTextureName());
		}

		if (base != null)
			files.add(base.getMainTextureName());

		if (0 < files.size()) {
			final TextureManager textureManager = TextureManager.getInstance();
			final TextureMessage message = new TextureMessage(this.textureName, files.toArray(new String[files.size()]));
			App.gameThread.Offer(new Runnable() {
				@Override
				public void run() {
					textureManager.LoadTextures(action, message);
				}
			});
		} else
			action.Exec();
	}

	@Override
	protected void RequireReinitializeObject(Object param) {
		super.RequireReinitializeObject(param);
		// Clearing both flags makes the next InitializeObject delete and reload the texture set.
		cardTextureLoaded = false;
		cardTextureLoading = false;
	}

	@Override
	public void InitializeObject() {
		// While the load is pending, repeated calls return without doing anything.
		if (!cardTextureLoaded) {
			if (!cardTextureLoading) {
				TextureManager.getInstance().DeleteTexture(this.textureName);

				cardTextureLoading = true;
				LoadCardTexture(new Action.A0() {
					@Override
					public void Exec() {
						cardTextureLoaded = true;
					}
				});
			}
		} else {
			super.InitializeObject();

			Object2D.SetActive("noevo", false);

			// 送り込まれてきたオブジェクトで表示の更新

			CardInfo master;

			CardInfo baseCard = evolution.getBaseCard();
			CardInfo[] materialCards = evolution.getMaterialCards();
			CardInfo[] evolutionPattern = evolution.getEvolutionPattern();


			Text.SetText("rank", String.format("%d/%d", baseCard.getRank(), baseCard.getMaxRank()));
			// A line break is put after each closing bracket so the card name wraps there.
			Text.SetText("cardname", baseCard.getCardName().replace("]", "]\n"));
			Number.SetNum("maxexp", baseCard.getMaxExp());

			Number.SetNum("attack", baseCard.getAttack());
			Number.SetNum("hp", baseCard.getHp());
			Number.SetNum("cost", baseCard.getCardMaster().getCost());
			Text.SetText("goodness", CardInfo.getGoodnessString(baseCard.getGoodness()));

			Text.SetText("specialskillname", baseCard.getSpecialSkillName());
			Text.SetText("specialskilldetail", baseCard.getSpecialSkillDetail());
			Text.SetText("feverskillname", baseCard.getFeverSkillName());
			Text.SetText("feverskilldetail", baseCard.getFeverSkillDetail());


			//進化の可否に応じた表示
			if (evolutionPattern == null || evolutionPattern[0] == null) {
				// A missing pattern, or an empty first slot, is shown as a card that cannot
				// evolve.
				Object2D.SetActive("price", false);
				Object2D.SetActive("icon_money", false);
				Object2D.SetActive("noevo", true);
				Object2D.SetActive("not_max", false);
			} else if(baseCard.getRank() < baseCard.getMaxRank()) {
				// The pattern exists but the base card is below max rank, so the "not max" notice
				// replaces the price.
				Object2D.SetActive("price", false);
				Object2D.SetActive("icon_money", false);
				Object2D.SetActive("not_max", true);
			} else {
				//強化可能の場合、必要通貨を表示
				Text.SetText("price", "必要通貨：" + evolution.getCardEvolutionCost());
				// Both rank and pattern allow evolution, so the cost text and the money icon are
				// shown.
				Object2D.SetActive("price", true);
				Object2D.SetActive("icon_money", true);
				Object2D.SetActive("noevo", false);
				Object2D.SetActive("not_max", false);
			}

			//テクスチャの呼び出し
			TextureManager textureManager = TextureManager.getInstance();
			TexturePart texturePart = null;
			GuiAction action;

			group.Clear();
			Static2DObject image;
			if (baseCard != null) {
				try {
					texturePart = textureManager.getTexturePart(textureName, baseCard.getMainTextureName());

					// The card-list action is looked up again through getObjectFactory, so tapping
					// the base image opens the base card list.
					action = getObjectFactory().getAction("cardpict", "go:cardevolution/p3-5-2_baseCardlist");
					image = new ImageButton(texturePart, baseImageLayout.getPos(), baseImageLayout.getSize(), false, action);
				} catch (FileNotFoundException e) {
					// A missing texture is reported and the rest of the build is skipped, so the
					// evolve button stays disabled.
					App.Exception(e);
					return;
				}
			} else {
				image = new Static2DObject(baseImageLayout); // 画像無し
			}
			image.SetActive(true);
			group.Add(image);

			// Each pattern slot gets one button; the matching materialCards entry decides whether
			// that button is enabled.
			for(int i=0;i<evolutionPattern.length;i++) {
				master = materialCards[i];
				CardInfo card = evolutionPattern[i];
				// The slot button is created with an action that always returns false; for slots
				// with a card it is replaced right after creation.
				action = new GuiAction() {	// 選択不可のアクション
					@Override
					public Boolean Exec(Object2D target, Vector2 pos) {
						return false;
					}
				};

				ImageButton button;

				if (card != null) {
					try {
						texturePart = textureManager.getTexturePart(textureName, card.getThumbnailTextureName());
					} catch (FileNotFoundException e) {
						App.Exception(e);
						return;
					}

					button = new ImageButton(texturePart, materialImageLayout.getPos(), materialImageLayout.getSize(), false, action);  // アクションを上書きする

					// カード選択のアクション
					action = new GuiAction() {
						@Override
						public Boolean Exec(Object2D target, Vector2 pos) {
							hide();
							evolution.ChangeScene("p3-5-2_baseCardlist");
							return true;
						}
					};
					button.SetOnTouch(action);

					// A pattern card with no matching material is still shown, but disabled.
					if (master == null) {
						button.setEnabled(false);
					}

					button.SetActive(true);
				} else {
					// Empty pattern slots get an invisible button, so positions in the grid stay
					// fixed.
					button = new ImageButton(materialImageLayout, action);
					button.SetActive(false);
				}

				// 配置の変更
				button.SetPos(new jp.brilavia.opengl.MutableVector2(button.GetPos()).Add((i%5)*91, (i/5)*91));
				// Slots sit in rows of five, 91 apart; for example i=7 gives the offset (2*91,
				// 7/5*91) = (182, 91).
				button.SetPriority(10);

				group.Add(button);
			}

			//強化することができるか判定する
			evolution.getCardEvolutionCost();

			// The button is only ever enabled here; it keeps the disabled state it was given at
			// creation otherwise.
			if (evolution.isCardEvolutionEnable()) {
				evolutionButton.setEnabled(true); // 実行ボタンを有効にする
			}
		}
	}

	public int getBGM() {
		return R.raw.bgm01_maintheme;
	}

	public void hide() {
		CardInfo baseCard = evolution.getBaseCard();
		CardInfo[] materialCards = evolution.getMaterialCards();

		// The texture set is deleted only when a base card or a first material is set.
		if (baseCard != null || materialCards[0] != null) {
			TextureManager.getInstance().DeleteTexture(this.textureName);
		}
	}



	/**
	 * Filled in on the game thread by CreateObject; once non-null, the next CreateObject builds
	 * the scene.
	 */
	public CardInfo baseCard;					//ベースになるカード
	private boolean loadingBaseCard = false;

	/**
	 * Captured from the "btn_evolution_enter" layout by the custom factory.
	 */
	IButton evolutionButton; // 強化ボタン
}
