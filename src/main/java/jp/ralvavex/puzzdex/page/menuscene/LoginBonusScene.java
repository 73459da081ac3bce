/*
 * Plays the daily login bonus presentation as a two-slide slideshow driven by frame numbers.
 * CreateObject reads the LoginBonusInfo passed in as the initializer parameter, hides and greys
 * the stamp and item objects, and fills in the bonus texts. It then starts an asynchronous texture
 * load whose callback assigns the card, card thumbnail and item thumbnails before setting
 * textureLoaded. InitializeObject blocks re-entry until the slideshow finishes and calls the base
 * initialization only once textures are loaded. Update then starts sounds and animations at fixed
 * frames on each slide, and showItems stamps each past day and animates the stamp for the current
 * one.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.model.LoginBonusInfo;
import jp.ralvavex.puzzdex.page.Menu;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ExternalStringManager;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.SlideShow;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Fade;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.anim.Sleep;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class LoginBonusScene extends SlideShow{
	private static final String texName = "loginBonus_set";
	public LoginBonusScene(Menu gameState) {
		super("p1_loginbonus", gameState, new PagePath("menu", null, null));
	}

	/**
	 * Fades in over 58 frames while sliding from (42, 276) to (-186, 210); it is started at frame
	 * 1 of slide 0.
	 */
	private final Animation hksAnimation = Animation.Merge(
			new Fade(0, 1, 58),
			new Move(new MutableVector2(42, 276), new MutableVector2(-186, 210), 58));

    /**
     * Rises from below over 20 frames, settles 30 px lower in 6, holds for 39, then fades out
     * while dropping back over 30, for 95 frames in total; it is started at frame 50.
     */
    private final Animation mikotoAnimation = Animation.Join(
    		new Move(new MutableVector2(330, 1200), new MutableVector2(330, 450), 20),
    		new Move(new MutableVector2(330, 450), new MutableVector2(330, 480), 6),
    		new Sleep(39),
    		Animation.Merge(
    				new FadeAlpha(1, 0, 30),
    				new Move(new MutableVector2(330, 480), new MutableVector2(330, 1200), 30)));

    /**
     * Bounces the card from zero to full scale in 30 frames when slide 1 begins.
     */
    private final Animation cardAnimation = new Scale(0,1,30).setEase(Animation.EASING.EASE_OUT_BOUNCE);

    /**
     * Set by the texture-load callback; InitializeObject runs the base initialization only when
     * this is true.
     */
    private boolean textureLoaded = false;

	@Override
	protected void CreateObject() {
		final LoginBonusInfo loginBonusInfo = (LoginBonusInfo)getInitializerParam();
		// Without a bonus parameter there is nothing to show, so the scene returns straight to the
		// menu page.
		if(loginBonusInfo == null) {
			App.SetState(new PagePath("menu", null, null));
		} else {
			super.CreateObject();
			setSlide(
					getStoredObject("p1_loginbonus_c1"),
					getStoredObject("p1_loginbonus_c2"));

			// スタンプ、アイテム
	        for(int i = 1; i <= 10; ++i) {
	        	// All ten slots stay hidden and grey until showItems reveals them at frame 60 of
	        	// slide 0.
	        	getStoredObject("stamp"+ i).SetActive(false);
	            getStoredObject("item"+i).SetActive(false);
	            getStoredObject("item"+i).SetColorRGBA(new float[]{0.5f, 0.5f, 0.5f,1.f});
	        }

	        getStoredObject("bonus_card_thumb").SetPriority(10);
	        getStoredObject("bonus_card_thumb").SetActive(false);
	        getStoredObject("bonus_card").SetActive(false);

	        getStoredObject("hks").SetColorRGBA(0, 0, 0, 1);

	        getStoredObject("bg_blue").SetActive(false);

	        textureLoaded = false;
	        // nextBonus is a zero-based index into the names, textures and thumbnails lists, and
	        // the displayed day is nextBonus + 1, so index 2 shows as day 3.
	        final int nextBonus = loginBonusInfo.getNextBonus();

	        String bonusName = loginBonusInfo.getNames().get(nextBonus);
	        String bonusText;
	        // Index 0 uses the fixed first-login text instead of the day-number format.
	        if(nextBonus==0) {
	        	// 初回ログインボーナス
	        	bonusText = ExternalStringManager.get("p1_loginbonus.text_bonus1");
	        	Text.SetText("text_bonus", bonusText, 0, GameConst.TextColorWhite);
	        } else {
	        	// 通常のログインボーナス
	        	String fmt = ExternalStringManager.get("p1_loginbonus.text_bonus");
		        bonusText = String.format(fmt, nextBonus + 1);
		        Text.SetText("text_bonus", bonusText, 0, GameConst.TextColorWhite);
	        }

	        String fmt = ExternalStringManager.get("p1_loginbonus.text_result");
	        String resultText = String.format(fmt, nextBonus+1, bonusName);
	        Text.SetText("text_result", resultText, 0, GameConst.TextColorWhite);

	        // The current card texture and its thumbnail go first, then every non-null thumbnail,
	        // all packed under texName, so the current thumbnail is listed twice.
	        ArrayList<String> files = new ArrayList<String>();
	        files.add(loginBonusInfo.getTextures().get(nextBonus));
	        files.add(loginBonusInfo.getThumbnails().get(nextBonus));
			for(String thumbnail : loginBonusInfo.getThumbnails()) {
				if(thumbnail!=null) {
					files.add(thumbnail);
				}
			}
			TextureMessage tm = new TextureMessage(texName, files.toArray(new String[files.size()]));
			LoginBonusInfo logbo = loginBonusInfo;
			TextureManager textureManager = TextureManager.getInstance();
			// Drops any set already stored under the same name before LoadTextures builds it from
			// this list.
			textureManager.DeleteTexture(texName);
			TextureManager.getInstance().LoadTextures(new Action.A0() {
						@Override
						public void Exec() {
							try {
								TextureManager textureManager = TextureManager.getInstance();
								TextureInfo texture = textureManager.getTexture(texName);
								TexturePart BonusCardTexturePart = texture.getTexturePart(logbo.getTextures().get(nextBonus));
								State state = App.GetState();
								state.getStoredObject("bonus_card").SetTextureWithNewSprite(BonusCardTexturePart);
					            TexturePart BonusCardThumbnailsPart = texture.getTexturePart(logbo.getThumbnails().get(nextBonus));
					            state.getStoredObject("bonus_card_thumb").SetTextureWithNewSprite(BonusCardThumbnailsPart);
					            state.getStoredObject("bonus_card_thumb").SetColorAlpha(0);

					        	// サムネイル
					            int count = 0;
					            for(String thumbnail : logbo.getThumbnails()) {
					            	if(thumbnail!=null) {
					            		++count;
						            	TexturePart ThumbnailTexturePart = texture.getTexturePart(thumbnail);
						            	state.getStoredObject("item"+count).SetTextureWithNewSprite(ThumbnailTexturePart);
					            	}
					            }
							} catch (FileNotFoundException e) {
								App.Exception(e);
							}
							// Set even after a failed part lookup has been reported, so the scene
							// still initializes.
							textureLoaded = true;
						}
					},
					tm);
		}
	}

	@Override
	public void InitializeObject() {
		// Re-entry stays disabled for the whole slideshow; the onFinish action below restores it.
		App.GetState().setAllowReentrant(false);

		showThunder(false);

		setOnFinish(new Action.A0() {
			@Override
			public void Exec() {
				App.GetState().setAllowReentrant(true);
			}
		});

		if(textureLoaded) {
			super.InitializeObject();
		}
	}

	@Override
	public void Update() {
		super.Update();

		// curSlide and frame come from SlideShow, and each case fires only on its exact frame.
		switch (curSlide) {
		case 0:
			switch(frame) {
			case 1:
		        Object2D hks = getStoredObject("hks");
		        SoundManager.getInstance().playSE(R.raw.se_loginbonus);
		        hks.SetActive(true);
		        hks.SetAnimation(hksAnimation);
				break;
			case 50:
				Object2D mikoto = getStoredObject("misaka_size2");
				mikoto.SetAnimation(mikotoAnimation);
				break;
			case 60:
				showItems();
				break;
			// Shows the thunder objects and fades the card thumbnail in over 60 frames.
			case 70:
				showThunder(true);
	            Object2D thumb = getStoredObject("bonus_card_thumb");
	            if(thumb != null) {
	                thumb.SetColorAlpha(0);
	                thumb.SetActive(true);
	                thumb.SetAnimation(Animation.Merge(new FadeAlpha(0, 1, 60)));
	            }
	            break;
			// Frame 150 moves on to slide 1, whose frame 1 reveals the blue background and the
			// bouncing card.
			case 150:
				nextSlide();
				break;
			default:
				break;
			}
			break;

		case 1:
			switch(frame) {
			case 1:
		        getStoredObject("bg_blue").SetActive(true);
		        SoundManager.getInstance().playSE(R.raw.se_loginbonus2);

				Object2D bonusCard = getStoredObject("bonus_card");
				if(bonusCard != null){
					bonusCard.SetActive(true);
					bonusCard.SetAnimation(cardAnimation);
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public int getBGM() {
		return R.raw.bgm01_maintheme;
	}

	private void showThunder(boolean val) {
		for(int i=1; i<=4; ++i) {
			getStoredObject("thunder"+i).SetActive(val);
		}
	}

    private void showItems() {
    	LoginBonusInfo loginBonusInfo = (LoginBonusInfo)getInitializerParam();
    	// Here nextBonus is the one-based day number, unlike the index in CreateObject; index 2
    	// gives 3, so stamps 1–2 show with items at 0.8 and item3 goes full white.
    	int nextBonus = loginBonusInfo.getNextBonus()+1;
        for(int i = 1; i <= 10; ++i) {
            Object2D.SetActive("item"+i, true);
            getStoredObject("item"+i).SetColorRGBA(new float[]{0.3f, 0.3f, 0.3f,0.3f});
        }

        // Days before today get a visible stamp and a dimmed item.
        for(int i = 1; i < nextBonus; ++i) {
        	getStoredObject("stamp"+ i).SetActive(true);
            getStoredObject("item"+i).SetColorRGBA(new float[]{0.8f, 0.8f, 0.8f,0.8f});
        }
        getStoredObject("item"+nextBonus).SetColorRGBA(new float[]{1f, 1f, 1f,1.f});
        Object2D stamp = getStoredObject("stamp"+ nextBonus);
        stamp.SetActive(true);
        // The stamp waits 20 frames, jumps to full alpha, then bounces from triple size down to
        // normal over 10 frames.
        stamp.SetAnimation(Animation.Join(
        		new Sleep(20),
        		new FadeAlpha(1, 1, 1),
        		new Scale(3,1,10).setEase(Animation.EASING.EASE_OUT_BOUNCE)
        		));
        // Keeps the stamp invisible during the 20-frame sleep until the FadeAlpha step sets its
        // alpha to 1.
        stamp.SetColorAlpha(0);
    }
}
