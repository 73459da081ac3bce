/*
 * Drives the quest result screen: InitializeObject reads the finished quest's prize from the game,
 * fills the reward texts, prepares the experience meter and one required-experience number per
 * rank, lays out the prize-card thumbnails and queues their textures, then swaps in a dungeon
 * layout when the quest is a dungeon. Update does nothing until InitializeObject sets initialized
 * at its end. After that it reapplies the stored text positions every frame and, for ordinary
 * quests, reacts each time the meter finishes filling by advancing the shown rank and revealing
 * the rank-up letters one at a time. The position fields are shared state: SetTextsPos(int) or
 * PosShiftObjectsForDungeon write them, and SetTextsPos() applies them. The button actions
 * registered in getObjectFactory end in onNextButton, which picks the next screen from the quest
 * type.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.CustomVoiceManager;
import jp.ralvavex.puzzdex.common.FooterSubmenu;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.common.SystemVoiceManager;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.Helper;
import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.model.QuestPrizeInfo;
import jp.ralvavex.puzzdex.model.RankMaster;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserStatus;
import jp.ralvavex.puzzdex.page.Game;
import jp.ralvavex.puzzdex.page.cardscene.CardDetail;
import jp.ralvavex.puzzdex.page.cardscene.ThumbnailCard;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.Animation2DObject;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.SpriteAnimation;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

/**
 * クエストクリア画面
 */
public class QuestEnd extends Scene {
	/**
	 * Frame counts for every rank-up letter except rankup_02_0: the grow phase lasts EXPANS_FRAME
	 * (7) frames and the return phase lasts ANIM_FRAME, 7 + 3 = 10 frames.
	 */
	private static final int EXPANS_FRAME = 7;
	private static final int REDUCT_FRAME = 3;

	private static final float SCALE_MAX = 3.2f;
	private static final int ANIM_FRAME = EXPANS_FRAME + REDUCT_FRAME;

	/**
	 * Frame counts for rankup_02_0; ANIM_R_FRAME (8 + 4 = 12) is also the frame count given to the
	 * rankup_motion sprite object and to its Start call.
	 */
	private static final int EXPANS_R_FRAME = 8;
	private static final int REDUCT_R_FRAME = 4;

	private static final float SCALE_R_MAX = 3.4f;
	private static final int ANIM_R_FRAME = EXPANS_R_FRAME + REDUCT_R_FRAME;
	/**
	 * Number of letter objects collected in InitializeObject, named rankup_02_0 through
	 * rankup_02_6.
	 */
	private static final int NUM_RANKUP_STR_LEN = 7;
	/**
	 * Update shows the next letter only once the counter exceeds 2 and then resets it to 0, so
	 * letters appear every third frame; starting at 2 lets the first increment pass the check at
	 * once.
	 */
	private static final int ANIMATION_INTERVAL = 2;

	/**
	 * Texture set that holds the prize-card, deck and helper thumbnails; it is loaded in
	 * InitializeObject and passed to every ThumbnailCard.setCard call.
	 */
	public static final String TEXTURE_NAME = "getcards";

	/**
	 * Gates Update. It stays false while InitializeObject runs, and also stays false if
	 * InitializeObject returns early because the prize is null.
	 */
	private boolean initialized = false;
	/**
	 * Set when a rank-up letter sequence should play; cleared once rankupArrayCopy runs empty.
	 */
	private boolean rankupAnimationStartFlag = false;

	private int animIntervalCounter = ANIMATION_INTERVAL;
	/**
	 * Counts the letters shown in the current sequence and goes back to 0 when the sequence ends.
	 */
	private int animIndex = 0;
	/**
	 * Set in SetUpExps to the number of required-experience numbers created.
	 */
	private int NUM_TEXT_MAX = 0;
	/**
	 * Index into maxExps of the single number currently shown; it rises by one on each rank-up.
	 */
	private int maxExpIndex = 0;

	/**
	 * Rank masters from the prize, one for each rank the gained experience passes through; two or
	 * more means the user ranked up, and rankIndex picks the entry shown in txt_rank.
	 */
	private ArrayList<RankMaster> ranks;
	/**
	 * One Number per rank master, each showing that rank's getNextAddExp value; only the entry at
	 * maxExpIndex is active.
	 */
	private ArrayList<Number> maxExps;
	private QuestInfo questInfo;
	private QuestPrizeInfo prize;
	private UserStatus userStatus;
	/**
	 * Letters rankup_02_0 to rankup_02_6, in that order; this is the template list.
	 */
	private ArrayList<Static2DObject> rankupArray;
	/**
	 * Work queue that Update consumes from its front; it is refilled from rankupArray before each
	 * further rank-up sequence.
	 */
	private ArrayList<Static2DObject> rankupArrayCopy;
	private boolean userIsRankup;
	/**
	 * Layout used to create the maxExps numbers: the game's own layout, or the fallback built in
	 * CreateObject.
	 */
	private LayoutManager.Layout maxExpLayout;
	private int rankIndex = 0;
	private Game game;

	// ダンジョン以来でシーンレイアウトが変わるためQuestEndが持っているレイアウト
	private Vector2 getMoneyPos;	// 獲得ゴールド表記位置
	private Vector2 getExpPos;		// 獲得経験値表記位置
	private Vector2 nowExpPos;		// 現在の経験値表記位置
	private Vector2 nextExpPos;		// NEXT表記位置
	/**
	 * Position of the deck text; SetTextsPos(int) changes it with the card row count.
	 */
	private Vector2 deckupPos;		// デッキに反映 と カニッシュ
	/**
	 * Only this X is used; SetTextsPos() takes the Y from nowExpPos so the slash lines up with the
	 * current-experience number.
	 */
	private Vector2 slashPos;		// / 表記位置

	/**
	 * The exp_bar_02 object. Update polls its meter value and its finish flag every frame.
	 */
	private NewExpMeterQuestResult newExpMeter;

	/**
	 * Copied from the quest info in InitializeObject; when true, Update skips all meter work and
	 * the dungeon layout replaces the normal one.
	 */
	private boolean isDungeon;

	/**
	 * Starts with the one-row text positions and reads the user status once; InitializeObject and
	 * SetUpExps later use that same reference.
	 */
	public QuestEnd(Game game) {
		super("p11-2_questresult", game);
		this.game = game;

		// テキストの表記位置を設定
		SetTextsPos(0);

		// ユーザーステータスを取得
		userStatus = User.GetCurrentUser().getUserStatus();

		initialized = false;
	}

	/**
	 * 必要なテクスチャ以外を破棄してから再初期化する
	 */
	@Override
	protected void RequireReinitializeObject(Object param) {
		// The names are collected here and the list is final so the queued Runnable can read it;
		// every texture not in the required list is deleted before the base class reinitializes.
		final ArrayList<String> texNames = new ArrayList<String>();
		TextureMessage[] texs = GetRequiredTextures();
		for (TextureMessage tex : texs) {
			texNames.add(tex.imageName);
		}
		App.GetActivity().QueueGLEvent(new Runnable() {
			@Override
			public void run() {
				TextureManager.getInstance().DeleteExcept(texNames);
			}
		});
		super.RequireReinitializeObject(param);
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();

		// The old layout's no-card label starts hidden; InitializeObject shows it again only when
		// the prize has no cards.
		Object2D.SetActive("no_card", false);

		this.maxExpLayout = game.getMaxExpLayout();
		// When the game provides no layout, a fallback is built: a system-font number at 440,540,
		// sized 100 by 25, in white.
		if (maxExpLayout == null) {
			maxExpLayout = new LayoutManager.Layout("p11-2_questresult", // page
																			// name
					1, // 種別
					"num_next_max_result", // レイアウト名
					"SystemFont", // テクスチャ名
					null, // 上側のレイアウト
					440, // X
					540, // Y
					100, // W
					25, // H
					"number", // アクション
					"10", // テキスト
					"white", // フォントの色
					null
					);
		}

	}

	@Override
	public void Update() {

		// Nothing runs before InitializeObject finishes, so fields such as questInfo and maxExps
		// are set by the time this code reads them.
		if (initialized) {
			// Reapplies the stored position fields every frame, so positions written later, such
			// as by PosShiftObjectsForDungeon, show on the next frame.
			SetTextsPos(); // 文章サイズによる再設定
			// Mission and dungeon results skip all meter and rank-up handling.
			if (!questInfo.getQuestMaster().isMission() && !isDungeon) {
				// 獲得経験値　数値設定
				int val = newExpMeter == null ? 0 : newExpMeter.getMeterValue();
				if(val <= 0){
					val = 0;
				}else{
					val = newExpMeter.getMeterValue();
				}
				Number.SetNum("now_exp_02", val);

				// This frame's work stops here when the new-layout bar or NEXT text is missing.
				if (this.getStoredObject("exp_bar_02") == null || this.getStoredObject("next_exp_02") == null) {
					return;
				}

				// The finish flag is cleared as it is read, so each completed fill is handled
				// exactly once. If the fill ended without a rank-up and the prize has gold, the
				// title dialog is shown instead.
				if (newExpMeter.getIncreaseFinishFlag()) {
					newExpMeter.setIncreaseFinishFlag(false);

					// A rank-up needs both the meter's verdict and at least two rank masters in
					// the prize.
					if (newExpMeter.IsRankUp() && userIsRankup) {
						this.maxExpIndex++;
						// Hides the previous required-experience number and shows the next one.
						// With 3 rank masters the indices are 0 to 2; a fourth rank-up raises
						// maxExpIndex to 3, fails this check, and leaves entry 2 visible.
						if (maxExps.size() > maxExpIndex) {
							maxExps.get(maxExpIndex - 1).SetActive(false);
							maxExps.get(maxExpIndex).SetActive(true);
						}

						// ランクアップSEの再生
						SoundManager.getInstance().stopSELoop();
						// The looping sound is stopped first so the rank-up effect is not played
						// over it.
						SoundManager.getInstance().playSE(R.raw.se54_result_rankup);

						// ランクアップアニメーション　開始
						rankupAnimationStartFlag = true;

						// ランクが複数アップしていたらランクも随時上昇
						if (ranks.size() > (rankIndex + 1)) {
							// The rank text advances only while another rank master remains, so it
							// never reads past the end of ranks.
							rankIndex++;
							RankMaster rank = ranks.get(rankIndex);
							Text.SetText("txt_rank", "" + rank.getRank());
						}
					} else if (prize.getGold() > 0) {
						// ダイアログ　表示の称号　獲得ダイアログ表示
						GuiDialog.ShowDialog("p11-2-2_resultgekota", null);
					}
				}

				// Runs on the same frame the flag is set, so the first letter can appear
				// immediately.
				if (rankupAnimationStartFlag) {
					animIntervalCounter++;
					if (animIntervalCounter > ANIMATION_INTERVAL) {
						// Takes letters from the front, so they appear in order from rankup_02_0
						// to rankup_02_6.
						Static2DObject obj = rankupArrayCopy.remove(0);
						obj.SetActive(true);
						// The first letter gets the larger, longer animation; the rest share the
						// smaller one.
						if (obj.getName().equals("rankup_02_0")) {
							SetRankUpRAnimation(obj);
						} else {
							SetRankUpAnimation(obj);
						}
						animIndex++;

						// NOTE 複数ランクアップした場合は再度ランクアップアニメーションを再生
						if (rankupArrayCopy.size() <= 0) {
							// ランクが満タンになったため経験値メータをリセットする
							newExpMeter.ResetMeter();
							// After the seventh letter the meter is reset; unless the last rank is
							// reached, it is restarted and the queue is refilled, so the next fill
							// completion plays the sequence again.
							animIndex = 0;
							rankupAnimationStartFlag = false;
							if (!newExpMeter.IsLastRank()) {
								SoundManager.getInstance().playSE(R.raw.se56_chararankup);
								newExpMeter.RestartMeter();
								rankupArrayCopy.addAll(rankupArray);
							}
						}

						// After a reveal the counter returns to 0, so three more frames pass
						// before the next letter.
						animIntervalCounter = 0;
					}
				}
			}
		}
	}

	/**
	 * テキストの表示位置を設定
	 */

	private void SetTextsPos() {

		// Applies the stored position fields to whichever text objects exist; missing objects are
		// skipped.
		Object2D txt = getStoredObject("get_money_txt_02");
		if (txt != null) {
			txt.SetPos(getMoneyPos);
		}

		txt = getStoredObject("get_exp_02");
		if (txt != null) {
			txt.SetPos(getExpPos);
		}

		txt = getStoredObject("next_exp_02");
		if (txt != null) {
			txt.SetPos(nextExpPos);
		}

		txt = getStoredObject("now_exp_02");
		if (txt != null) {
			txt.SetPos(nowExpPos);
		}

		txt = getStoredObject("txt_deckup");
		if (txt != null) {
			txt.SetPos(deckupPos);
		}

		// 付属の表示位置を変更
		txt = getStoredObject("txt_next_slash_02");
		if (txt != null) {
			// The slash keeps the X taken in NormalizationPosNewContents but follows the
			// current-experience row's Y.
			txt.SetPos(new ReadOnlyVector2(slashPos.getX(), nowExpPos.getY()));
		}

		// Each required-experience number keeps its X and moves to the current-experience row.
		// maxExps is created in InitializeObject, and this method is only called from Update after
		// initialization.
		for (Number number : maxExps) {
			number.SetPos(new ReadOnlyVector2(number.GetPos().getX(), nowExpPos.getY()));
		}

	}

	/**
	 * クエストクリア画面のレイアウトをダンジョン用に設定
	 */
	private void SetUpForDungeonResult() {
		// The content is filled first, then the normal parts are hidden, the dungeon texts are
		// shown and positions are moved; the text position fields changed last take effect on the
		// next SetTextsPos() call.
		SetObjectContentForDungeon();
		HideObjectsForDungeon();
		AppearObjectsForDungeon();
		PosShiftObjectsForDungeon();
	}

	/**
	 * ボーナス点を計算
	 * 
	 * @return スコア
	 */
	private long CalcBonusScore() {
		// The bonus is turn base × 50 + alive characters × 100 + capped combo × 20. For example,
		// 12 turns, 4 alive and 25 combos give 18×50 + 4×100 + 20×20 = 1700.
		long valueTurnBonus = 0;
		long valueAliveBonus = 0;
		long valueComboBonus = 0;

		int turnBonusBase = 20; // ターンボーナスの初期値
		int numAlive = 0;
		int numTurn = 0;
		int numCombo = 0;
		// The game's puzzle is cast to this package's Puzzle to read the clear turn and the best
		// combo.
		Puzzle puz = (Puzzle) game.getPuzzle();

		// ターンボーナス
		numTurn = puz.getClearTurn();

		// 生存ボーナス
		for (int charaIndex = 0; charaIndex < Game.CHARA_NUM; charaIndex++) {
			// Counts the alive characters among indices 0 to Game.CHARA_NUM - 1.
			if (this.game.GetChara(charaIndex).isAlive()) {
				numAlive++;
			}
		}

		// コンボボーナス
		numCombo = (puz.getMaxCombo() <= 20) ? puz.getMaxCombo() : 20;

		// The turn base is 30 minus turns when that is at most 20, otherwise it stays 20, and it
		// is floored at 0: 5 turns gives 20, 15 turns gives 15, and 35 turns gives 0.
		turnBonusBase = (30 - numTurn <= 20) ? 30 - numTurn : turnBonusBase;

		turnBonusBase = (turnBonusBase < 0) ? 0 : turnBonusBase;

		valueTurnBonus = turnBonusBase * 50;
		valueAliveBonus = numAlive * 100;
		valueComboBonus = numCombo * 20;

		return valueTurnBonus + valueAliveBonus + valueComboBonus;

	}

	/**
	 * クエストクリア画面のレイアウトをダンジョン用にする
	 */
	private void SetObjectContentForDungeon() {
		// The score starts at the display cap and is replaced only when the sum is below it, so
		// the shown score never exceeds 9999999999.
		long scoreForDungeon = 9999999999L;
		// The shown floor is getFloorOnDungeon plus 9; a value of 3 displays 12.
		long floor = 9 + game.getQuestInfo().getFloorOnDungeon();
		String layer = "最終到達" + floor + "階層";
		Text.SetText("txt_last_layer", layer);

		// スコアがオーバーしないように判定
		if ((game.getCharaBattle().getScoreForDungeon() + CalcBonusScore()) < 9999999999L) {
			scoreForDungeon = game.getCharaBattle().getScoreForDungeon() + CalcBonusScore();
		}
		Text.SetText("txt_score", "現在の獲得スコア：" + scoreForDungeon);

		// The rank-up texts are blanked because the dungeon result shows none of them.
		Text.SetText("txt_rankup_st", "");
		Text.SetText("txt_rankup_cost", "");
		Text.SetText("txt_rankup_friend", "");

		QuestPrizeInfo prize = game.getQuestInfo().getPrize();
		// The totals are cumulative, per-clear reward times clear count: 300 gold over 4 clears
		// shows 1200.
		long money = prize.getMoney() * game.getClearNumCounter();
		long exp = prize.getExp() * game.getClearNumCounter();
		Text.SetText("get_money_txt_02", "累計獲得ゴールド：" + money);
		Text.SetText("get_exp_02", "累計獲得経験値　：" + exp);
	}

	/**
	 * オブジェクトを隠す
	 */
	private void HideObjectsForDungeon() {
		// %02d gives the names get_cardpic01 through get_cardpic10, so all ten card slots are
		// hidden.
		for (int i = 0; i < 10; i++) {
			Object2D.SetActive(String.format("get_cardpic%02d", i + 1), false);
		}

		Object2D.SetActive("quest_title_02", false);
		Object2D.SetActive("non_card_02", false);
		Object2D.SetActive("get_card_02", false);

		Object2D.SetActive("now_exp_02", false);
		Object2D.SetActive("deckup_02", false);
		Object2D.SetActive("next_exp_02", false);
		Object2D.SetActive("txt_deckup", false);
		Object2D.SetActive("exp_bar_bg_02", false);
		Object2D.SetActive("txt_next_slash_02", false);

		// The rank-up letters and every required-experience number are hidden along with the
		// meter.
		for (Iterator<Static2DObject> iterator = rankupArray.iterator(); iterator.hasNext();) {
			Static2DObject obj = iterator.next();
			obj.SetActive(false);
		}

		for (Iterator<Number> iterator = maxExps.iterator(); iterator.hasNext();) {
			Object2D obj = iterator.next();
			obj.SetActive(false);
		}

		newExpMeter.SetActive(false);

		Object2D.SetActive("txt_rankup_st", false);
		Object2D.SetActive("txt_rankup_cost", false);
		Object2D.SetActive("txt_rankup_friend", false);
	}

	/**
	 * オブジェクトを出現させる
	 */
	private void AppearObjectsForDungeon() {

		// The dungeon-only texts that InitializeObject hides for ordinary quests are shown here.
		Object2D.SetActive("txt_last_layer", true);
		Object2D.SetActive("txt_score", true);
		Object2D.SetActive("txt_challenge_result_dungeon", true);
		Object2D.SetActive("txt_help_result_dungeon", true);
	}

	/**
	 * オブジェクトを位置修正する
	 */
	private void PosShiftObjectsForDungeon() {
		// ゴールド等アイテムテキスト位置変更
		this.getMoneyPos = new MutableVector2(60, 465);
		// These fields only move their texts when Update next calls SetTextsPos(); the line, the
		// deck icon and the next button below move immediately.
		this.getExpPos = new MutableVector2(60, 505);

		this.nextExpPos = new MutableVector2(330, 470);
		this.nowExpPos = new MutableVector2(400, 470);
		this.deckupPos = new MutableVector2(320, 640);

		Object2D line = this.getStoredObject("white_line_02");
		if (line != null) {
			line.SetPos(new MutableVector2(55, 400));
		}

		Object2D obj = this.getStoredObject("deckup_02");
		if (obj != null) {
			obj.SetPos(new MutableVector2(100, 640));
		}

		obj = this.getStoredObject("next_btn_02");
		if (obj != null) {
			obj.SetPos(new MutableVector2(230, 780));
		}
	}
	
	@Override
	public void InitializeObject() {
		// The objects are hidden and initialized is cleared first, so Update stays idle while the
		// screen is rebuilt.
		HideObjects();
		initialized = false;

		// The dungeon flag is kept in a field for Update, and the local copy is reused at the end
		// of this method.
		boolean isDungeon = game.getQuestInfo().isDungeon();
		this.isDungeon = isDungeon;
		questInfo = game.getQuestInfo();
		prize = questInfo.getPrize();
		// Without a prize the method stops before the base initialization, and initialized stays
		// false.
		if (prize == null) {
			return;
		}

		// Voice choice: "default" plays the system voice, "none" plays nothing, and any other
		// value is treated as a custom voice file name.
		super.InitializeObject();

		//クエストクリア
		String voiceFileName = CustomVoiceManager
									.getInstance()
									.getCustomVoiceScene(CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestResult.ordinal());
		if(voiceFileName.equals("default")){
			SystemVoiceManager
				.getInstance()
				.playSystemVoice(SystemVoiceManager.SYSTEM_VOICE_SCENE.QuestResult.ordinal(), false);
		} else if(!voiceFileName.equals("none")){
			CustomVoiceManager
				.getInstance()
				.playCustomVoice(voiceFileName, false);
		}

		// The header and footer are shown; the footer is reset and disabled while this screen is
		// up.
		Object2D.SetActive("headerMenu", true);
		Object2D.SetActive("footerMenu", true);
		MyPageFooter footer = (MyPageFooter) getStoredObject("footerMenu");
		if (footer != null) {
			footer.Reset();
			footer.footerEnable(false);
		}

		// The rank and required-experience indices restart at the first entry each time the screen
		// is shown.
		this.maxExpIndex = 0;
		this.rankIndex = 0;

		// At least two rank masters means the experience crossed into a new rank.
		ranks = (ArrayList<RankMaster>) prize.getRankMasters();
		userIsRankup = ranks.size() >= 2;

		// 一応ここでも表示位置を再設定
		SetTextsPos(0);

		// The meter object is added to the scene so it is updated and drawn with the others.
		newExpMeter = (NewExpMeterQuestResult) this.getStoredObject("exp_bar_02");
		this.Add(newExpMeter);

		// The new design is detected by both quest_title_02 and get_card_02 being present; its
		// parts are then moved 1000 units left.
		if (game.getStoredObject("quest_title_02") != null && game.getStoredObject("get_card_02") != null) {
			// 新しいデザインはこちらを通る
			NormalizationPosNewContents();
		}

		// quest_title_02=クエストタイトル
		if (game.getStoredObject("quest_title_02") != null && game.getStoredObject("get_card_02") != null) {
			Text.SetText("quest_title_02", "" + questInfo.getQuestMaster().getQuestName());
			// The new layout multiplies the rewards by the clear count; the old layout below shows
			// the raw prize values and a current/max rank text.
			long money = prize.getMoney() * game.getClearNumCounter();
			long exp = prize.getExp() * game.getClearNumCounter();
			Text.SetText("get_money_txt_02", "獲得ゴールド：" + money);
			Text.SetText("get_exp_02", "獲得経験値　：" + exp);
			Text.SetText("next_exp_02", String.format("NEXT"));
		} else {
			Text.SetText("text_quest_title", "" + questInfo.getQuestMaster().getQuestName());
			Text.SetText("get_money", "獲得ゴールド：" + prize.getMoney());
			Text.SetText("get_exp", "獲得経験値　：" + prize.getExp());
			Text.SetText("next_rank",
					String.format("次のランクまで：%1$d/%2$d", userStatus.getRankExp(), userStatus.getRankMaxExp()));
		}

		// ranku_up アニメ用画像準備
		if (game.getStoredObject("rankup_02_0") != null && game.getStoredObject("rankup_02_6") != null) {
			// nameも同じにしてみる
			rankupArray = new ArrayList<Static2DObject>();
			// The guard only checks letters 0 and 6, and this loop fetches all seven; each one is
			// hidden, renamed, added to the scene and stored in order.
			for (int i = 0; i < NUM_RANKUP_STR_LEN; i++) {
				Static2DObject obj = (Static2DObject) this.getStoredObject("rankup_02_" + i);
				obj.SetActive(false);
				obj.setName("rankup_02_" + i);
				Add(obj);
				rankupArray.add(obj);
			}
			// The queue starts as a full copy so the first rank-up can play the whole sequence.
			rankupArrayCopy = new ArrayList<Static2DObject>();
			rankupArrayCopy.addAll(rankupArray);
		} else {
			// アニメーション用画像の非表示
			Object2D.SetActive("rankup_motion", false);
		}

		// アラビア数字準備
		maxExps = new ArrayList<Number>();

		// ミッションのリザルトの場合の処理
		if (questInfo.getQuestMaster().isMission()) {
			// Mission results hide every experience element; the presence of get_money_txt_02 and
			// get_exp_02 decides which layout's objects are hidden.
			if (this.getStoredObject("get_money_txt_02") != null && this.getStoredObject("get_exp_02") != null) {

				// mission_pageの際の処理
				// キャッシュレイアウトの場合
				Object2D.SetActive("get_money_txt_02", false);
				Object2D.SetActive("get_exp_02", false);
				Object2D.SetActive("next_exp_02", false);
				Object2D.SetActive("exp_bar_bg_02", false);
				Object2D.SetActive("white_line_02", false);
				Object2D.SetActive("now_exp_02", false);

				for (Iterator<Number> iterator = maxExps.iterator(); iterator.hasNext();) {
					Object2D obj = iterator.next();
					obj.SetActive(false);
				}

				newExpMeter.SetActive(false);

			} else {
				// ドラクエレイアウトの場合
				Object2D.SetActive("get_money", false);
				Object2D.SetActive("get_exp", false);

				// rank表記関連を隠す
				Object2D.SetActive("next_rank", false);
				Object2D.SetActive("bg_exp_bar", false);
				Object2D.SetActive("exp_bar_frame", false);
				Object2D.SetActive("exp_bar", false);
			}
		} else {
			// 経験値アニメ更新
			Object2D expBar = null;

			// ドラクエレイアウトの場合
			if (null == expBar) {
				// The old layout's bar is used for the chained fill animation and the finish
				// callbacks.
				expBar = getStoredObject("exp_bar");
			}

			ArrayList<Animation> expAnimations = new ArrayList<Animation>();
			assert prize.getRankMasters().size() > 0;

			if (newExpMeter != null) {
				// The meter receives the current rank experience, the gained experience and the
				// rank masters; gained experience of 0 or less marks no increase, and the meter
				// and its background are then hidden.
				newExpMeter.SetupMeter((int) userStatus.getRankExp(), (int) prize.getExp(), prize.getRankMasters());
				if (prize.getExp() <= 0) {
					newExpMeter.setNoIncreaseFlag(true);
				}

				if (newExpMeter.isNoIncreaseFlag()) {
					// 経験値の増加なし
					newExpMeter.SetActive(false);

					Object2D.SetActive("exp_bar_bg_02", false);
				}

				// Tutorial quests hide the deck text icon.
				if (questInfo.getTutorial()) {
					Object2D.SetActive("deckup_02", false);
				}

				SoundManager.getInstance().playSE(R.raw.se56_chararankup);
			} else {

				// Without the new meter, one Scale animation per rank master is joined in order,
				// so the bar fills one rank segment after another.
				for (int i = 0; i < prize.getRankMasters().size(); i++) {
					expAnimations.add(CreateExpAnimation(prize, i));
				}

				if (prize.getRankMasters().size() > 1) {
					// The rank-up effect is attached only when more than one rank master means a
					// rank was crossed.
					expBar.setOnFinishAnimation(new Action.A0() {

						@Override
						public void Exec() {

							// ランクアップSEの再生
							SoundManager.getInstance().stopSELoop();
							SoundManager.getInstance().playSE(R.raw.se54_result_rankup);

							if (getStoredObject("rankup_02_6") != null && getStoredObject("rankup_02_0") != null) {
								// 新レイアウトの場合 マルチランクアップアニメーション　用
								animIntervalCounter = ANIMATION_INTERVAL;
								rankupAnimationStartFlag = true;
								rankupArrayCopy.clear();
								rankupArrayCopy.addAll(rankupArray);
							} else {
								// ドラクエレイアウトの場合
								Object2D rankupMotion = getStoredObject("rankup_motion");
								((SpriteAnimation) rankupMotion.GetSprite()).Start(0, ANIM_R_FRAME, false, 2);
								// The old layout plays the rankup_motion sprite from frame 0 to
								// ANIM_R_FRAME instead of the letters.
								rankupMotion.SetActive(true);
							}
						}
					});
				}
				SoundManager.getInstance().playSE(R.raw.se56_chararankup);
				expBar.SetAnimation(Animation.Join(expAnimations.toArray(new Animation[expAnimations.size()])));
			}
			// When the prize has gold, the title dialog is shown after the bar animation finishes.
			if (prize.getGold() > 0) {
				expBar.setOnFinishAnimation(new Action.A0() {

					@Override
					public void Exec() {
						// ダイアログ　表示の称号　獲得ダイアログ表示
						GuiDialog.ShowDialog("p11-2-2_resultgekota", null);
					}
				});
			}
		}

		List<CardInfo> cards;
		// A null card list is treated as empty, so the code below never has to check for null.
		if (prize.getCards() != null) {
			cards = prize.getCards();
		} else {
			cards = new ArrayList<CardInfo>();
		}

		// Ten slots; slot i is visible only when the prize has more than i cards. The images are
		// set later, in the texture callback.
		for (int i = 0; i < 10; i++) {
			ThumbnailCard thumbnailCard = (ThumbnailCard) this.getStoredObject(String.format("get_cardpic%02d", i + 1));

			// 後でリソース読み込みが必要
			// 画像の設定もそのときに
			thumbnailCard.SetActive(i < cards.size());
		}

		// カード情報と画像情報を設定する
		HashSet<String> files = new HashSet<String>();

		// The set keeps each thumbnail name once, so duplicate cards load one texture; deck
		// thumbnails are added to it later.
		int length = cards.size();

		if (length > 0) {
			for (Iterator<CardInfo> iterator = cards.iterator(); iterator.hasNext();) {
				CardInfo o = iterator.next();
				if (o != null) {
					String partName = o.getThumbnailTextureName();
					files.add(partName);
				}
			}
			// 獲得カードテキスト
			// ドラクエレイアウトの場合
			if (getStoredObject("non_card_02") == null) {
				// When cards exist, the no-card label is hidden, using the old or the new design's
				// name as present.
				Object2D.SetActive("no_card", false);
			} else {
				// レイアウト更新したときは非と表記
				Object2D.SetActive("non_card_02", false);
			}

			// カードの行数に応じた表記位置変更
			if (game.getStoredObject("quest_title_02") != null && game.getStoredObject("get_card_02") != null) {

				// Shift for one row of cards is 40 + thumbnail height; for two rows it is 80 +
				// 2×height + 40. A height of 100 gives 140 or 320.
				final float VAL_ADD_POS_LESS_NUM_CARDS_ONE_LINE = 40 + getStoredObject("get_cardpic01").GetSize().getY(); // １行以内の場合

				final float VAL_ADD_POS_OVER_NUM_CARDS_ONE_LINE = 80 + getStoredObject("get_cardpic01").GetSize().getY() * 2 + 40; // ２行以内の場合

				MutableVector2 addVal = new MutableVector2(0, VAL_ADD_POS_LESS_NUM_CARDS_ONE_LINE);
				// The first call only restores the one-row text positions; the second applies the
				// real row count, with up to 5 cards fitting one row.
				this.PosShiftContents(0, Vector2.Zero);
				if (cards.size() <= 5) {
					this.PosShiftContents(1, addVal);
				} else {
					addVal = new MutableVector2(0, VAL_ADD_POS_OVER_NUM_CARDS_ONE_LINE);
					this.PosShiftContents(2, addVal);
				}

				// サムネイルの位置を上にずらす
				Vector2 POS_SHIFT_THUMBNAIL = new MutableVector2(0, 297);
				// All ten thumbnails move up 297, while the rank-up letters move down by the same
				// offset as the text block.
				ArrayList<ThumbnailCard> objs = new ArrayList<ThumbnailCard>();
				for (int i = 1; i <= 9; i++) {
					ThumbnailCard obj = (ThumbnailCard) game.getStoredObject("get_cardpic0" + i);
					obj.SetPos(new MutableVector2(obj.GetPos()).Subtract(POS_SHIFT_THUMBNAIL));
					objs.add(obj);
				}
				ThumbnailCard obj = (ThumbnailCard) game.getStoredObject("get_cardpic10");
				obj.SetPos(new MutableVector2(obj.GetPos()).Subtract(POS_SHIFT_THUMBNAIL));
				objs.add(obj);

				for (Iterator<Static2DObject> iterator = rankupArray.iterator(); iterator.hasNext();) {
					Static2DObject object = iterator.next();
					object.SetPos(new MutableVector2(object.GetPos()).Add(addVal));
				}

			}

		} else {
			// With no cards, the no-card label of whichever design is present is shown.
			if (getStoredObject("non_card_02") == null) {
				Object2D.SetActive("no_card", true);
			} else {
				// レイアウト更新したときは非と表記
				Object2D.SetActive("non_card_02", true);
			}
		}

		// The required-experience numbers are created here, after the layout shifts above.
		SetUpExps(userStatus);

		// Deck thumbnails go into the same texture set, so one load covers the prize cards and the
		// deck.
		final List<CardInfo> deck = game.getDeck();
		for (CardInfo o : deck) {
			if (o != null) {
				String partName = o.getThumbnailTextureName();
				files.add(partName);
			}
		}

		// The callback fills the slots once the textures are loaded; list is a final alias so the
		// callback can read the cards.
		TextureMessage textureMessage = new TextureMessage(TEXTURE_NAME, files.toArray(new String[files.size()]));
		final List<CardInfo> list = cards;
		TextureManager.getInstance().LoadTextures(new Action.A0() {

			@Override
			public void Exec() {
				int size = list.size();
				// The size is logged when it is 10 or more, which is the number of slots created
				// on the screen.
				if (size >= 10) {
					Log.e("QuestEnd", "size = " + size);
				}
				ArrayList<ThumbnailCard> cardArrayList = new ArrayList<ThumbnailCard>();
				// Slots are filled in card order from get_cardpic01. A texture failure on one card
				// is logged and the rest still load.
				for (int i = 0; i < size; i++) {
					try {
						ThumbnailCard thumCard = ThumbnailCard.setCard(String.format("get_cardpic%02d", i + 1),
								list.get(i),
								TEXTURE_NAME);
						// A null result is skipped; each placed card gets the new icon and opens
						// its details when touched.
						if (thumCard != null) {
							cardArrayList.add(thumCard);
							thumCard.SetNewIcon();
							thumCard.OnTouchShowDetail();
						}
					} catch (FileNotFoundException e) {
						Log.e("Texture", e);
					}
				}

				// デッキのカード画像も設定する
				for (int i = 0; i < 6; i++) {
					// Deck slots cardpic00 to cardpic05 are filled only for entries that exist and
					// are not null.
					if (deck.size() > i && deck.get(i) != null) {
						try {
							ThumbnailCard.setCard(String.format("cardpic%02d", i), deck.get(i), TEXTURE_NAME);
						} catch (FileNotFoundException e) {
							Log.e("Texture", e);
						}
					}
				}

				// The helper's name and leader card fill the helper panel when the quest had a
				// helper.
				Helper helper = questInfo.getHelper();
				if (helper != null) {
					try {
						Text.SetText("username", helper.getName());
						ThumbnailCard cardpic = (ThumbnailCard) getStoredObject("cardpic");
						CardInfo leader = helper.getLeader();
						cardpic.setCard(leader, TEXTURE_NAME);
						Number.SetNum("cardrrank", leader.getRank());
						Number.SetNum("attack", leader.getAttack());
						Number.SetNum("hp", leader.getHp());
					} catch (FileNotFoundException e) {
						Log.e("Texture", e);
					}
				}
			}
		}, textureMessage);

		// The dungeon layout is applied after everything above, so its texts and hiding override
		// the normal setup.
		if (isDungeon) {
			SetUpForDungeonResult();
		} else {
			// ダンジョンじゃないときの表記は隠す
			Object2D.SetActive("txt_challenge_result_dungeon", false);
			Object2D.SetActive("txt_help_result_dungeon", false);
		}

		// When the new background exists, every old-layout object is hidden and the new labels are
		// written.
		if (game.getStoredObject("bg_result_02") != null) {
			game.getStoredObject("bg_questresult").SetActive(false);
			game.getStoredObject("text_quest_title").SetActive(false);
			game.getStoredObject("get_money").SetActive(false);
			game.getStoredObject("get_exp").SetActive(false);
			game.getStoredObject("next_rank").SetActive(false);
			game.getStoredObject("get_sum_card").SetActive(false);
			game.getStoredObject("next").SetActive(false);
			game.getStoredObject("bg_exp_bar").SetActive(false);
			game.getStoredObject("no_card").SetActive(false);
			game.getStoredObject("icon_up").SetActive(false);
			game.getStoredObject("exp_bar").SetActive(false);
			game.getStoredObject("exp_bar_frame").SetActive(false);
			game.getStoredObject("rankup_motion").SetActive(false);
			Object2D.SetActive("deckup_02", false);
			Text.SetText("get_card_02", "獲得カード一覧");
			Text.SetText("non_card_02", "獲得カードはありません");
			Text.SetText("txt_deckup", "デッキカードの好感度がアップ!!");
		}

		FooterSubmenu.HideSubmenu();
		MypageHeader.UpdateUser();

		// Set last, so Update only starts once every object above is in place.
		initialized = true;
	}

	private void SetUpExps(UserStatus userStatus) {
		// next_exp_02 exists only in the new layout.
		Text text = (Text) getStoredObject("next_exp_02");

		// Missions get no required-experience numbers, so maxExps stays empty for them.
		if (!questInfo.getQuestMaster().isMission()) {

			// 現在の経験値
			Number.SetNum("now_exp_02", (int) userStatus.getRankExp());

			// Only the new layout has next_exp_02.
			if (text != null) {
				new MutableVector2(text.GetPos()).Add(150.0f, 0.0f);
			}

			// ランクごとの必要経験値表記を用意
			for (RankMaster rankMaster : prize.getRankMasters()) {
				// One number per rank master, created hidden; rank masters needing 100, 150 and
				// 200 give three numbers.
				Number rankupExp = Number
						.CreateBySystemFont(10, (int) rankMaster.getNextAddExp(), maxExpLayout, 0xFFFFFFFF
						);
				rankupExp.SetActive(false);
				rankupExp.SetNum((int) rankMaster.getNextAddExp());
				maxExps.add(rankupExp);
				Add(rankupExp);
			}
			NUM_TEXT_MAX = maxExps.size();
			// The first rank's number is shown; this needs at least one rank master, and Update
			// switches to the next one on each rank-up.
			maxExps.get(0).SetActive(true);
		}
	}

	/**
	 * 新デザインのパーツを-1000移動させる
	 */
	private void NormalizationPosNewContents() {

		// Moves every new-design part 1000 units left; AddPos skips parts that are absent.
		final MutableVector2 subVal = new MutableVector2(-1000, 0);
		this.AddPos(game.getStoredObject("quest_title_02"), subVal);
		this.AddPos(game.getStoredObject("bg_result_02"), subVal);
		this.AddPos(game.getStoredObject("get_card_02"), subVal);
		this.AddPos(game.getStoredObject("non_card_02"), subVal);
		this.AddPos(game.getStoredObject("white_line_02"), subVal);

		this.AddPos(game.getStoredObject("get_money_txt_02"), subVal);
		this.AddPos(game.getStoredObject("get_exp_02"), subVal);

		this.AddPos(game.getStoredObject("next_exp_02"), subVal);
		this.AddPos(game.getStoredObject("exp_bar_bg_02"), subVal);
		this.AddPos(game.getStoredObject("deckup_02"), subVal);

		this.AddPos(game.getStoredObject("next_btn_02"), subVal);
		this.AddPos(game.getStoredObject("rankup_02_0"), subVal);
		this.AddPos(game.getStoredObject("rankup_02_1"), subVal);
		this.AddPos(game.getStoredObject("rankup_02_2"), subVal);
		this.AddPos(game.getStoredObject("rankup_02_3"), subVal);
		this.AddPos(game.getStoredObject("rankup_02_4"), subVal);
		this.AddPos(game.getStoredObject("rankup_02_5"), subVal);
		this.AddPos(game.getStoredObject("rankup_02_6"), subVal);
		this.AddPos(game.getStoredObject("now_exp_02"), subVal);

		Object2D obj = game.getStoredObject("txt_next_slash_02");
		this.AddPos(obj, subVal);

		// The slash's X is taken from its position after the shift; without the object it falls
		// back to Vector2.Zero.
		if (obj != null) {
			slashPos = new MutableVector2(game.getStoredObject("txt_next_slash_02").GetPos());
		} else {
			slashPos = Vector2.Zero;
		}
	}

	/**
	 * カードの行数に応じて各パーツの位置修正
	 * 
	 * @param numLine
	 */
	private void PosShiftContents(int numLine, Vector2 addVal) {

		// Stores the text positions for the row count, then shifts the line, the bar background,
		// the deck icon and the meter by the same offset.
		SetTextsPos(numLine); // テキスト位置変更
		this.AddPos(game.getStoredObject("white_line_02"), addVal); // 白線位置を修正
		this.AddPos(game.getStoredObject("exp_bar_bg_02"), addVal); // 下地位置を修正
		this.AddPos(game.getStoredObject("deckup_02"), addVal); // デッキに反映と文字
		this.AddPos(newExpMeter, addVal); // 経験値メータ
	}

	/**
	 * カード数によってテキストの表示位置を決定する
	 * 
	 * @param numLine
	 *            カードの表記が何段になるか
	 */
	private void SetTextsPos(int numLine) {

		// Each extra row of cards pushes the money and experience texts down: case 1 adds 40 and
		// case 2 adds 120 to the default positions, with the deck text at 665, 705 or 785.
		switch (numLine) {
			case 1: // ２段の場合
				this.getMoneyPos = new MutableVector2(60, 540);
				this.getExpPos = new MutableVector2(60, 580);

				this.nextExpPos = new MutableVector2(330, 540);
				this.nowExpPos = new MutableVector2(300, 580);
				this.deckupPos = new MutableVector2(320, 705);

				break;
			case 2: // ３段の場合
				this.getMoneyPos = new MutableVector2(60, 620);
				this.getExpPos = new MutableVector2(60, 660);

				this.nextExpPos = new MutableVector2(330, 620);
				this.nowExpPos = new MutableVector2(300, 660);
				this.deckupPos = new MutableVector2(320, 785);

				break;
			default: // １段の場合＆モックアップ時の設定
				this.getMoneyPos = new MutableVector2(60, 500);
				this.getExpPos = new MutableVector2(60, 540);

				this.nextExpPos = new MutableVector2(330, 500);
				this.nowExpPos = new MutableVector2(300, 540);
				this.deckupPos = new MutableVector2(320, 665);

				break;
		}

	}

	/**
	 * 現在の位置にくわえる
	 * 
	 * @param obj
	 * @param addVal
	 */
	private void AddPos(Object2D obj, Vector2 addVal) {

		// A null object or offset leaves everything unchanged.
		if (obj == null || addVal == null) {
			return; // obj 又 val がnullの場合処理に移行できない
		}
		// 現在のX座標
		float x = obj.GetPos().getX();
		// 現在のＹ座標
		float y = obj.GetPos().getY();

		// Adds the offset to each axis: (100, 200) plus (-1000, 0) gives (-900, 200).
		x += addVal.getX();
		y += addVal.getY();

		obj.SetPos(new MutableVector2(x, y));

	}

	private void SetRankUpAnimation(Static2DObject obj) {
		// The letter grows from 0.1 to SCALE_MAX while rising 80 units over 7 frames, then shrinks
		// to 1 and falls back over 10 frames, 17 frames in all.
		Vector2 dept = new ReadOnlyVector2(obj.GetPos());
		final Vector2 dest = new MutableVector2(obj.GetPos()).Add(0.0f, -80.0f);
		final Animation rankUpAnimation = new Scale(0.1f, SCALE_MAX, EXPANS_FRAME);
		final Animation rankUpAnimationMove = new Move(dept, dest, EXPANS_FRAME);

		Animation rankUpAnimationTmp = Animation.Merge(rankUpAnimation, rankUpAnimationMove);

		final Animation backAnimation = new Scale(SCALE_MAX, 1.0f, ANIM_FRAME);
		final Animation backAnimationMove = new Move(dest, dept, ANIM_FRAME);
		final Animation backAnimationComp = Animation.Merge(backAnimation, backAnimationMove);

		rankUpAnimationTmp = Animation.Join(rankUpAnimationTmp, backAnimationComp);

		obj.SetAnimation(rankUpAnimationTmp);

	}

	/**
	 * ランクアップアニメーション 新バージョン
	 * 
	 * @param obj
	 */
	private void SetRankUpRAnimation(Static2DObject obj) {

		// The first letter grows to 3.4 and rises 100 units over 8 frames, then returns over 12
		// frames, 20 frames in all.
		Vector2 dept = new ReadOnlyVector2(obj.GetPos());
		final Vector2 dest = new MutableVector2(obj.GetPos()).Add(0.0f, -100.0f);
		final Animation rankUpAnimation = new Scale(0.1f, SCALE_R_MAX, EXPANS_R_FRAME);
		final Animation rankUpAnimationMove = new Move(dept, dest, EXPANS_R_FRAME);

		Animation rankUpAnimationTmp = Animation.Merge(rankUpAnimation, rankUpAnimationMove);

		final Animation backAnimation = new Scale(SCALE_R_MAX, 1.0f, ANIM_R_FRAME);
		final Animation backAnimationMove = new Move(dest, dept, ANIM_R_FRAME);
		final Animation backAnimationComp = Animation.Merge(backAnimation, backAnimationMove);

		rankUpAnimationTmp = Animation.Join(rankUpAnimationTmp, backAnimationComp);

		obj.SetAnimation(rankUpAnimationTmp);

	}

	@Override
	public void Draw(GLRenderer renderer) {
		// Drawing is left to the base scene.
		super.Draw(renderer);
	}

	/**
	 * 獲得経験値アニメーション
	 * 
	 * @param prize
	 * @param i
	 */
	private Animation CreateExpAnimation(QuestPrizeInfo prize, int i) {
		// Builds one rank segment as an X-only scale on the bar. Middle segments go from 0 to 1;
		// the first starts at (prevExp - rank exp) / nextAddExp and the last ends at (postExp -
		// rank exp) / nextAddExp, with the divisor at least 1.
		List<RankMaster> ranks = prize.getRankMasters();
		final boolean isLast = i == ranks.size() - 1;
		RankMaster rankMaster = ranks.get(i);
		rankMaster.getExp();
		float from = 0;
		float to = 1;
		if (i == 0) {
			from = (prize.getPrevExp() - rankMaster.getExp()) / Math.max(1.0f, rankMaster.getNextAddExp());
		}
		if (isLast) {
			to = (prize.getPostExp() - rankMaster.getExp()) / Math.max(1.0f, rankMaster.getNextAddExp());
		}
		// A full bar takes 60 frames, with at least 1. Rank exp 1000, next 500, prev 1200 and post
		// 1450 give from 0.4, to 0.9 and 30 frames.
		float length = Math.max(1.0f, (to - from) * 60.0f);
		return new Scale(new MutableVector2(from, 1), new MutableVector2(to, 1), (long) length);
	}

	@Override
	public int getBGM() {
		// Background music played for this scene.
		return R.raw.bgm10_stageclear;
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		// Registers this screen's buttons on the parent's action factory, then wraps the parent
		// factory so that some layouts get custom objects.
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();
		actionFactory.registerAction("sp:next", new GuiAction() {

			@Override
			public Boolean Exec(Object2D obj, Vector2 position) {
				// フレンド申請チェック
				Helper helper = questInfo.getHelper();
				// A helper who is not yet a friend triggers the friend-request dialog first; its
				// yes and no actions continue to the next screen.
				if (helper != null && !helper.isFriend()) {
					// フレンド申請ポップアップ
					GuiDialog.ShowDialog("p11-2-1_resuletfriend", null);
				} else {
					// 次へボタンが押された
					onNextButton();
				}
				return true;
			}
		});
		// The friend proposal is queued through GameApi.Offer and its GameException is only
		// logged; the screen moves on without waiting for the result.
		actionFactory.registerAction("sp:yes", new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 position) {
				// フレンド申請する
				GameApi.Offer(new GameApi.Task() {
					@Override
					public void Exec(GameApi gameApi) throws ApiException {
						try {
							GameApi.GetInstance().FriendPropose(questInfo.getHelper().getUserId());
						} catch (GameException e) {
							Log.d("QuestEndFriend", e.getMessage());
						}
					}
				});

				// 次へボタンが押された
				onNextButton();
				return true;
			}
		});
		// Declining the friend request just continues to the next screen.
		actionFactory.registerAction("sp:no", new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 position) {
				// 次へボタンが押された
				onNextButton();
				return true;
			}
		});

		// Copies this factory's context to the parent before delegating, so objects created by the
		// parent see the same context.
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = this.context;
				Log.v("game", layout.getLayoutName());
				final String pageName = layout.getPageName();
				final String layoutName = layout.getLayoutName();
				Object2D d;
				if (pageName.equals("p11-2_questresult")) {
					// Card slots on the result page become thumbnail placeholders, and
					// rankup_motion becomes a paused, hidden sprite with ANIM_R_FRAME frames that
					// the bar callback starts.
					if (layoutName.startsWith("get_cardpic")) {
						return ThumbnailCard.createPlaceHolder(layout);
					}
					if (layoutName.equals("rankup_motion")) {
						final Animation2DObject object = new Animation2DObject(layout, new MutableVector2(1.0f,
								ANIM_R_FRAME), 1);
						d = object;
						object.Pause();
						d.SetActive(false);
						return d;
					}
				}
				// The card-details layout becomes a CardDetail bound to this scene, and the friend
				// dialog's cardpic becomes a thumbnail placeholder for the helper's leader.
				if (layoutName.equals("p3-3-1_Carddetails")) {
					d = new CardDetail(this, QuestEnd.this);
				} else if (pageName.equals("p11-2-1_resuletfriend") && layoutName.equals("cardpic")) {
					return ThumbnailCard.createPlaceHolder(layout);
				} else {
					d = parent.Create(layout);
				}
				return d;
			}
		};
	}

	/**
	 * 次へボタン処理
	 */
	private void onNextButton() {
		// The user refresh is handed to the game thread, so the state change below does not wait
		// for it.
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				User.UpdateUser();
			}
		});

		// Missions return to the mission page, dungeons to the dungeon top, tutorials to my page,
		// and every other quest, last or not, to the quest top.
		if (questInfo.getQuestMaster().isMission()) {
			App.SetState("quest", "p7_mission", null);
		} else if (questInfo.isDungeon()) {
			// ダンジョントップに飛ばす
			App.SetState("quest", "dungeonTop", null);
		} else {
			if (questInfo.getTutorial()) {
				App.SetState("menu", "mypage", null);
			} else if (!questInfo.isLastQuest()) {
				questInfo.getQuestMaster();
				App.SetState("quest", "p2_questTop", null);
			} else {
				App.SetState("quest", "p2_questTop", null);
			}
		}
	}
}
