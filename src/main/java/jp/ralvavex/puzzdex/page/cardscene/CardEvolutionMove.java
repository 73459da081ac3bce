/*
 * Runs the card-evolution presentation over three slides: material cards fly in, turn into food
 * sprites, then a white flash and gold overlay play over the base card before the before/after
 * stats appear. InitializeObject moves one stage per call and returns early until the current
 * stage is done. The stages are: get the evolved card (from an API call on the game thread, or
 * from the static list), then load a texture set with the base, evolved and material images, then
 * set up the objects. Update then drives the timeline by slide and frame. The load flags and the
 * card fields are shared between these two methods and the texture callback.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.CardEvolution2;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.SlideShow;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.anim.Sleep;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class CardEvolutionMove extends SlideShow {
	
	/**
	 * Name of the texture set built in textureLoad; the old set under this name is deleted before
	 * each load.
	 */
	private static final String texName = "cardevolutionMove_set";
	
	/**
	 * When non-null, the cards come from this list instead of the CardEvolution page: the base is
	 * at staticSelectID, the evolved card at staticSelectID+5 and the material at
	 * staticSelectID+10 (e.g. 2 gives 2, 7 and 12).
	 */
	private static List<CardInfo> staticParam = null;
	private static int staticSelectID = -1;
	
	private CardEvolution2 CardEvolution;
	
	private Object2D whiteObject;
	
	/**
	 * Starts at frame 5 of slide 0: rises from y 636 to 200 in 7 frames, waits 30, halves in size
	 * while moving to (220,100) in 7 frames, then holds for 150.
	 */
	private Animation MainVisualAnimation = Animation.Join(
			new Move(new MutableVector2(120, 636), new MutableVector2(120, 200), 7),
			new Sleep(30),
			Animation.Merge(
					new Move(new MutableVector2(120, 200), new MutableVector2(220, 100), 7),
					new Scale(new MutableVector2(1, 1), new MutableVector2(0.5f, 0.5f), 7)),
			new Sleep(150));
	/**
	 * Reverses the last step of MainVisualAnimation, back to (120,200) at full size.
	 */
	private Animation mvBack = Animation.Merge(
			new Move(new MutableVector2(220, 100), new MutableVector2(120, 200), 7),
			new Scale(new MutableVector2(0.5f, 0.5f), new MutableVector2(1, 1), 7));
	/**
	 * Alpha goes from 0 to 1 over 2 frames, then back to 0 over 1.
	 */
	private Animation Flash = Animation.Join(
			new FadeAlpha(0, 1, 2),
			new FadeAlpha(1, 0, 1));
	
	/**
	 * Number of non-null materials, counted in textureLoad; it picks how many victimN/foodN
	 * objects animate and sets the frame at which slide 0 ends.
	 */
	private int cardCount = 0;
	private CardInfo cardInfo = null;
	private CardInfo baseCard = null;
	private CardInfo[] materialCards = null;
	/**
	 * These three flags keep each async stage from being started twice, and they are reset once
	 * setup finishes.
	 */
	private boolean loadingCard = false;
	private boolean textureLoaded = false;
	private boolean textureLoading = false;
	
	public CardEvolutionMove(CardEvolution2 _state) {
		super("p3-5-1", _state, new PagePath("cardevolution", "p3-5_Cardevolution2", null));
		
		CardEvolution = _state;
	}

	public CardEvolutionMove(CardEvolution2 _state, PagePath path) {
		super("p3-5-1", _state, path);
		
		CardEvolution = _state;
	}
	
	public static Object getStaticParam() { return staticParam; }
	public static void setStaticParam(List<CardInfo> _param, int _selectID) { staticParam = _param; staticSelectID = _selectID;}
	
	@Override
	protected void CreateObject() {
		super.CreateObject();
		
		// The three slides match the curSlide cases 0, 1 and 2 in Update.
		setSlide(getStoredObject("p3-5-1_cardEvolution"), getStoredObject("p3-5-1_cardResult"), getStoredObject("p3-5-1-1_Cardevolutionresult"));
		
		try {
			final TexturePart texturePartWhite =
				TextureManager.getInstance().getTexturePart("splash_set", "white");
			// Full-screen white overlay, centred at (320,568) with size 640x1136, used for the
			// flash; if the texture is missing the error goes to App.Exception and whiteObject
			// stays null.
			whiteObject = new Static2DObject(true, new ReadOnlyVector2(320, 568), new ReadOnlyVector2(640, 1136), texturePartWhite);
			whiteObject.SetPriority(90);
			Add(whiteObject);
		} catch (final FileNotFoundException e) {
			App.Exception(e);
		}
		
	}
	
	@Override
	public void InitializeObject() {
		App.GetState().setAllowReentrant(false);
		
		if(cardInfo == null) {
			if(!loadingCard) {
				loadingCard = true;
				if(staticParam == null) {
					// cardInfo is set later on the game thread, and a later call sees it non-null
					// and moves on to the texture stage.
					App.gameThread.Offer(
							new Runnable() {
								@Override
								public void run() {
			                        try {
			                        	cardInfo = GameApi.GetInstance().GetCard(CardEvolution.getBeforeData().getCardId());
									} catch (ApiException e) {
										// ここでの例外は続行不可能
										throw new RuntimeException(e);
									}
								}
							});
				} else {
					cardInfo = staticParam.get(staticSelectID + 5);
				}
			}
		} else {
			if(!textureLoaded) {
				// textureLoaded only becomes true in the load callback, so calls made while
				// loading do nothing.
				if(!textureLoading) {
					textureLoading = true;
					textureLoad();
				}
			} else {
				
				// Resetting the flags means the next entry to the page runs the whole load
				// sequence again.
				textureLoading = false;
				textureLoaded = false;
				loadingCard = false;
				
				super.InitializeObject();

				// Done after super.InitializeObject so these objects start hidden and are shown by
				// the timeline.
				getStoredObject("target").SetActive(false);
				for(int i = 0; i < 10; i++) { getStoredObject("victim" + (i+1)).SetActive(false); }
				for(int i = 0; i < 10; i++) { getStoredObject("food" + (i+1)).SetActive(false); }
				whiteObject.SetActive(false);
				getStoredObject("gold_paint").SetActive(false);
				getStoredObject("btn_next").SetActive(false);
				
				// Must run before cardInfo is cleared below, since it reads both cardInfo and
				// baseCard.
				SetBAStatus();
				// The card is cleared once its stats are set, so the next visit requests it again.
				cardInfo = null;
				// Stats stay hidden until frame 5 of slide 2.
				changeBAText(false);

				// The footer stays hidden for the whole sequence and comes back through the finish
				// action.
				MyPageFooter.ShowFooter(false);
				
				setOnFinish(new Action.A0() {
					@Override
					public void Exec() {
						MyPageFooter.ShowFooter(true);
					}
				});
			}
		}
	}
	
	@Override
	public void Update() {
		super.Update();
		
		switch(curSlide) {
		case 0:
			switch(frame) {
			case 5:
				final Object2D mainVisual = getStoredObject("target");
				mainVisual.SetActive(true);
				mainVisual.SetAnimation(MainVisualAnimation);
				break;
			case 60:
				showCards();
				break;
			case 80:
				cardsChange();
				break;
			case 90:
				showFoods();
				break;
			default:
				// With two materials this is frame 108, then 122 for the flash and 128 for the
				// next slide. With zero materials the frame is 90, which the case above takes, so
				// only the later two checks fire.
				if(frame == cardCount*9 + 90) { getStoredObject("target").SetAnimation(mvBack); }
				if(frame == cardCount*9 + 90 + 14) {
					foodDelete();
					whiteObject.SetActive(true);
					whiteObject.SetColorAlpha(0f);
					// The flash starts 10 frames in, the same moment gold_paint reaches full alpha
					// and target is fully faded.
					whiteObject.SetAnimation(Animation.Join(
							new Sleep(10),
							Flash));
					getStoredObject("gold_paint").SetActive(true);
					getStoredObject("gold_paint").SetAnimation(Animation.Join(
							new FadeAlpha(0, 1, 10),
							new FadeAlpha(1, 0, 10)));
					getStoredObject("target").SetAnimation(Animation.Join(
							new FadeAlpha(1, 0, 10),
							new FadeAlpha(0, 1, 10)));
				}
				if(frame == cardCount*9 + 90 + 20) { nextSlide(); }
			}
			break;
		// Slides 1 and 2 show the next button at frame 5; slide 2 also reveals the stats text.
		case 1:
			switch(frame) {
			case 5:
				getStoredObject("btn_next").SetActive(true);
				break;
			}
			break;
		case 2:
			switch(frame) {
			case 5:
				getStoredObject("btn_next").SetActive(true);
				changeBAText(true);
				break;
			}
			break;
		}
	}
	
	@Override
	public int getBGM() { return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme; }
	
	/**
	 * Each food shrinks to half size and fades out over 3 frames, then is deactivated by the
	 * finish action.
	 */
	private void foodDelete() {
		for(int i = 0; i < cardCount; ++i ) {
			final Object2D food = getStoredObject("food" + (i+1));
			food.SetShader(2);
			final Animation anim = Animation.Merge(
					new Scale(new MutableVector2(1, 1), new MutableVector2(0.5f,0.5f), 3),
					new FadeAlpha(1, 0, 3));
			anim.setOnFinish(new Action.A0() {
				@Override
				public void Exec() {
					food.SetActive(false);
				}
			});
			food.SetAnimation(anim);
		}
	}
	
	/**
	 * Fade-ins are staggered by 5 frames per index, e.g. food3 waits 10 frames and then fades in
	 * over 10.
	 */
	private void showFoods() {
		for(int i = 0; i < cardCount; ++i) {
			final Object2D food = getStoredObject("food" + (i+1));
			food.SetAnimation(Animation.Join(new Sleep(i*5), new FadeAlpha(0f, 1f, 10)));
			food.SetShader(4);
		}
	}
	
	/**
	 * Victim i waits i*5 frames, grows to 1.5 over 2 frames, then flattens to zero width over 5
	 * while fading over 3. When it ends, the victim is swapped for its food object.
	 */
	private void cardsChange() {
		for(int i = 0; i < cardCount; ++i) {
			final Object2D vic = getStoredObject("victim" + (i+1));
			final Object2D food = getStoredObject("food" + (i+1));
			final Animation _anim = Animation.Join(
					new Sleep(i*5),
					new Scale(new MutableVector2(1, 1), new MutableVector2(1.5f,1.5f), 2),
					Animation.Merge(
							new Scale(new MutableVector2(1.5f,1.5f), new MutableVector2(0f,1.5f), 5),
							new FadeAlpha(1, 0, 3)));
			_anim.setOnFinish(new Action.A0() {
				@Override
				public void Exec() {
					vic.SetActive(false);
					food.SetActive(true);
				}
			});
			vic.SetAnimation(_anim);
			vic.SetActive(true);
		}
	}
	
	/**
	 * Lays cards out five to a row and delays each row by 10 frames. For example, i=6 waits 10
	 * frames, then moves from (240,986) to (200,700) over 6 frames while fading in.
	 */
	private void showCards() {
		for(int i = 0; i < cardCount; ++i) {
			final Object2D vic = getStoredObject("victim" + (i+1));
			vic.SetAnimation(Animation.Join(
					new Sleep(i/5*10),
					Animation.Merge(
							new Move(new MutableVector2(i%5*80+160, 986), new MutableVector2(i%5*120+80, i/5*190+510), 6),
							new FadeAlpha(0, 1, 6))));
			vic.SetActive(true);
			vic.SetShader(4);
		}
	}
	
	/**
	 * Before values come from baseCard and after values from cardInfo, so both must be set;
	 * baseCard is assigned in textureLoad.
	 */
	private void SetBAStatus() {
		
		Number.SetNum("text_before_cost", baseCard.getCardMaster().getCost());
		Text.SetText("text_before_goodness", CardInfo.getGoodnessString(baseCard.getGoodness()), 0f, GameConst.TextColorWhite);
		Text.SetText("text_before_rank", String.format("%d/%d", baseCard.getRank(), baseCard.getMaxRank()));
		Number.SetNum("text_before_attack", baseCard.getAttack());
		Number.SetNum("text_before_hp", baseCard.getHp());
		Text.SetText("text_before_nextrank", String.format("%d", baseCard.getExp()));
		
		Text.SetText("text_after_charaname", cardInfo.getCardName(), 0f, GameConst.TextColorWhite);
		Number.SetNum("text_after_cost", cardInfo.getCardMaster().getCost());
		Text.SetText("text_after_goodness", CardInfo.getGoodnessString(cardInfo.getGoodness()), 0f, GameConst.TextColorWhite);
		Text.SetText("text_after_rank", String.format("%d/%d", cardInfo.getRank(), cardInfo.getMaxRank()));
		Number.SetNum("text_after_attack", cardInfo.getAttack());
		Number.SetNum("text_after_hp", cardInfo.getHp());
		Text.SetText("text_after_nextrank", String.format("%d", cardInfo.getExp()));
		
	}
	
	/**
	 * Toggles the six before and six after stat objects; text_after_charaname is not touched.
	 */
	private void changeBAText(boolean b) {
		// before
		getStoredObject("text_before_cost").SetActive(b);							// Costステータス
		getStoredObject("text_before_goodness").SetActive(b);						// 属性ステータス
		getStoredObject("text_before_rank").SetActive(b);							// ランク/最大ランク
		getStoredObject("text_before_attack").SetActive(b);							// 攻撃
		getStoredObject("text_before_hp").SetActive(b);								// HP
		getStoredObject("text_before_nextrank").SetActive(b);						// 次のランクまで
		// after
		getStoredObject("text_after_cost").SetActive(b);							// Costステータス
		getStoredObject("text_after_goodness").SetActive(b);						// 属性ステータス
		getStoredObject("text_after_rank").SetActive(b);							// ランク/最大ランク
		getStoredObject("text_after_attack").SetActive(b);							// 攻撃
		getStoredObject("text_after_hp").SetActive(b);								// HP
		getStoredObject("text_after_nextrank").SetActive(b);						// 次のランクまで
	}
	
	/**
	 * The same path is used both as a file to load and as the key to look up its part.
	 */
	private String materialFoodTexture(int cardID) {
		return "card/p3-5_Cardevolution/" + cardID + ".png";
	}
	
	private void textureLoad() {

		// In the static case both material slots hold the same entry at staticSelectID+10, so
		// cardCount becomes 2.
		if(staticSelectID!= -1) {
			baseCard = staticParam.get(staticSelectID);
			materialCards = new CardInfo[2];
			materialCards[0] = staticParam.get(staticSelectID + 10);
			materialCards[1] = staticParam.get(staticSelectID + 10);
		} else {
			baseCard = CardEvolution.getBeforeData();
			materialCards = CardEvolution.getBeforeMaterial();
		}
		
		final ArrayList<String> files = new ArrayList<String>();
		files.add(baseCard.getMainTextureName());					//元のカード
		files.add(cardInfo.getMainTextureName());					//進化後のカード
		
		// Reset before counting, because the loop below only adds to it.
		cardCount = 0;
		for(int count = 0; count < 6; count++) {
			files.add("_common/header/bg_gaugemax_stamina.png");
		}
		
		// 素材
		for(final CardInfo card : materialCards) {
			if(card != null) {
				++cardCount;
				final String thumbnail = card.getThumbnailTextureName();
				// A missing thumbnail throws before any texture request is made.
				if(thumbnail == null) throw new AssertionError();
				files.add(thumbnail);
				files.add(materialFoodTexture(card.getCardMasterId()));
			}
		}
		
		final TextureMessage tm =
			new TextureMessage(texName, files.toArray(new String[files.size()]));
		final TextureManager textureManager = TextureManager.getInstance();
		textureManager.DeleteTexture(CardEvolutionMove.texName);
		// In the callback, count follows the same non-null order used to build the file list. So
		// victimN and foodN get the Nth non-null material, matching the indices cardCount covers.
		textureManager.LoadTextures(new Action.A0() {
			@Override
			public void Exec() {
				try {
					final TextureInfo texture =
						TextureManager.getInstance().getTexture(CardEvolutionMove.texName);
					
					final TexturePart baseCardTexturePart =
						texture.getTexturePart(baseCard.getMainTextureName());
					App.GetState().getStoredObject("target").SetTextureWithNewSprite(baseCardTexturePart);
					
					final TexturePart afterCardTexPart =
						texture.getTexturePart(cardInfo.getMainTextureName());
					App.GetState().getStoredObject("main").SetTextureWithNewSprite(afterCardTexPart);
					App.GetState().getStoredObject("card").SetTextureWithNewSprite(afterCardTexPart);

					int count = 0;
					for(final CardInfo card : materialCards) {
						if (card != null) {
							++count;
							final TexturePart materialCardTex
								= texture.getTexturePart(card.getThumbnailTextureName());
							final TexturePart foodCardTex
								= texture.getTexturePart(materialFoodTexture(card.getCardMasterId()));
							getStoredObject("victim" + count).SetTextureWithNewSprite(materialCardTex);
							getStoredObject("food" + count).SetTextureWithNewSprite(foodCardTex);
						}
					}
				} catch(final FileNotFoundException e) {
					App.Exception(e);
				}
				// Set even after a FileNotFoundException, so InitializeObject still goes on to set
				// up the objects.
				textureLoaded = true;
			}
		}, tm);
	}
	
}
