/*
 * Runs a timed tap battle as a state machine driven by Update. A countdown leads into a ten-second
 * touch phase, during which foe targets pop up at random spots in the frame. The hits are then
 * turned into an attack, and the cycle loops back. The ten MissionTarget objects are pooled:
 * missionTargetsStandby holds the idle ones, showTarget takes one out, and each comes back through
 * returnTarget when its fade-out ends. CharaBattle does the fighting, and setCleared moves the
 * scene to CLEAR, which later opens the result scene.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.model.FoeMaster;
import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.page.Game;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.Rectangle;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;

public class MissionScene extends Scene implements IPuzzle {

	/**
	 * Size of the target pool; PRE_BATTLE waits until the standby set holds this many again,
	 * meaning every target is idle.
	 */
	private static final int MAX_STAND_BY = 10;
	/**
	 * Indexed by the value given to setCountDown, so count 0 shows "start" and count 4 shows
	 * "none".
	 */
	private static String[] CountName = { "start",
		"count1",
		"count2",
		"count3",
		"none" };

	/**
	 * Milliseconds a shown target stays before it fades out on its own.
	 */
	private static final int TIME_TO_FADEOUT = 1000;

	private final ArrayList<MissionTarget> missionTargets = new ArrayList<MissionTarget>();
	/**
	 * Targets free to be shown; a set, so re-adding one in PRE_BATTLE cannot duplicate it.
	 */
	private final HashSet<MissionTarget> missionTargetsStandby = new HashSet<MissionTarget>();

	private Meter timerBar;
	/**
	 * Wall-clock deadline in ms for the touch phase, set in CLEAN_UP and pushed forward by the
	 * time spent paused.
	 */
	private long timeLimit;
	/**
	 * Used two ways: an App.getTime deadline during COUNT_DOWN and a frame counter (from 30)
	 * during NEXT_WAIT.
	 */
	private long timer;
	private PUZZLE_STATE oldState;
	private CharaBattle charaBattle;
	private PUZZLE_STATE puzzleState = PUZZLE_STATE.START_WAIT;
	private boolean pause = false;
	private long lastTime = 0;

	private int clearCountDown = 0;
	/**
	 * Last value given to setCountDown, which skips repeats; InitializeObject resets it to -1 to
	 * force a redraw.
	 */
	private int lastCount = 5;
	private Random random = new Random();
	private Rectangle targetRectangle;
	/**
	 * Hits since the last attack; passed to DoAttack and then reset.
	 */
	private int touchCount;


	private final Game game;

	public MissionScene(Game game) {
		super("p17_missionbattle", game);
		this.game = game;
	}

	@Override
	public void Continue() {
		charaBattle.Continue();
		charaBattle.DoTask();
		setPause(false);
	}

	@Override
	public int getBGM(){
		return R.raw.bgm08_boss_theme3;
	}

	/**
	 * While paused, each call adds the time since lastTime to timeLimit, so a pause never uses up
	 * the window; the result is clamped to 0..10000, e.g. 2500 ms left returns 2500 and an overdue
	 * deadline returns 0.
	 */
	public long getRestTime() {
		long now = System.currentTimeMillis();
		if (pause) {
			timeLimit += now - lastTime;
			lastTime = now;
		}
		return Math.max(0, Math.min(timeLimit - now, 10000));
	}

	/**
	 * Each hit adds one non-element attack point; the combo label follows the target, with x
	 * clamped to 144..547, so a target at x=600 shows its label at 547.
	 */
	public void touched(MissionTarget missionTarget) {
		charaBattle.AddNonElementAttackPoint(1);
		touchCount++;

		// 「〇 コンボ」を表示
		Object2DGroup puzzleCombo = (Object2DGroup)game.getStoredObject("puzzle_combo");
		puzzleCombo.SetAnimation(new Scale(0f, 1f, 10));
		puzzleCombo.SetColorAlpha(1.0f);
		MutableVector2 pos = new MutableVector2(missionTarget.GetPos());
		if ( pos.x < 144 ) pos.x = 144;
		else if ( pos.x > 547 ) pos.x = 547;
		puzzleCombo.SetPos( pos );
		puzzleCombo.SetActive(true);
		jp.brilavia.opengl.object.Number.SetNum("num_combo", touchCount);

	}


	public void returnTarget(MissionTarget missionTarget) {
		missionTargetsStandby.add(missionTarget);
	}

	@Override
	protected void CreateObject() {
		// Nothing is built until quest info exists, the game is initialized and the scene is
		// loaded.
		if (game.getQuestInfo() == null || !game.isInitialized() || !isLoaded()) return;

		game.getCharacterGroup().Clear();
		game.getFoeGroup().Clear();
		Log.d("Trace", "Puzzle.Init done.");
		super.CreateObject();

		oldState = null;

		puzzleState = PUZZLE_STATE.START_WAIT;
		clearCountDown = 0;

		charaBattle = new CharaBattle(game);

		Object2D waku = getStoredObject("bg_puzzle_waku");
		targetRectangle = new Rectangle(waku.GetPos(), waku.GetSize());
		// Shrinks the frame by half a target (51 by 87.5) so random positions keep the whole
		// target inside.
		targetRectangle.Narrow(new MutableVector2(MissionTarget.SIZE).Divide(2f));


		// Every target uses the first foe of the first layer; if an image is missing, the error is
		// reported and the loop stops with fewer targets.
		for (int i = 0; i < MAX_STAND_BY; i++) {
			try {
				QuestInfo questInfo = game.getQuestInfo();
				FoeMaster foeMaster = questInfo.getLayers().get(0).getFoes().get(0);

				MissionTarget target = new MissionTarget(this,foeMaster);
				target.SetPriority(waku.GetPriority() + 1);
				missionTargets.add(target);
				missionTargetsStandby.add(target);
				target.SetActive(false);
				Add(target);
			} catch (FileNotFoundException e) {
				App.Exception(e);
				return;
			}
		}
	}

	/**
	 * Takes whichever standby target the set yields first; the delayed task fades it only if it is
	 * still active, so one that was already touched and returned is left alone.
	 */
	private void showTarget() {
		final int nStandby = missionTargetsStandby.size();
		if ( nStandby == 0 ) return;

		// フィールド内のランダムな位置
		final Vector2 newPos = targetRectangle.getRandomInnerPos(random);

		final MissionTarget target = missionTargetsStandby.iterator().next();
		missionTargetsStandby.remove(target);

		target.Show(newPos);
		Log.d("Mission", newPos.toString());

		// 1秒後、フェードアウト
		App.updateThread.OfferDelayTask(TIME_TO_FADEOUT, new Action.A0() {
			@Override
			public void Exec() {
				if (target.IsActive()) {
					target.fadeOut();
				}
			}
		});
	}

	private void setPuzzleState(PUZZLE_STATE newState) {
		puzzleState = newState;

		SoundManager soundManager = SoundManager.getInstance();
		// Only PUT_DOWN plays a sound.
		switch (newState) {
			case COUNT_DOWN:
				break;
			case PUT_DOWN:
				soundManager.playSE(R.raw.se30_panel_rakka);
				break;
			default:
				break;
		}
	}


	@Override
	public void InitializeObject() {

		super.InitializeObject();

		// Re-applies the previous count after forcing lastCount to -1, because setCountDown would
		// otherwise skip an equal value.
		int count = lastCount;
		lastCount = -1;
		setCountDown(count);

		// クリアエフェクト非表示
		Object2D.SetActive("effect_clear", false);
		Object2D.SetActive("effect_bad", false);

		// 〇 Hits コンボ非表示
		Object2D.SetActive("puzzle_combo", false);

		//タッチトラッカー一旦無効化
		OpenGLSurfaceActivity activity = App.GetActivity();
		UserOperations userOperations = activity.getUserOperations();
		userOperations.getTouchTracker().SetActive(false);

		timerBar = (Meter)getStoredObject("timer_bar");

		// ターゲットキャラは全て非活性
		for (MissionTarget target : missionTargets) {
			target.SetActive(false);
		}

		setCountDown(4);

	}

	@Override
	public void setPause(boolean pause) {
		// Settles the pause time before the flag changes, so unpausing credits the paused span to
		// timeLimit.
		getRestTime();
		this.pause = pause;
		lastTime = System.currentTimeMillis();
	}

	@Override
	public void Update() {

		// While paused, even super.Update is skipped, so animations halt too.
		if (pause) {
			// 停止中は動きはなし
			return;
		}

		if (!isLoaded() || !isFirstFrameDrawn() || !isObjectCreated()) {
			super.Update();
			return;
		}

		OpenGLSurfaceActivity act = App.GetActivity();
		UserOperations userOperations = act.getUserOperations();
		SoundManager soundManager = SoundManager.getInstance();

		float restTime = getRestTime();

		switch (puzzleState) {
			case START_WAIT:
				userOperations.resetTouchTrigger();

				soundManager.playSE(R.raw.se06_panel_move);

				soundManager.playBGM(R.raw.bgm08_boss_theme3);
				charaBattle.CheckReserve();
				charaBattle.DoTask();

				// Four seconds of countdown, measured on App.getTime.
				timer = App.getTime() + 4000;
				setCountDown(4);
				setPuzzleState(PUZZLE_STATE.COUNT_DOWN);
				break;

			case COUNT_DOWN:
				// Whole seconds left, e.g. 2600 ms gives 2; at 0 the state moves on and "start" is
				// still shown.
				final int countDown = (int) ((timer - App.getTime()) / 1000);
				if (countDown <= 0) {
					setPuzzleState(PUZZLE_STATE.CLEAN_UP);
				}
				if (countDown >= 0) {
					setCountDown(countDown);
				}
				break;

			case NEXT_WAIT:
				// ダミーアニメーションが終わるまで待つ
				timer--;
				if (timer < 0) {
					setPuzzleState(PUZZLE_STATE.TOUCH_WAIT);
				}
				break;

			case TOUCH_WAIT:
				// ゲージ表示
				timerBar.SetValueDirect( restTime );
				if ( restTime <= 0 ) {
					// 時間切れ
					setPuzzleState(PUZZLE_STATE.PRE_BATTLE);
				} else if (random.nextInt(10) == 0) {
					showTarget();
				}
				break;

			case CLEAN_UP:
				((IButton)getStoredObject("btn_menu")).setEnabled(true);

				charaBattle.CheckClear();
				charaBattle.DoTask();

				// 〇 Hits コンボ非表示
				Object2D.SetActive("puzzle_combo", false);

				// 10秒開始
				timeLimit = System.currentTimeMillis() + 10000;
				timer = 30;
				setPuzzleState(PUZZLE_STATE.NEXT_WAIT);
				break;

			case PUT_DOWN:
				break;

			case PRE_BATTLE:
				((IButton)getStoredObject("btn_menu")).setEnabled(false);
				Log.d("Mission", "StandBy:" + missionTargetsStandby.size());
				// Picks up targets that went inactive without being returned, and waits here until
				// all ten are idle.
				if (missionTargetsStandby.size() < MAX_STAND_BY) {
					// 全て非活性化されるのを待つ
					for ( MissionTarget target: missionTargets ) {
						if ( !target.IsActive() && !missionTargetsStandby.contains(target) ) {
							missionTargetsStandby.add( target );
						}
					}
					break;
				}
				// コンボの終了アニメーションにあわせて攻撃開始
				if ( touchCount > 0 ) {
					game.getStoredObject("puzzle_combo").SetAnimation(new FadeAlpha(1f, 0f, 30));
				}
				// The whole combo becomes one attack; zero hits still calls DoAttack.
				charaBattle.DoAttack(false, touchCount);
				touchCount = 0;

				setPuzzleState(PUZZLE_STATE.BATTLE);
				break;

			case BATTLE:
				// Once the queue is empty and animations end, the cycle returns to CLEAN_UP, which
				// checks for a clear before the next round.
				if(!charaBattle.hasQueue() && !charaBattle.isCharaHasAnimation()){
					setPuzzleState(PUZZLE_STATE.CLEAN_UP);
				}
				break;

			case CLEAR:
				((IButton)getStoredObject("btn_menu")).setEnabled(false);
				// Scene change happens when the counter reaches 91, then CLOSE_WAIT stops further
				// handling.
				if (clearCountDown > 1 * 90) {
					game.ChangeScene("p11-2_questresult");
					setPuzzleState(PUZZLE_STATE.CLOSE_WAIT);
				}
				clearCountDown++;
				break;

			case CLOSE_WAIT:
			default:
				break;
		}
		super.Update();

		if (oldState != puzzleState) {
			oldState = puzzleState;
			Log.d("PuzzleState", "" + puzzleState);
		}
	}

	/**
	 * Hides all five count objects, then shows and fades only CountName[count]; a count outside
	 * 0..4 leaves them all hidden.
	 */
	private void setCountDown(final int count) {
		if (lastCount == count) return;
		lastCount = count;
		for (int i = 0; i < CountName.length; i++) {
			Object2D.SetActive(CountName[i], false);
		}
		if (count < 0 || 5 <= count) return;

		Object2D object = Object2D.SetActive(CountName[count], true);
		if (object != null) {
			object.SetAnimation(new FadeAlpha(1f, 0f, 30));
		}
	}


	@Override
	public void setCleared() {
		setPuzzleState(PUZZLE_STATE.CLEAR);
	}

	@Override
	public PUZZLE_STATE getPuzzleState() {
		return puzzleState;
	}

}
