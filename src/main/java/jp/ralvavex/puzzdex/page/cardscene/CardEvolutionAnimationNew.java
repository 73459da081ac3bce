/*
 * Plays a card evolution as a three-slide slide show. Slide 0 flies the material cards into the
 * base card, slide 1 flashes to the evolved card with effects picked by rarity and element, and
 * slide 2 shows before/after stats. InitializeObject works as a staged loader over repeated calls:
 * it gets the before and after cards, then loads one combined texture set, and only after the load
 * callback sets textureLoaded does it reset state and start the slides. Update dispatches on the
 * current slide, drives each slide's effects from the frame counter, and moves on after a tap.
 * darkenObject and flashObject are full-screen overlays that cover the slide changes.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.CommonParticle;
import jp.ralvavex.puzzdex.common.LightLineEffect;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.page.CardEvolution2;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.SlideShow;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.anim.Sleep;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class CardEvolutionAnimationNew extends SlideShow {
	/**
	 * When non-null, this list supplies the cards by offset from staticSelectID: +0 is the before
	 * card, +5 the after card, +10 the material. When null, InitializeObject fetches the after
	 * card instead.
	 */
	private static List<CardInfo> staticParam = null;
	/**
	 * A value of -1 makes textureLoad take the materials from the evolution page rather than from
	 * staticParam.
	 */
	private static int staticSelectID = -1;
	CardEvolution2 evolution;
	
	String TEX_NAME;
	/**
	 * Number of non-null material cards, counted in textureLoad. It sets how many material objects
	 * animate and shifts the success and whiteout frames by 2 per card.
	 */
	int cardCount;
	
	Static2DObject darkenObject;
	Static2DObject flashObject;
	CardInfo beforeCard;
	CardInfo afterCard;
	/**
	 * textureLoading stops textureLoad from being started twice while the load is pending;
	 * textureLoaded is set by the load callback and lets the next InitializeObject call finish
	 * setup.
	 */
	boolean textureLoading;
	boolean textureLoaded;
	
	// アニメーション中の連打対策
	// 直前のタップから一定時間たっていなければ、次の処理に移らないようにロックをかける
	long lastTouched;

	// アニメーション用カウンタ
	int parInterval;
	/**
	 * Counts untapped frames since the last particle start; it is compared against parInterval in
	 * cardAnimation.
	 */
	int parIntervalCounter;

	// パーティクル表示に必要なクラス群
	ArrayList<CommonParticle> particles;
	
	// 「次へ」表示の移動開始位置
	MutableVector2 defPosTouchNext;
	
	/**
	 * Positions of the material objects as laid out, recorded once in CreateObject so each run
	 * starts the materials from the same place.
	 */
	ArrayList<MutableVector2> defPosMaterials;
	
	// カード情報ロード中フラグ
	boolean loadingCard;
	
	int level5AnimIndex;
	ArrayList<MutableVector2> level5textPoses;
	ArrayList<Static2DObject> level5PctTexts;
	
	
	public CardEvolutionAnimationNew(CardEvolution2 evolution) {
		super("p3-5-1_cardEvolutionAnimNew", evolution, new PagePath("cardevolution", "p3-5_Cardevolution2", null), false);
		this.evolution = evolution;
		this.cardCount = 0;
		this.lastTouched = 0;
		TEX_NAME = "cardevolution_set";
	}
	
	public CardEvolutionAnimationNew(CardEvolution2 evolution, PagePath pagePath) {
		super("p3-5-1_cardEvolutionAnimNew", evolution, pagePath, false);
		this.evolution = evolution;
		this.cardCount = 0;
		this.lastTouched = 0;
		TEX_NAME = "cardevolution_set";
	}
	
	private void SetUpBaseCardStart()
	{
		// 強化ベースカードの設定
		Object2D baseCard = this.getStoredObject("base_cardevolution");
		if (baseCard != null) {
			// The base card fades in while shrinking from double size to normal over 10 steps.
			baseCard.SetActive(true);

			Animation animBaseCardIn = Animation.Merge(
					new FadeAlpha(0.0f, 1.0f, 10),
					new Scale(2.0f, 1.0f, 10)
					);
			baseCard.SetAnimation(animBaseCardIn);
		}
	}
	
	private void SetUpMaterialStart()
	{
		// 素材カードのアニメーション設定
		for (int i = 0; i < cardCount; ++i) {
			Object2D material = this.getStoredObject("material_evolution" + (i + 1));
			if (material != null) {
				material.SetActive(true);

				// The animation starts from the recorded default position, not the current one,
				// because the compound animation leaves the cards at screen centre. The index i
				// assumes defPosMaterials holds at least cardCount entries.
				MutableVector2 pos = new MutableVector2(this.defPosMaterials.get(i));
				Animation animMaterialIn = Animation.Merge(
						new FadeAlpha(0.0f, 1.0f, 10),
						new Move(pos, pos.Add(0,-30), 10)
						);
				material.SetAnimation(animMaterialIn);
			}
		}
	}
	
	private void SetUpMaterialCompoundAnim()
	{
		// 素材カードを合成エリアに移動させるアニメーション
		for (int i = 0; i < cardCount; ++i) {
			Object2D material = this.getStoredObject("material_evolution" + (i + 1));
			if (material != null) {
				MutableVector2 pos = new MutableVector2(material.GetPos());
				// Delays are staggered by 2 per card, so with 3 materials the cards wait 1, 3 and
				// 5 before each moves to screen centre over 10.
				Animation animMaterialCompound = Animation.Join(
						new Sleep(i * 2 + 1),
						new Move(pos, Const.SCREEN_CENTER, 10)
						);
				material.SetAnimation(animMaterialCompound);
			}
		}

		// 円のアニメーション
		Object2D circle = this.getStoredObject("circle_evolution");
		if (circle != null) {
			// The circle collapses from scale 5 to 0 while brightening, which reads as energy
			// drawn inward; SetUpSuccessAnim later reverses this outward.
			Animation animCircle = Animation.Merge(
					new FadeAlpha(0.4F, 0.9F, 10),
					new Scale(5.0f, 0.0f, 10)
					);
			circle.SetAnimation(animCircle);
			circle.SetActive(true);
		}
	}
	
	private void SetUpSuccessParticle()
	{
		// 成功アニメのパーティクルを発射
		for (CommonParticle par : this.particles) {
			// 中心から出すパーティクルなので、ランダムの角度で設定
			Random random = new Random();
			// Together with the next line, this picks a random direction and a distance of 500 to
			// 999 from screen centre. For example, angle 0 and length 700 give a target 700 to the
			// right of centre.
			float randRot = (random.nextInt(614) / 100.0f);	// 0 <= x < 6.14
			float randRen = random.nextInt(500) + 500;
			float destX = (float) Math.cos(randRot) * randRen;
			float destY = (float) Math.sin(randRot) * randRen;
			destX += Const.SCREEN_CENTER.getX();
			destY += Const.SCREEN_CENTER.getY();
			par.startRadiate(Const.SCREEN_CENTER, new MutableVector2(destX, destY));
		}
	}
	
	private void SetUpSuccessAnim()
	{
		// 成功アニメーション
		Object2D baseCard = this.getStoredObject("base_cardevolution");
		if (baseCard != null) {
			// The object is activated through the static by-name call as well, before it gets the
			// pop animation; particles fire only if the base card exists.
			Object2D.SetActive("base_cardevolution", true);
			// The base card swells to double size over 7 steps, then settles back over 5, with
			// EASE_OUT3 applied to the joined animation.
			Animation animBaseCardSuccess = Animation.Join(
					new Scale(1.0f, 2.0f, 7),
					new Scale(2.0f, 1.0f, 5)
					);
			animBaseCardSuccess.setEase(Animation.EASING.EASE_OUT3);
			baseCard.SetAnimation(animBaseCardSuccess);
			
			// パーティクルを発射する
			SetUpSuccessParticle();
		}
		
		Object2D circle = this.getStoredObject("circle_evolution");
		if (circle != null) {
			// The circle now expands from 0 to 6 while fading out over 20 steps.
			Animation animCirlce = Animation.Merge(
					new FadeAlpha(1.0f, 0.0f, 20),
					new Scale(0.0f, 6.0f, 20)
					);
			circle.SetAnimation(animCirlce);
			circle.SetActive(true);
		}
	}
	
	private void setupWhiteoutAnim() {
		// Fades the white overlay in and then advances to slide 1. This runs both on the frame
		// schedule below and when a tap skips slide 0.
		flashObject.SetActive(true);
		Animation anim = new FadeAlpha(0, 1, 5);
		anim.setOnFinish(new Action.A0() {
			
			@Override
			public void Exec() {
				nextSlide();
			}
		});
		flashObject.SetAnimation(anim);
	}
	
	private void DoCompositionAnimation()
	{
		// Frame schedule for slide 0: frame 1 lifts the dark overlay, frame 5 brings in the base
		// card, frame 10 the materials, and frame 30 merges them.
		switch(frame)
		{
		case 1:
			// 「画面内をタッチするとスキップ」を表示する
			Object2D.SetActive("touch_to_skip_evolution", true);
			
			// 暗幕をフェードアウトさせる
			FadeAlpha fade = new FadeAlpha(1.0f, 0.0f, 5);
			fade.setOnFinish(new Action.A0() {
				
				@Override
				public void Exec() {
					darkenObject.SetActive(false);
				}
			});
			darkenObject.SetAnimation(fade);
			break;
			
		case 5:
			SetUpBaseCardStart();
			break;

		case 10:
			SetUpMaterialStart();
			break;

		case 30:
			SetUpMaterialCompoundAnim();
			break;
			
		default:
			break;
		}
		
		// 成功アニメーション
		if (frame == cardCount * 2 + 45) {
			SetUpSuccessAnim();
		} else
		if (frame == cardCount * 2 + 70) {
			setupWhiteoutAnim();
		}
	}
	
	/**
	 * レア度による「LEVEL UP」画像の設定をします。
	 * @param rarity
	 */
	private void SetUpLevelText(int rarity)
	{
		float scaleX, scaleY;
		
		// レア度による「LEVEL UP」の大きさの変更
		switch (rarity) {
		case 5:
			scaleX = 5.5f;
			scaleY = 0.55f;
			break;
			
		case 4:
			scaleX = 4.5f;
			scaleY = 0.45f;
			break;			
			
		case 3:
			scaleX = 3.5f;
			scaleY = 0.35f;
			break;
			
		case 2:
			scaleX = 3.0f;
			scaleY = 0.3f;
			break;
			
		case 1:
			scaleX = 2.5f;
			scaleY = 0.25f;
			break;
			
		default:
			scaleX = 6.5f;
			scaleY = 0.65f;
			break;
		}
		
		// レア度によってアニメーションを変える
		Animation animation;
		// Every rarity keeps an X stretch of ten times its Y squash, for example 5.5 by 0.55 for
		// rarity 5. The text collapses from this stretched shape to normal size over 7 steps;
		// unknown rarities get the widest stretch.
		animation = Animation.Merge(
			new FadeAlpha(0.3f, 1.0f, 7),
			new Scale(new MutableVector2(scaleX, scaleY), Vector2.E, 7)
			);
		
		// 2種類のデータがあるので、両方にアニメーションを設定
		Object2D shine = this.getStoredObject("lvupshine_evolution");
		if (shine != null) {
			// The same Animation instance is assigned to both the shine layer and the main text.
			shine.SetAnimation(animation);
			shine.SetActive(true);
		}
		
		Object2D main = this.getStoredObject("lvup_evolution");
		if (main != null) {
			main.SetAnimation(animation);
			main.SetActive(true);
		}
	}
	
	private void playSeWithRarity(int rarity) {
		// Rarities 4–5, 2–3 and 0–1 each share one sound; any other rarity plays nothing.
		switch (rarity) {
		case 5:
		case 4:
			SoundManager.getInstance().playSE(R.raw.se63_rare_ff_big);
			break;
		case 3:
		case 2:
			SoundManager.getInstance().playSE(R.raw.se62_rare_ff_middle);
			break;
		case 0:
		case 1:
			SoundManager.getInstance().playSE(R.raw.se61_rare_ff_small);
			break;
		default:
			break;
		}
	}
	
	private void SetUpEffects(int rarity, int element)
	{
		// パーティクルの発射間隔を変える
		switch (rarity) {
		case 5:
			this.parInterval = 1;
			break;

		case 4:
			this.parInterval = 2;
			break;
			
		case 3:
			this.parInterval = 3;
			break;

		case 2:
			this.parInterval = 4;
			break;
			
		case 1:
			this.parInterval = 4;
			break;

		case 0:
			this.parInterval = 4;
			break;

		default:
			break;
		}
			
		// ライトラインの色を変える
		float r = 1.0f;
		float g = 1.0f;
		float b = 1.0f;
		float a = 0.8f;
		
		// Elements 1 to 5 tint the light lines; any other element keeps white. Alpha stays at 0.8
		// for all.
		switch (element) {
		case 1:
			r = 1.0f;
			g = 0.4f;
			b = 0.4f;
			break;
			
		case 2:
			r = 0;
			g = 0.5f;
			b = 1.0f;
			break;
			
		case 3:
			r = 0;
			g = 1.0f;
			b = 0.5f;
			break;
			
		case 4:
			r = 0.55f;
			g = 0.2f;
			b = 0.75f;
			break;
			
		case 5:
			r = 1.0f;
			g = 1.0f;
			b = 0.6f;
			break;
			
		default:
			break;
		}
		
		LightLineEffect line = (LightLineEffect) this.getStoredObject("light_line_evolution");
		if (line != null) {
			line.SetColorLightLine(new float[] {r,g,b,a});
			// StartEffect takes the rarity; cardAnimation restarts the same effect with the same
			// rarity once every line has finished.
			line.StartEffect(rarity);
		}
	}
	
	private void ShowNextCardAndEffects()
	{
		// 表示に必要なデータを格納する
		CardInfo info = this.afterCard;

		// レア度による出し分け
		int rarity = info.getRarity();
		
		Text.SetText("name_result_evolution", info.getCardName());
		SetUpLevelText(rarity);
		
		playSeWithRarity(rarity);
		
		// 属性
		int element = info.getElement();
		
		SetUpEffects(rarity, element);
	}
	
	/**
	 * パーティクルをすべて非表示にする。
	 */
	private void HideParticle()
	{
		for (CommonParticle par : this.particles) {
			// Only running particles are reset; stopped ones are left as they are.
			if (!par.IsStoped())	par.reset();
		}		
	}
	
	/**
	 * SlideShow のスライドを次のスライドに送る。
	 * パーティクルの全非表示と、LightLineEffect の非表示も行う
	 * @param userOperations
	 */
	private void ChangeSlide(UserOperations userOperations)
	{
		// パーティクルをすべて非表示にする
		HideParticle();
		
		// 輝きのエフェクトを非表示に
		LightLineEffect lightLineEffect = (LightLineEffect) this.getStoredObject("light_line_evolution");
		if (lightLineEffect != null)
			lightLineEffect.AllHide();
		
		// The tap is cleared before advancing so that later tap checks do not read the same tap
		// again.
		userOperations.resetTapTrigger();
		this.nextSlide();
	}
	
	/**
	 * アニメーション用のパーティクルの表示を試みる
	 * 表示すべき場合は表示し、IntervalCounter をリセットする
	 */
	private void ShowParticle()
	{
		for (CommonParticle par : this.particles) {
			// Starts the first stopped particle from the 20-particle pool. If every particle is
			// still running, the counter is not reset, so a start is tried again on each following
			// untapped frame.
			if (par.IsStoped()) {
				par.start();
				this.parIntervalCounter = 0;
				break;
			}
		}
	}

	/**
	 * パーティクルとかを表示する
	 */
	private void cardAnimation()
	{
		// 黒い背景表示
		if (this.frame == 1) {
			// Frame 1 of slide 1 puts a 0.9-alpha dark backdrop behind the result.
			Static2DObject darkObjectBG = (Static2DObject) this.getStoredObject("grd_dark");
			if (darkObjectBG != null) {
				darkObjectBG.SetActive(true);
				darkObjectBG.SetColorAlpha(0.9f);
			}
		}

		// 真っ白アニメーション
		if (this.frame == 5) {
			// At frame 5 the flash appears at full brightness. The header swap, card name, effects
			// and sound all happen under it before it fades out.
			flashObject.SetActive(true);
			
			// 「次へ」の表示を出す
			Object2D next = getStoredObject("touch_to_next_evolution");
			if (next != null) {
				Object2D.SetActive("touch_to_skip_evolution", false);
				next.SetActive(true);
	
				// The "next" prompt slides 280 units left from (650, 995) to (370, 995) over 30
				// steps.
				Animation animPleaseTouch = new Move(this.defPosTouchNext,
						new MutableVector2(this.defPosTouchNext.x - 280, this.defPosTouchNext.y),
						30);
				next.SetAnimation(animPleaseTouch);
			}
			
			// 真っ白からフェードアウトするアニメーション
			Animation anim = new FadeAlpha(1.0f, 0.0f, 7);
			anim.setOnFinish(new Action.A0() {

				public void Exec() {
					// The overlay is hidden once transparent, leaving it ready for the next
					// whiteout.
					flashObject.SetActive(false);
				}
				
			});
			flashObject.SetAnimation(anim);
			
			ShowNextCardAndEffects();
		}
		
		LightLineEffect lightLineEffect = (LightLineEffect) this.getStoredObject("light_line_evolution");
		// From frame 6 onward, the light lines restart whenever all of them have finished, so the
		// glow loops until the slide changes.
		if (this.frame > 5 && lightLineEffect != null) {
			if (lightLineEffect.IsAllFinished()) {
				int rarity = afterCard.getRarity();
				lightLineEffect.StartEffect(rarity);
			}
		}
		
		// タッチされたフレームはカウントしないようにする
		UserOperations userOperations = App.GetActivity().getUserOperations();
		// Frames carrying a tap do not advance the counter. Until SetUpEffects sets parInterval at
		// frame 5, it is 0 after InitializeObject, so every untapped frame tries to start a
		// particle.
		if (!userOperations.isTapTrigger()) {
			this.parIntervalCounter++;
			if (parIntervalCounter >= this.parInterval) {
				// アニメーション用のパーティクルを表示する
				ShowParticle();
			}
		}

	}

	private void changeBAText(boolean b) {
		// Shows or hides all twelve before/after stat fields together; they start hidden and
		// appear at frame 5 of slide 2.
		Object2D.SetActive("text_before_cost", b);
		Object2D.SetActive("text_before_goodness", b);
		Object2D.SetActive("text_before_rank", b);
		Object2D.SetActive("text_before_attack", b);
		Object2D.SetActive("text_before_hp", b);
		Object2D.SetActive("text_before_nextrank", b);
		Object2D.SetActive("text_after_cost", b);
		Object2D.SetActive("text_after_goodness", b);
		Object2D.SetActive("text_after_rank", b);
		Object2D.SetActive("text_after_attack", b);
		Object2D.SetActive("text_after_hp", b);
		Object2D.SetActive("text_after_nextrank", b);
	}

	/**
	 * 詳細画面を表示する。
	 */
	private void ShowDetale()
	{
		// Only frame 5 does anything, revealing the next button and the stat texts.
		switch(this.frame) {
		case 5:
			Object2D.SetActive("btn_next", true);
			changeBAText(true);
			break;
			
		default:

			break;
		}
	}
	
	@Override
	public void Update() {
		super.Update();
		
		UserOperations userOperations = App.GetActivity().getUserOperations();
		
		// Each slide accepts a tap only if the last accepted one was more than 1.0 time unit
		// earlier. lastTouched starts at 0, so the first tap always passes.
		switch (this.curSlide) {
		case 0:
			// 合成アニメーション
			DoCompositionAnimation();
			// Tapping during composition skips straight to the whiteout, which then advances the
			// slide itself.
			if (userOperations.isTapTrigger()
					&& this.lastTouched < (App.getTime() - 1.0)) {
				this.lastTouched = App.getTime();
				userOperations.resetTapTrigger();
				// スキップする
				setupWhiteoutAnim();
			}
			break;
			
		case 1:
			// フラッシュアニメーション
			cardAnimation();

			// タッチによる画面遷移のマネージメント
			if (userOperations.isTapTrigger()
					&& this.lastTouched < (App.getTime() - 1.0)) {
				this.lastTouched = App.getTime();
				userOperations.resetTapTrigger();
				nextSlide();
			}
			break;
			
		case 2:
			// 詳細の表示
			ShowDetale();
			
			// Taps are also ignored while the dark overlay is animating, so a second tap cannot
			// restart the closing fade.
			if (userOperations.isTapTrigger()
					&& this.lastTouched < (App.getTime() - 1.0)
					&& !darkenObject.IsAnimation()) {
				this.lastTouched = App.getTime();
				userOperations.resetTapTrigger();
				// Fades the dark overlay in over 5 steps and only then advances the slide, so the
				// screen is covered before the transition.
				FadeAlpha fade = new FadeAlpha(0, 1, 5);
				fade.setOnFinish(new Action.A0() {
					
					@Override
					public void Exec() {
						nextSlide();
					}
				});
				darkenObject.SetAnimation(fade);
				darkenObject.SetActive(true);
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

	@Override
	public void CreateObject() {
		super.CreateObject();
		// スライド差し替え
		Object2D slide1 = getStoredObject("p3-5-1_cardEvolutionNew");
		Object2D slide2 = getStoredObject("p3-5-1_cardEvolutionResultNew");
		Object2D slide3 = getStoredObject("p3-5-1-1_Cardevolutionresult");
		// The three slide objects replace the default slides only if all three are found.
		if (slide1 != null && slide2 != null && slide3 != null) {
			setSlide(slide1, slide2, slide3);
		}

		final TextureManager textureManager = TextureManager.getInstance();
		try {
			// 暗幕
			TexturePart tex = textureManager.getTexturePart("splash_set", "darken");
			// Both overlays cover the full 640 by 1136 area centred at (320, 568). The white flash
			// gets priority 100 and the dark overlay 90.
			darkenObject = new Static2DObject(true, new MutableVector2(320, 568), new MutableVector2(640, 1136), tex);
			darkenObject.SetPriority(90);
			Add(darkenObject);
		} catch (FileNotFoundException e) {
			App.Exception(e);
		}
		try {
			// white
			TexturePart texturePart = textureManager.getTexturePart("splash_set", "white");
			flashObject = new Static2DObject(true, new MutableVector2(320, 568), new MutableVector2(640, 1136), texturePart);
			flashObject.SetPriority(100);
			Add(flashObject);
		} catch (FileNotFoundException e) {
			App.Exception(e);
		}

		
		// 素材カードの最初の位置を取得
		this.defPosMaterials = new ArrayList<MutableVector2>();
		// Up to 10 material slots are checked; missing ones are skipped, so the list holds only
		// the slots that exist.
		for (int i = 0; i < 10; ++i) {
			Object2D material = this.getStoredObject("material_evolution" + (i + 1));
			if (material != null) {
				this.defPosMaterials.add(new MutableVector2(material.GetPos()));
			}
		}
		
		// パーティクルの生成
		LayoutManager.Layout parLayout = this.evolution.getLayoutParticle();
		
		this.particles = new ArrayList<CommonParticle>();
		// A fixed pool of 20 particles is created hidden; ShowParticle reuses stopped ones, so at
		// most 20 run at once.
		for (int i = 0; i < 20; ++i) {
			CommonParticle par = new CommonParticle(parLayout, false);
			par.SetActive(false);
			
			particles.add(par);
			Add(par);
		}
		
		defPosTouchNext = new MutableVector2(650.0f, 995.0f);
	}

	/**
	 * The list and index are read by InitializeObject and textureLoad, and reset to null and -1
	 * when the slide show finishes.
	 */
	public static void setStaticParam(List<CardInfo> cardInfos, int selectCardId) {
		CardEvolutionAnimationNew.staticParam = cardInfos;
		CardEvolutionAnimationNew.staticSelectID = selectCardId;
	}

	@Override
	public void InitializeObject() {
		App.GetState().setAllowReentrant(false);
		// The dark overlay is forced opaque on every call, keeping the screen covered while the
		// cards and textures load.
		darkenObject.SetColorAlpha(1.0f);
		darkenObject.SetActive(true);
		
		// Stage 1: obtain the cards. loadingCard keeps a pending fetch from being queued again on
		// later calls.
		if (afterCard == null) {
			if (!loadingCard) {
				loadingCard = true;
				if (staticParam == null) {
					final CardInfo base_card = evolution.getBaseCard();
					// 前のカード情報をキャッシュ
					beforeCard = evolution.getBeforeData();
					// 進化後のカード情報を再取得
					App.gameThread.Offer(new Runnable() {

						public void run() {
							try {
								afterCard = GameApi.GetInstance().GetCard(base_card.getCardId());
							} catch (ApiException e) {
								throw new RuntimeException(e);
							}
						}

					});
				}
				else {
					// 前と後のカードをキャッシュ
					beforeCard = staticParam.get(CardEvolutionAnimationNew.staticSelectID);
					// Here both cards are set at once, so the very next call moves on to texture
					// loading.
					afterCard = staticParam.get(CardEvolutionAnimationNew.staticSelectID+5);
				}
			}
		} else {
			// Stage 2: card objects stay hidden while the textures load.
			Object2D.SetActive("base_cardevolution", false);
			Object2D.SetActive("touch_to_next_evolution", false);
			Object2D.SetActive("touch_to_skip_evolution", false);
			for (int j = 0; j < 10; j++) {
				Object2D.SetActive("material_evolution" + (j + 1), false);
			}
			if (!textureLoaded) {
				// テクスチャロード
				if (!textureLoading) {
					textureLoading = true;
					textureLoad();
				}
			} else {
				// The flags are reset for the next entry. afterCard is cleared when the slideshow
				// finishes, so a later entry fetches the card again.
				textureLoading = false;
				textureLoaded = false;
				loadingCard = false;
				// Stage 3, reached only after the load callback has run: the slide show is
				// initialised, then the page is reset for slide 0.
				super.InitializeObject();
				// 以下初期化
				lastTouched = 0;
				Object2D.SetActive("base_cardevolution", false);
				Object2D.SetActive("touch_to_next_evolution", false);
				Object2D.SetActive("touch_to_skip_evolution", false);
				for (int j = 0; j < 10; j++) {
					Object2D.SetActive("material_evolution" + (j + 1), false);
				}
				SetBAStatus();
				changeBAText(false);

				// p3-5 用
				MypageHeader.ShowHeader(false);
				MyPageFooter.ShowFooter(false);
		
				// 終了時にヘッダー・フッターを戻す
				this.setOnFinish(new Action.A0() {

					public void Exec() {
						MypageHeader.ShowHeader(true);
						MyPageFooter.ShowFooter(true);
						evolution.clearMaterialCards();
						CardEvolutionAnimationNew.setStaticParam(null, -1);
						afterCard = null;
					}
				});
				
				// The counter starts above the interval of 0, so the particle check in slide 1
				// passes from its first untapped frame.
				this.parIntervalCounter = 2;
				this.parInterval = 0;
				
				Object2D card = this.getStoredObject("card_evolution_detail");
				if (card != null) {
					// Puts the detail card back at (186, 320) each run.
					card.SetPos(new ReadOnlyVector2(186, 320));
				}
	
				// パーティクルの表示を非表示
				if (this.particles != null) {
					for (Object2D obj : this.particles)
						obj.SetActive(false);
				}
				
				Static2DObject darkObjectBG = (Static2DObject) this.getStoredObject("grd_dark");
				// This lookup is not null-checked, unlike the other getStoredObject results in
				// this class.
				darkObjectBG.SetActive(false);
				flashObject.SetActive(false);
			}
		}
	}
	
	/**
	 * Needs both beforeCard and afterCard. Rank is shown as "rank/max", for example rank 12 of 50
	 * gives "12/50"; exp is shown as a plain integer.
	 */
	private void SetBAStatus() {
		// 進化前
		jp.brilavia.opengl.object.Number.SetNum("text_before_cost", beforeCard.getCardMaster().getCost());
		Text.SetText("text_before_goodness", CardInfo.getGoodnessString(beforeCard.getGoodness()), .0f, GameConst.TextColorWhite);
		Text.SetText("text_before_rank", String.format("%d/%d", beforeCard.getRank(), beforeCard.getMaxRank()));
		jp.brilavia.opengl.object.Number.SetNum("text_before_attack", beforeCard.getAttack());
		jp.brilavia.opengl.object.Number.SetNum("text_before_hp", beforeCard.getHp());
		Text.SetText("text_before_nextrank", String.format("%d", beforeCard.getExp()));

		// 進化後
		Text.SetText("text_after_charaname", afterCard.getCardName(), .0f, GameConst.TextColorWhite);
		jp.brilavia.opengl.object.Number.SetNum("text_after_cost", afterCard.getCardMaster().getCost());
		Text.SetText("text_after_goodness", CardInfo.getGoodnessString(afterCard.getGoodness()), .0f, GameConst.TextColorWhite);
		Text.SetText("text_after_rank", String.format("%d/%d", afterCard.getRank(), afterCard.getMaxRank()));
		jp.brilavia.opengl.object.Number.SetNum("text_after_attack", afterCard.getAttack());
		jp.brilavia.opengl.object.Number.SetNum("text_after_hp", afterCard.getHp());
		Text.SetText("text_after_nextrank", String.format("%d", afterCard.getExp()));
	}

	private void SetObjectTexture(TexturePart texturePart, Object2D obj) {
		// A missing object or texture part leaves that object's sprite unchanged.
		if (obj != null && texturePart != null) {
			obj.SetTextureWithNewSprite(texturePart);
		}
	}

	private void textureLoad() {
		// 合成結果を表示するのに必要な before_card , after_card と素材カードのテクスチャを用意する
		
		CardInfo[] materialCards;
		// With no static index, the materials come from getBeforeMaterial. If its first 10 entries
		// are all null, getMaterialCards is used instead. The array must have at least 10 entries.
		if(staticSelectID == -1)
		{
			// 合成素材カードデータを一通り取得
			materialCards = this.evolution.getBeforeMaterial();
			
			boolean hasData = false;
			for (int i = 0; i < 10; ++i) {
				if (i < 10 && materialCards[i] != null) {
					hasData = true;
					break;
				}
			}
			if (!hasData) {
				materialCards = this.evolution.getMaterialCards();
			}
		} else
		{
			// In static mode, the single material at offset +10 is listed twice, so cardCount
			// becomes 2.
			CardInfo[] param = {
					CardEvolutionAnimationNew.staticParam.get(CardEvolutionAnimationNew.staticSelectID+10),
					CardEvolutionAnimationNew.staticParam.get(CardEvolutionAnimationNew.staticSelectID+10)
				};
			materialCards = param;
		}
		// Texture list order: the before card and after card main images, then 6 copies of the
		// gauge image, then one thumbnail per non-null material. All go into one texture set named
		// TEX_NAME.
		ArrayList<String> files = new ArrayList<String>();
		// 進化前後のカードをロード
		files.add(beforeCard.getMainTextureName());
		files.add(afterCard.getMainTextureName());
		// ゲージ用
		this.cardCount = 0;
		for (int i = 0; i < 6; ++i) {
			files.add("_common/header/bg_gaugemax_stamina.png");
		}
		for (CardInfo card : materialCards) {
			if (card != null) {
				cardCount++;
				String thumbnail = card.getThumbnailTextureName();
				if (thumbnail == null) {
					// Every counted material must have a thumbnail name; a missing one stops with
					// an AssertionError.
					throw new AssertionError();
				}
				files.add(thumbnail);
			}
		}
		final CardInfo[] finalCards = materialCards;
		TextureMessage textureMessage = new TextureMessage(TEX_NAME,
				files.toArray(new String[files.size()]));

		final TextureManager textureManager = TextureManager.getInstance();
		// The previous set with the same name is deleted first, so the load builds it fresh from
		// this list.
		textureManager.DeleteTexture(TEX_NAME);
		textureManager.LoadTextures(new Action.A0() {

			public void Exec() {
				try {
					// 進化前
					TextureInfo texture = textureManager.getTexture(TEX_NAME);
					TexturePart texturePart = texture.getTexturePart(beforeCard.getMainTextureName());
					// The base card is looked up through the current app state, while the other
					// objects are looked up on this page.
					Object2D obj = App.GetState().getStoredObject("base_cardevolution");
					SetObjectTexture(texturePart, obj);

					// 進化結果
					TexturePart afterTexture = texture.getTexturePart(afterCard.getMainTextureName());
					obj = getStoredObject("card_result_evolution");
					SetObjectTexture(afterTexture, obj);

					// 進化後詳細
					obj = getStoredObject("card_evolution_deteil");
					SetObjectTexture(afterTexture, obj);

					// 素材
					int indexDetail = 0;
					// Material objects are numbered by order among the non-null cards, so cards in
					// slots 0 and 3 go to material_evolution1 and material_evolution2.
					for (CardInfo card : finalCards) {
						if (card != null) {
							indexDetail++;
							// Thumbnail用
							texturePart = texture.getTexturePart(card.getThumbnailTextureName());
							obj = getStoredObject("material_evolution" + indexDetail);
							SetObjectTexture(texturePart, obj);
						}
					}

				} catch (FileNotFoundException e) {
					App.Exception(e);
				}
				// This flag is set even when a texture part lookup failed, so the next
				// InitializeObject call still finishes setup.
				textureLoaded = true;
			}
		}, textureMessage);
	}
}
