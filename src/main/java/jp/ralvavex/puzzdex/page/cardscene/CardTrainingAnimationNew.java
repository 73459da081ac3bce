/*
 * Plays the post-training result sequence as a three-slide show: material cards merge into the
 * base card, the experience gauge fills through each rank gained, and a before/after status panel
 * appears. InitializeObject works in stages over successive calls. It first fetches the updated
 * card on the game thread, then loads the card textures, and only when both are done performs the
 * real slide setup. Update then drives each slide from the inherited frame counter, firing setup
 * methods at fixed frames, while taps advance slides behind a debounce on lastTouched. The rank-up
 * slide shares rankupNum, rankupCounter, currentRank and expIncreaseFrameCounter with the tables
 * built by SetupExpMeterValuesArray, which must run before any meter animation reads them.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.ralvavex.puzzdex.common.CommonParticle;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardRank;
import jp.ralvavex.puzzdex.page.CardTraning2;
import jp.ralvavex.puzzdex.R;
import jp.brilavia.android.Log;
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
import jp.brilavia.opengl.anim.LoopFade;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.anim.Sleep;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.AnimationNumber;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class CardTrainingAnimationNew extends SlideShow {
	
	private CardTraning2 training;

	/**
	 * Rank table from the training page; SetupExpMeterValuesArray takes differences of consecutive
	 * getExpSum values as per-rank experience requirements.
	 */
	private List<CardRank> ranks;
	/**
	 * Staging flags for InitializeObject: loadingCard stops a second fetch being queued,
	 * textureLoading stops a second texture load, and textureLoaded is set by the load callback.
	 * All three are cleared when setup finally runs.
	 */
	private boolean loadingCard;
	private boolean textureLoading; //テクスチャ読み込み中フラグ
	private boolean textureLoaded;
	/**
	 * Full-screen overlay drawn above the scene. It is opaque at start, fades out at frame 1 of
	 * the first slide and fades back in before the last slide is left.
	 */
	private Static2DObject darkenObject;
	private String TEX_NAME ;
	
	private ArrayList<CommonParticle> particles;
	private ArrayList<Vector2> defPosMaterials;
	
	/**
	 * Frames since the last rank-up step; compared against expMeterIncreaseFrameArray to decide
	 * when the next step fires.
	 */
	private int expIncreaseFrameCounter;
	private ArrayList<Integer> expMeterIncreaseFrameArray;
	private ArrayList<Integer> maxExpArray;
	/**
	 * Number of rank-up steps already played, running from 0 up to rankupNum.
	 */
	private int rankupCounter;
	private int rankupNum; //今回何回ランクアップするか
	private int currentRank; //現在のランク
	
	/**
	 * Number of non-null material cards, set by textureLoad; it sizes the material loops and the
	 * composition timing.
	 */
	private int cardCount;
	/**
	 * Time of the last accepted tap on App.getTime()'s clock; taps within 1.0 of it are ignored.
	 */
	private long lastTouched;
	
	/**
	 * Fixed start positions restored by SetDefaultValues, so each run's slide-in animations begin
	 * from the same spot.
	 */
	private MutableVector2 defPosBox;
	private MutableVector2 defPosGaugeBack;
	private MutableVector2 defPosTouchNext;
	/**
	 * Card as returned by the server after training; null until the background fetch in
	 * InitializeObject completes.
	 */
	private CardInfo cardInfo;
	
	
	
	
	/**
	 * Keeps the training page for its before/after data, material list and particle layout, and
	 * caches its rank table once. The texture set name is fixed, so each run replaces the same
	 * set.
	 */
	public CardTrainingAnimationNew(CardTraning2 traning2) {
		super("p3-4-2_cardTrainingAnimNew", traning2, new PagePath("cardtraning","p3-4_Cardtraning2", null), false);
		training = traning2;
		ranks = traning2.getCardRank();
		cardCount = 0;
		lastTouched = 0;
		TEX_NAME = "cardtraning_set";
	}
	
	
	/**
	 * The base card shrinks from double size to normal while fading in over 10 frames.
	 */
	private void SetUpBaseCardStart() {
		Object2D baseCard = getStoredObject("base_cardtraining");
		//ベースカードはじめ
		if(baseCard != null) {
			baseCard.SetActive(true);
			Animation animBaseCardIn = Animation.Merge(
					new FadeAlpha(0, 1, 10),
					new Scale(2, 1, 10));
			baseCard.SetAnimation(animBaseCardIn);
		}
	}
	
	/**
	 * Fades each material in while moving it 30 px up from its saved layout position.
	 * defPosMaterials.get(i) relies on the first cardCount material objects all existing, because
	 * CreateObject stores positions only for objects that are present.
	 */
	private void SetUpMaterialStart() {
		//素材はじめ
		for(int i = 0; i < cardCount; i++) {
			Object2D material = getStoredObject("material_training" + (i + 1));
			if(material != null) {
				material.SetActive(true);
				MutableVector2 pos = new MutableVector2(defPosMaterials.get(i));
				Animation animMaterialIn = Animation.Merge(
						new FadeAlpha(0, 1, 10),
						new Move(pos, pos.Add(0, -30), 10));
				material.SetAnimation(animMaterialIn);
			}
		}
	}
	
	/**
	 * Pulls the materials to the screen center one after another. Material i waits 2*i+1 frames,
	 * so with 3 materials the moves start 1, 3 and 5 frames after this call and each lasts 10
	 * frames. Meanwhile the circle shrinks from 5x to nothing while its alpha rises from 0.4 to
	 * 0.9.
	 */
	private void SetUpMaterialCompoundAnim() {	
		//素材を合成アニメ
		for(int i = 0; i < cardCount; i++) {
			Object2D material = getStoredObject("material_training" + (i + 1));
			if(material != null) {
				MutableVector2 pos = new MutableVector2(material.GetPos());
				Animation animMaterialCompound = Animation.Join(
						new Sleep(2 * i + 1),
						new Move(pos, Const.SCREEN_CENTER, 10));
				material.SetAnimation(animMaterialCompound);
			}
		}
		
		Object2D circle = getStoredObject("circle_training");
		if(circle != null) {
			Animation animCirlce = Animation.Merge(
					new FadeAlpha(0.4f, 0.9f, 10),
					new Scale(5, 0, 10));
			circle.SetAnimation(animCirlce);
			circle.SetActive(true);
		}
	}
	
	
	/**
	 * Sends every particle from the screen center toward a random point. The angle runs from 0 to
	 * 6.13 radians (nextInt(614)/100) and the distance from 500 to 999. For example, angle 1.57
	 * and distance 600 give a target offset about 600 on y, with x nearly unchanged.
	 */
	private void SetUpSuccessParticle() {
		for (CommonParticle par : particles ) {
			Random	random = new Random();
			float	randRot = random.nextInt(614)/100.0f;
			float	randRen = random.nextInt(500) + 500;
			float	destX = (float) Math.cos(randRot)*randRen + Const.SCREEN_CENTER.getX();
			float	destY = (float) Math.sin(randRot)*randRen + Const.SCREEN_CENTER.getY();
			par.startRadiate(Const.SCREEN_CENTER, new MutableVector2(destX, destY));
		}
	}
	
	/**
	 * Success beat: the base card swells to 2x in 7 frames and back in 5 with an ease-out curve,
	 * and particles burst. The circle expands from 0 to 6x while fading out over 20 frames.
	 * Particles fire only when the base card object exists.
	 */
	private void SetUpSuccessAnim() {
		
		Object2D baseCard = getStoredObject("base_cardtraining");
		if(baseCard != null) {
			Object2D.SetActive("base_cardtraining", true);
			
			Animation animBaseCardSuccess = Animation.Join(
					new Scale(1, 2, 7),
					new Scale(2, 1, 5));
			animBaseCardSuccess.setEase(Animation.EASING.EASE_OUT3);
			baseCard.SetAnimation(animBaseCardSuccess);
			
			SetUpSuccessParticle();
		}
		
		Object2D circle = getStoredObject("circle_training");
		if(circle != null) {
			Animation animCirlce = Animation.Merge(
					new FadeAlpha(1, 0, 20),
					new Scale(0, 6, 20));
			circle.SetAnimation(animCirlce);
			circle.SetActive(true);
		}
	}
	
	
	/**
	 * Timeline of the first slide, keyed on frame. The success beat and the slide change depend on
	 * cardCount, so they wait until every material has arrived. With 3 materials, the success
	 * fires at frame 51 and the slide advances at frame 71.
	 */
	private void DoCompositionAnimation() {
		switch (frame) {
		case 0:
			break;
			
		case 1:
			Object2D.SetActive("touch_to_skip_training", true);
			// Reveals the scene by fading the overlay out over 5 frames, then deactivates it so it
			// no longer draws.
			FadeAlpha fade = new FadeAlpha(1, 0, 5);
			fade.setOnFinish(new Action.A0() {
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
		
		// The last material starts moving at frame 30 + 2*cardCount - 1 and arrives 10 frames
		// later, which is always before 2*cardCount + 45.
		if(frame == 2 * cardCount + 45) {
			SetUpSuccessAnim();
		}else
		
		if(frame == 2 * cardCount + 45 + 20) {
			nextSlide();
		}
	}
	
	
	
	/**
	 * Fills the gain, NEXT and rank labels and starts the current-experience counter. The count-up
	 * lasts 40 frames unless more than one rank-up step has already played; in that case it uses
	 * the duration of that step.
	 */
	private void SetRankAnimTexts(int valGetExp, int valCurrent, int valNext, int oldRank) {
		//取得経験値
		Text.SetText("txt_getexp_training", "獲得経験値：");
		Number.SetNum("num_getexp_training", valGetExp);
		
		//次のランクまで              
		Text.SetText("txt_next_training","NEXT:");
		AnimationNumber current = (AnimationNumber) getStoredObject("num_next_current_training");
		
		int frame;
		if(rankupCounter > 1) {
			frame = expMeterIncreaseFrameArray.get(rankupCounter);
		}else {
			frame = 40;
		}
		// Counting starts from the pre-training experience, so the first frame shows the old
		// value.
		CardInfo baseCard = training.getBeforeData();
		
		current.SetNumWithCountUp(baseCard.getExp(), valCurrent, frame);
		
		SoundManager.getInstance().stopSELoop();
		SoundManager.getInstance().playSE(R.raw.se56_chararankup);
		
		Text.SetText("txt_next_slash_training", "/");
		Number.SetNum("num_next_max_training", valNext);
		
		
		//旧ランク
		Number.SetNum("num_oldrank_training", oldRank);
		
		// When called before any step (rankupCounter 0), both rank labels show the old rank;
		// DoRankupAnimation rewrites them on each later step.
		if(rankupCounter >= 1) {
			//新ランク
			Number.SetNum("num_newrank_training", oldRank + 1);
		}else {
			Number.SetNum("num_newrank_training", oldRank);
		}
	}
	
	/**
	 * Initialises the labels and meter from the pre-training card. The max is the old rank's
	 * requirement, and the meter jumps straight to the old experience, giving the gauge its
	 * starting fill.
	 */
	private void SetupObjectsForRankupAnim() {
		CardInfo baseCard = training.getBeforeData();
		int oldRank = baseCard.getRank();

		int valNextMax = baseCard.getMaxExp();
		int valNextCurrent = baseCard.getExp();
		
		//テキストセットアップ
		SetRankAnimTexts(training.getGetExp(), valNextCurrent, valNextMax, oldRank);
				
		//ゲージ
		Meter expMeter = (Meter) getStoredObject("expbar_training");
		if(expMeter != null) {
			expMeter.SetMax(valNextMax);
			expMeter.SetValueDirect(valNextCurrent);
		}
	}
	
	/**
	 * Builds the per-step tables. Each rank-up step lasts max(20, 40/i) frames, with i counting
	 * down from rankupNum. So 3 rank-ups give 20, 20, 40 and a single rank-up gives 40. With no
	 * rank-up there is one 60-frame step.
	 */
	private void SetupExpMeterValuesArray() {
		//アニメーション準備
		
		CardInfo baseCard = training.getBeforeData();
		int oldRank = baseCard.getRank();
		currentRank = oldRank;
		int finishRank = cardInfo.getRank();
		
		//ランクアップ回数
		rankupNum = finishRank - oldRank;
		
		rankupCounter = 0;
		expIncreaseFrameCounter = 0;
		if(rankupNum >= 1) {
			expMeterIncreaseFrameArray = new ArrayList<Integer>();
			maxExpArray = new ArrayList<Integer>();
			for(int i = rankupNum; i > 0; i-- ) {
				int frame;
				if((40 / i) < 20) {
					frame = 20;
				}else {
					frame = 40 / i;
				}
				expMeterIncreaseFrameArray.add(frame);
			}

			// maxExpArray gets one requirement per rank from the old rank through the final one:
			// rankupNum + 1 entries, or rankupNum when the final rank would index past the table.
			// Example: old rank 2, 3 rank-ups and 10 ranks give lastIndex 5 and requirements for
			// indices 2 to 5. Because of ranks.get(i - 1), oldRank must be at least 1.
			int lastIndex;
			//現在のカードランクが+rankupNumしても最大ランク内に収まった場合と、収まってない場合の分岐
			if(oldRank + rankupNum < ranks.size()) {
				lastIndex = oldRank + rankupNum;
			}else {
				lastIndex = oldRank + rankupNum - 1;
			}
			
			for(int i = oldRank; i <= lastIndex; i++) {
				int valNextMax = ranks.get(i).getExpSum() - ranks.get(i - 1).getExpSum();
				maxExpArray.add(valNextMax);
			}
		}else {
			expMeterIncreaseFrameArray = new ArrayList<Integer>();
			expMeterIncreaseFrameArray.add(60);
			
			int valNextMax = baseCard.getExp() + training.getGetExp();
			maxExpArray = new ArrayList<Integer>();
			maxExpArray.add(valNextMax);
		}
	}
	
	/**
	 * Starts the meter and counter for the current stage. While rank-ups remain, the meter fills
	 * to that rank's full requirement, maxExpArray[rankupCounter], and the counter counts from 0
	 * to it. After the last rank-up, it fills to the new card's current experience. When
	 * getNextExp is 0, it instead shows RANK MAX, hides the numbers and sets a full 1/1 gauge.
	 */
	private void DoMeterAndNumberAnim(Meter meter) {
		if(rankupCounter < rankupNum) {
			int idx = (rankupCounter >= 0 ? rankupCounter : 0);
			Number.SetNum("num_next_max_training", maxExpArray.get(idx));
			meter.SetValue(maxExpArray.get(idx), expMeterIncreaseFrameArray.get(idx));
			
			
			AnimationNumber current = (AnimationNumber) getStoredObject("num_next_current_training");
			// The counter's state is cleared before each count-up, so it restarts at 0 rather than
			// continuing from the previous stage.
			current.SetNum(0);
			current.SetFrameCounter(0);
			current.SetCurNum(0);
			current.SetNumWithCountUp(0, maxExpArray.get(idx), expMeterIncreaseFrameArray.get(idx));
		}else{
			
			// Uses the duration of the step just finished. With no rank-up, rankupCounter is 0 and
			// the single 60-frame entry is used.
			int idx = rankupCounter - 1 >= 0 ? rankupCounter - 1 : 0;
			
			//ランクＭＡＸのとき、次のランクがないのでGetNextExpで判別する
			if(cardInfo.getNextExp() != 0) {
				Number.SetNum("num_next_max_training", cardInfo.getMaxExp());
				meter.SetValue(cardInfo.getExp(), expMeterIncreaseFrameArray.get(idx));
				AnimationNumber current = (AnimationNumber) getStoredObject("num_next_current_training");
				current.SetNum(0);
				current.SetFrameCounter(0);
				current.SetCurNum(0);
				current.SetNumWithCountUp(0, cardInfo.getExp(), expMeterIncreaseFrameArray.get(idx));
			}else {
				Text.SetText("txt_next_training", "RANK MAX");
				Object2D.SetActive("num_next_max_training", false);
				Object2D.SetActive("num_next_current_training", false);
				Object2D.SetActive("txt_next_slash_training", false);
				meter.SetMax(1);
				meter.SetValueDirect(1);
			}
		}
		SoundManager.getInstance().stopSELoop();
		SoundManager.getInstance().playSE(R.raw.se56_chararankup);
	}
	
	/**
	 * Called every frame after frame 5 on the rank-up slide. When the current step's duration has
	 * elapsed, it advances rankupCounter, empties the meter, sets its max to the next requirement
	 * (clamped to the last entry) and starts the next stage. It returns true only on such a step.
	 * With durations 20 and 40, steps fire 20 frames and then 40 more frames after counting
	 * begins; after that rankupCounter equals rankupNum and nothing more happens.
	 */
	private boolean DoExpGaugeAnimation() {
		boolean started = false;
		
		expIncreaseFrameCounter++;
		
		Meter meter = (Meter) getStoredObject("expbar_training");
		
		if(rankupCounter < rankupNum && expIncreaseFrameCounter >= expMeterIncreaseFrameArray.get(rankupCounter)) {
			expIncreaseFrameCounter = 0;
			rankupCounter++;

			//ランクアップごとに最初から要求経験値は
			//メーターは0にしておく
			meter.SetValueDirect(0);
			meter.SetMax(maxExpArray.get(Math.min(rankupCounter, maxExpArray.size() - 1)));
			
			DoMeterAndNumberAnim(meter);
			
			started = true;
		}
		return started;
	}
	
	/**
	 * Restarts at most 6 idle particles along random center-out paths, leaving any still flying
	 * from an earlier burst untouched.
	 */
	private void ShowRankupParticle() {
		int idx = 0;
		for (CommonParticle par : particles) {
			if (!par.IsActive()) {
				Random	random = new Random();
				float	randRot = random.nextInt(614)/100.0f;
				float	randRen = random.nextInt(500) + 500;
				float	destX = (float) Math.cos(randRot)*randRen + Const.SCREEN_CENTER.getX();
				float	destY = (float) Math.sin(randRot)*randRen + Const.SCREEN_CENTER.getY();
				par.startRadiate(Const.SCREEN_CENTER, new ReadOnlyVector2(destX, destY));
				
				idx++;
				if(idx >= 6) {
					break;
				}
			}
		}
	}
	
	/**
	 * Shows or hides all rank and experience labels together; they stay hidden until frame 7 of
	 * the rank-up slide.
	 */
	private void SetparamTextActive(boolean b) {
		Object2D.SetActive("txt_getexp_training", b);
		Object2D.SetActive("txt_next_training", b);
		
		Object2D.SetActive("num_oldrank_training", b);
		Object2D.SetActive("num_newrank_training", b);
		Object2D.SetActive("num_getexp_training", b);
		
		Object2D.SetActive("txt_next_slash_training", b);
		Object2D.SetActive("num_next_current_training", b);
		Object2D.SetActive("num_next_max_training", b);
	}
	
	
	/**
	 * Slides the parameter box and the gauge background 30 px up from the spots SetDefaultValues
	 * restored, while fading them in over 7 frames.
	 */
	private void SetUpBoxinAnim() {
		//box
		FadeAlpha fadein = new FadeAlpha(0f, 1f, 7);
		Object2D box = getStoredObject("box_param_training");
		if(box != null) {
			MutableVector2 dest = new MutableVector2(box.GetPos()).Add(0, -30);
			Animation animIn = Animation.Merge(
				new Move(box.GetPos(), dest, 7),
				fadein
			);
			box.SetAnimation(animIn);
		}
		
		//gaugeback
		Object2D gaugeBg = getStoredObject("bg_expbar_training");
		if(gaugeBg != null) {
			MutableVector2 dest = new MutableVector2(gaugeBg.GetPos()).Add(0, -30);
			Animation animIn = Animation.Merge(
				new Move(gaugeBg.GetPos(), dest, 7),
				fadein
			);
			gaugeBg.SetAnimation(animIn);
		}
	}
	
	/**
	 * Timeline of the rank-up slide. Frame 5 builds the tables and resets the meter and labels, so
	 * no gauge code may run before it. This is why DoExpGaugeAnimation is only called for frames
	 * after 5.
	 */
	private void DoRankupAnimation() {
		switch (frame) {
		case 0:
			break;
			
		case 5:
			SetupExpMeterValuesArray();
			
			//オブジェクト作成
			SetupObjectsForRankupAnim();
			
			SetUpBoxinAnim();
			break;
			
		case 7:
			Object2D.SetActive("expbar_training", true);
			SetparamTextActive(true);
		// Case 7 has no break, so frame 7 also runs this and starts the meter animation as the
		// gauge appears; frame 10 starts it again.
		case 10:
			Meter meter = (Meter) getStoredObject("expbar_training");
			DoMeterAndNumberAnim(meter);
			break;
			
		default:
			break;
		}
		
		//テキスト、経験値アニメ
		if(frame > 5) {
			if(DoExpGaugeAnimation()) {
				//ランクアップが行われた場合演出
					//ランク最大の時は、nextをRANKMAXに変更
					if(cardInfo.getNextExp() == 0 && rankupCounter >= rankupNum) {
						//ランク最大になった時　1ランクアップ＋RANKMAX
						Object2D rankMax = getStoredObject("rankmax_training");
						// The RANK MAX badge is used only for the final step when the new card has
						// no next rank; every other step shows the rank-up badge. Both branches
						// set the rank labels to currentRank and currentRank + 1, then advance
						// currentRank.
						if(rankMax != null) {
							Object2D.SetActive("rankup_training", false);
							Number.SetNum("num_oldrank_training", currentRank);
							Number.SetNum("num_newrank_training", currentRank + 1);
							currentRank++;
							
							// The badge stretches from 3x wide and 0.3x tall to normal size while
							// fading in, then its finish callback switches it to a looping fade.
							Animation anim = Animation.Merge(
									new FadeAlpha(0, 1, 10),
									new Scale(new MutableVector2(3.0f, 0.3f), new MutableVector2(1.0f, 1.0f), 10));
							
							// Final copy so the anonymous callback can reach the badge.
							final Object2D obj = rankMax;
							anim.setOnFinish(new Action.A0() {
								public void Exec() {
									Animation anim = new LoopFade(30, 1.0f);
									obj.SetAnimation(anim);
								}
							});
							
							rankMax.SetAnimation(anim);
							rankMax.SetActive(true);
						}
					}else {
						Object2D rankUp = getStoredObject("rankup_training");
						if(rankUp != null) {
							Number.SetNum("num_oldrank_training", currentRank);
							Number.SetNum("num_newrank_training", currentRank + 1);
							currentRank++;
							
							Animation anim = Animation.Merge(
									new FadeAlpha(0, 1, 10),
									new Scale(new MutableVector2(2.0f, 0.2f), Vector2.E, 10));
							rankUp.SetAnimation(anim);
							rankUp.SetActive(true);
						}
					}
					// Particles and the rank-up sound play on every step, whichever badge was
					// shown.
					ShowRankupParticle();
					SoundManager.getInstance().stopSELoop();
					SoundManager.getInstance().playSE(R.raw.se54_result_rankup);
			}
		}
	}
	
	/**
	 * Shows or hides the before/after status labels filled by SetBAStatus; they are hidden during
	 * setup and shown at frame 5 of the detail slide.
	 */
	private void changeBAText(boolean b) {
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
	 * Detail slide: at frame 5 it swaps the skip prompt for the next prompt, which slides 280 px
	 * left over 30 frames from its reset position, and reveals the comparison labels.
	 */
	private void ShowDetale() {
		
		switch(frame) {
			case 0:
				break;
				
			case 5:
				Object2D next = getStoredObject("touch_to_next_training");
				if(next != null) {
					Object2D.SetActive("touch_to_skip_training", false);
					next.SetActive(true);
					Animation animPleaseTouch = new Move(defPosTouchNext, new MutableVector2(defPosTouchNext.x - 280, defPosTouchNext.y), 30);
					next.SetAnimation(animPleaseTouch);
				}
				
				changeBAText(true);
				
				break;
		}
	}
	
	
	
	
	/**
	 * Runs the current slide's timeline each frame and handles taps. A tap advances a slide only
	 * when more than 1.0 on App.getTime() has passed since the last accepted tap, so one tap
	 * cannot skip two slides. resetTapTrigger consumes the tap.
	 */
	@Override
	public void Update() {
		super.Update();
		
		UserOperations userOperations = App.GetActivity().getUserOperations();
		
		switch (curSlide) {
		case 0:
			DoCompositionAnimation();
			if(userOperations.isTapTrigger()) {
				if(lastTouched < App.getTime() - 1.0) {
					lastTouched = App.getTime();
					userOperations.resetTapTrigger();
					nextSlide();
				}
			}
			break;
			
		case 1:
			DoRankupAnimation();
			if(userOperations.isTapTrigger()) {
				if(lastTouched < App.getTime() - 1.0) {
					lastTouched = App.getTime();
					userOperations.resetTapTrigger();
					nextSlide();
				}
			}
			break;
			
		case 2:
			ShowDetale();
			if(userOperations.isTapTrigger()) {
				if(lastTouched < App.getTime() - 1.0) {
					// On the last slide, a tap instead fades the overlay in over 5 frames and
					// advances from the fade's finish callback. The IsAnimation check stops a
					// second tap from starting another fade.
					if(!darkenObject.IsAnimation()) {
						lastTouched = App.getTime();
						userOperations.resetTapTrigger();
						FadeAlpha fadeAlpha = new FadeAlpha(0, 1, 5);
						fadeAlpha.setOnFinish(new Action.A0(){
							public void Exec() {
								nextSlide();
							}
						});
						darkenObject.SetAnimation(fadeAlpha);
						darkenObject.SetActive(true);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the page once: binds the three slide roots, adds the overlay and a pool of 20
	 * particles, and records start positions.
	 */
	@Override
	public void CreateObject() {
		super.CreateObject();
		
		Object2D slide1 = getStoredObject("p3-4-2_cardTrainingNew");
		Object2D slide2 = getStoredObject("p3-4-2_cardTrainingResultNew");
		Object2D slide3 = getStoredObject("p3-4-2-1_Cardtrainingresult");
		
		// setSlide is called only when all three roots exist; a missing root is logged and the
		// slide show gets no slides.
		if (slide1 == null || slide2 == null || slide3 == null) {
			if (slide1 == null) {
				Log.e("slide is Null", "p3-4-2_cardTrainingNew");
			}
			if (slide2 == null) {
				Log.e("slide is Null", "p3-4-2_cardTrainingResultNew");
			}
			if (slide3 == null) {
				Log.e("slide is Null", "p3-4-2-1_Cardtrainingresult");
			}
		}else {
			setSlide(slide1, slide2, slide3);
		}
		
		jp.brilavia.opengl.TextureManager tm = jp.brilavia.opengl.TextureManager.getInstance();
		TexturePart tp = null;
		try {
			tp = tm.getTexturePart("splash_set", "darken");
			// A 640x1136 overlay at the origin covering the screen, with priority 90 so it draws
			// above the scene. A missing texture is rethrown unchecked.
			darkenObject = new Static2DObject(false, Vector2.Zero, new ReadOnlyVector2(640, 1136), tp);
			darkenObject.SetPriority(90);
			Add(darkenObject);
		} catch (final FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		
		//アニメーション登場位置セーブ
		defPosMaterials = new ArrayList<Vector2>();
		// Positions are saved only for material objects that exist, so indices in defPosMaterials
		// shift if a number is skipped.
		for (int i = 0; i < 10; i++) {
			Object2D material = getStoredObject("material_training" + (i + 1));
			if(material != null) {
				defPosMaterials.add(material.GetPos());
			}
		}
		
		//パーティクル生成
		LayoutManager.Layout parLayout = training.getLayoutParticle();

		particles = new ArrayList<CommonParticle>();
		for (int i = 0; i < 20; i++) {
			CommonParticle par = new CommonParticle(parLayout, false);
			par.SetActive(false);
			particles.add(par);
			Add(par);
		}
		
		//初期位置記憶
		defPosBox = new MutableVector2(320, 910);
		defPosGaugeBack = new MutableVector2(320, 900);
		defPosTouchNext = new MutableVector2(650, 995);
		
	}
	
	/**
	 * Puts the box, gauge background and next prompt back at their start spots, with the box and
	 * gauge transparent, so the slide-in animations replay the same way each run.
	 */
	private void SetDefaultValues() {
		//初期設定に戻す
		Object2D box = getStoredObject("box_param_training");
		if(box != null) {
			box.SetPos(defPosBox);
			box.SetColorAlpha(0);
		}

		Object2D gaugeBg = getStoredObject("bg_expbar_training");
		if(gaugeBg != null) {
			gaugeBg.SetPos(defPosGaugeBack);
			gaugeBg.SetColorAlpha(0);
		}
		
		Object2D next = getStoredObject("touch_to_next_training");
		if(next != null) {
			next.SetPos(defPosTouchNext);
			next.SetActive(false);
		}

	}
	
	/**
	 * Must be called repeatedly until ready. A call with no card queues the fetch, a call with the
	 * card but no textures starts textureLoad, and a call after the load callback has run does the
	 * real setup. Every call hides the scene objects and makes the overlay opaque, so nothing
	 * shows while loading.
	 */
	@Override
	public void InitializeObject() {
		App.GetState().setAllowReentrant(false);
		
		darkenObject.SetColorAlpha(1f);
		darkenObject.SetActive(true);
		
		Object2D.SetActive("base_cardtraining", false);
		for (int i = 0; i < 10; i++) {
			Object2D.SetActive("material_training" + (i + 1), false);
		}
		Object2D.SetActive("touch_to_next_training", false);
		Object2D.SetActive("touch_to_skip_training", false);
		

		final CardInfo baseCard = training.getBeforeData();
		
		if(cardInfo == null) {
			if(!loadingCard) {
				loadingCard = true;
				
				// The server call runs on the game thread; an ApiException is rethrown unchecked
				// before cardInfo is assigned.
				App.gameThread.Offer(new Runnable(){
					public void run() {
						try {
							cardInfo = GameApi.GetInstance().GetCard(training.getBaseCard().getCardId());
						} catch (ApiException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}else if(!textureLoaded){
			if (!textureLoading) {
				textureLoading = true;
				textureLoad();
			}
		}else {
			
			// Clearing the texture flags here makes a later run go through textureLoad again.
			textureLoading = false;
			textureLoaded = false;
			loadingCard = false;
			
			super.InitializeObject();
			
			lastTouched = 0;
			
			Object2D.SetActive("base_cardtraining", false);
			for (int i = 0; i < 10; i++) {
				Object2D.SetActive("material_training" + (i + 1), false);
			}
			Object2D.SetActive("touch_to_next_training", false);
			Object2D.SetActive("touch_to_skip_training", false);
			
			SetBAStatus(baseCard);
			changeBAText(false);
			
			MypageHeader.ShowHeader(false);
			MyPageFooter.ShowFooter(false);
			// When the slide show finishes, the header and footer return and the page's material
			// selection is cleared.
			setOnFinish(new Action.A0() {
				public void Exec() {
					MypageHeader.ShowHeader(true);
					MyPageFooter.ShowFooter(true);
					
					training.clearMaterialCard();
				}
			});
			
			Object2D card = getStoredObject("card_training_detail");
			if(card != null) {
				card.SetPos(new MutableVector2(186, 320));
			}
			
			Object2D.SetActive("rankup_training", false);
			Object2D.SetActive("rankmax_training", false);
			
			if(particles != null) {
				for( Object2D obj:particles) {
					obj.SetActive(false);
				}
			}
			// Resets the step counters; the frame-5 setup on the rank-up slide sets them again
			// from the fetched card.
			rankupCounter = 0;
			expIncreaseFrameCounter = 0;
			
			
			//レイアウトのものとは別部分追加設定
			
			SetDefaultValues();
			
			Object2D.SetActive("expbar_training", false);
			SetparamTextActive(false);
			Text.SetText("txt_next_training", "NEXT:");
		}
	}
	
	/**
	 * Fills the before labels from the pre-training card and the after labels from the fetched
	 * card. cardInfo must be non-null, which InitializeObject ensures by reaching this only after
	 * the fetch.
	 */
	private void SetBAStatus(CardInfo beforeData) {
		
		Number.SetNum("text_before_cost", beforeData.getCardMaster().getCost());
		
		Text.SetText("text_before_goodness", CardInfo.getGoodnessString(beforeData.getGoodness()));
		Text.SetText("text_before_rank", String.format("%d/%d", beforeData.getRank(), beforeData.getMaxRank()));
		
		Number.SetNum("text_before_attack", beforeData.getAttack());
		
		Number.SetNum("text_before_hp", beforeData.getHp());
		
		Text.SetText("text_before_nextrank", String.format("%d", beforeData.getNextExp()));
	
		Text.SetText("text_after_charaname", cardInfo.getCardName());
		
		Number.SetNum("text_after_cost", cardInfo.getCardMaster().getCost());
		
		Text.SetText("text_after_goodness", CardInfo.getGoodnessString(cardInfo.getGoodness()));
		Text.SetText("text_after_rank", String.format("%d/%d", cardInfo.getRank(), cardInfo.getMaxRank()));
		
		Number.SetNum("text_after_attack", cardInfo.getAttack());
		
		Number.SetNum("text_after_hp", cardInfo.getHp());
		
		Text.SetText("text_after_nextrank", String.format("%d", cardInfo.getNextExp()));
	}
	
	/**
	 * Skips silently when either the object or the part is absent.
	 */
	private void SetObjectTexture(TexturePart texturePart, Object2D obj) {
		if(obj == null || texturePart == null) {
			return;
		}
		obj.SetTextureWithNewSprite(texturePart);
	}
	
	/**
	 * Loads one texture set holding the base card image, six copies of the same common image path
	 * and each material thumbnail, and recounts cardCount as the non-null materials. The set is
	 * deleted first so it is rebuilt for this run's cards.
	 */
	private void textureLoad() {
		final CardInfo baseCard = training.getBaseCard();
		ArrayList<String> files = new ArrayList<String>();
		files.add(baseCard.getMainTextureName());
		
		cardCount = 0;
		for (int count = 0; count < 6; count++) {
			files.add("_common/header/bg_gaugemax_stamina.png");
		}
		
		// A material without a thumbnail fails at once, before any load starts.
		for (CardInfo card : training.getMaterialCards()) {
			if (card == null) {
				continue;
			}
			cardCount++;
			String thumbnail = card.getThumbnailTextureName();
			if (thumbnail == null) {
				throw new AssertionError();
			}
			files.add(thumbnail);
		}

		TextureMessage tm = new TextureMessage(TEX_NAME,
				files.toArray(new String[files.size()]));
		final TextureManager textureManager = TextureManager.getInstance();
		textureManager.DeleteTexture(TEX_NAME);
		// Load callback: gives the base image to the three base-card objects and assigns
		// thumbnails to material_training1 upward in list order. It skips null entries just as the
		// counting loop did, so the numbers match. textureLoaded is set even after a missing file
		// is reported, so InitializeObject still proceeds.
		textureManager.LoadTextures(new Action.A0() {
			public void Exec() {
				try {
					TextureInfo texture = textureManager.getTexture(TEX_NAME);
					TexturePart baseCardTexturePart = texture.getTexturePart(baseCard.getMainTextureName());
					SetObjectTexture(baseCardTexturePart, getStoredObject("base_cardtraining"));
					SetObjectTexture(baseCardTexturePart, getStoredObject("card_training_result"));
					SetObjectTexture(baseCardTexturePart, getStoredObject("card_training_detail"));
					
					int count = 0;
					
					for (CardInfo card : training.getMaterialCards()) {
						if (card == null) {
							continue;
						}
						
						count++;
						String thumbnailTextureName = card.getThumbnailTextureName();
						assert (thumbnailTextureName != null);
						TexturePart texturePart = texture
								.getTexturePart(thumbnailTextureName);

						assert (texturePart != null);
						getStoredObject("material_training" + count)
								.SetTextureWithNewSprite(texturePart);
					}
				} catch (FileNotFoundException e) {
					App.Exception(e);
				}
				textureLoaded = true;
			}
		}, tm);
	}
	
	
}
