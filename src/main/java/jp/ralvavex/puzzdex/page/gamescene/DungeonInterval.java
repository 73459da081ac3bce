/*
 * Shows the screen between dungeon floors. It works out clear bonuses from the puzzle's clear
 * turn, the living characters and the max combo, then counts the score numbers up in four stages;
 * each stage starts when the previous one finishes or the player touches. InitializeObject must
 * run first: it wires the buttons, fills in texts and numbers and starts stage 0, and Update does
 * nothing until isInitialized is set. After the last stage, Update shows the pending reward
 * dialogs one at a time, then enables the next-floor and stop buttons.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.model.QuestPrizeInfo;
import jp.ralvavex.puzzdex.model.Received;
import jp.ralvavex.puzzdex.page.Game;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.AnimationNumber;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class DungeonInterval extends Scene {

	long valueBonusSum;
	long valueTurnBonus;
	long valueAliveBonus;
	long valueComboBonus;
	long valueScoreCurrentLayerSum;
	long valueScoreUserTotal;
	/**
	 * Stage index for the count-up: 0 to 3 are running stages, and 4 means every stage is done and
	 * reward handling may begin.
	 */
	int countupFinishCounter;
	boolean isCountupFinish;
	int numTurn;
	int numForTurnBonus;
	int numAlive;
	int numCombo;

	Game game;

	/**
	 * Must run before SetBonusNumbers and ScoreCountUp, since both read the fields filled here.
	 * Living characters are counted over slots 0 to 5.
	 */
	private void setupValueForDispNum() {
		Puzzle puz = (Puzzle)game.getPuzzle();
		numTurn = puz.getClearTurn();
		numAlive = 0;
		for(int i = 0; i< 6; i++){
			if(game.GetChara(i).isAlive()){
				++numAlive;
			}
		}
		// Caps the combo at 20, so a max combo of 27 counts as 20 (20 × 20 = 400 bonus).
		numCombo = puz.getMaxCombo() <= 20 ? puz.getMaxCombo() : 20 ;
		CalcBonus();
		// The floor sum is the battle's floor score plus all three bonuses; the user total is read
		// separately and only added for display.
		valueScoreCurrentLayerSum = game.getCharaBattle().getScoreCurrentFloor() + valueBonusSum;
		valueScoreUserTotal = game.getQuestInfo().getScoreForDungeon();
	}

	public DungeonInterval(Game game) {
		super("dungeonInterval", game);
		this.game = game;
	}

	/**
	 * Starts a count-up from 0 to the target; if no object is stored under the name, nothing
	 * happens.
	 */
	private void SetAnimNumber(String name, long destValue){
		AnimationNumber num = (AnimationNumber)getStoredObject(name);
		if(num != null){
			num.SetNumWithCountupLong(0, destValue);
		}
	}

	/**
	 * Stage 0 starts the three bonus rows together, and stages 1 to 3 each start one number.
	 * Update calls this with 4 after the last stage, which matches no case and does nothing.
	 */
	private void ScoreCountUp(int countupFinishCounter){
		switch(countupFinishCounter){
		case 0:
		/* アニメ */
			{
				List<String> strs = Arrays.asList(new String[]{"num_turn_bonus", "num_alive_bonus", "num_combo_bonus" });
				long[] values = { valueTurnBonus, valueAliveBonus, valueComboBonus };

				int idx = 0;
				for(String str : strs){
					AnimationNumber num = (AnimationNumber)getStoredObject(str);
					if(num != null){
						num.SetNumWithCountupLong(0, values[idx++]);
					}
				}
			}
			break;

		case 1:
			SetAnimNumber("num_bonus_sum", valueBonusSum);
			break;
		case 2:
			SetAnimNumber("num_sum", valueScoreCurrentLayerSum);
			break;
		case 3:
			//ユーザーのトータルスコア (9999999999 で頭打ち)
			if(valueScoreUserTotal < 9999999999L ){
				long score = 9999999999L;
				if(valueScoreCurrentLayerSum + valueScoreUserTotal < 9999999999L){
					score = valueScoreCurrentLayerSum + valueScoreUserTotal;
				}
				SetAnimNumber("num_user_total_score", score);
			}
			break;
		}
	}

	/**
	 * Returns false when the object is missing, so that stage never ends by itself and only a
	 * touch moves past it.
	 */
	private boolean CheckCountUpFinish(String name){
		boolean isFinish = false;
		AnimationNumber num = (AnimationNumber)getStoredObject(name);
		if(num != null){
			if(!num.isOnNumberAnimation()){
				isFinish = true;
			}
			else{
				isFinish = false;
			}
		}
		return isFinish;
	}

	//タッチしたら数字アニメを飛ばして最大値を表示
	private void SetMaxValue(int countupFinishCounter){
		switch(countupFinishCounter){
		case 0:
			jp.brilavia.opengl.object.Number.SetNumLong("num_turn_bonus", valueTurnBonus);
			jp.brilavia.opengl.object.Number.SetNumLong("num_alive_bonus",valueAliveBonus);
			jp.brilavia.opengl.object.Number.SetNumLong("num_combo_bonus", valueComboBonus);
			break;
		case 1:
			jp.brilavia.opengl.object.Number.SetNumLong("num_bonus_sum", valueBonusSum);
			break;
		case 2:
			jp.brilavia.opengl.object.Number.SetNumLong("num_sum", valueScoreCurrentLayerSum);
			break;
		case 3:
			jp.brilavia.opengl.object.Number.SetNumLong("num_user_total_score", valueScoreUserTotal + valueScoreCurrentLayerSum);
			break;
		}
	}

	private boolean CheckNumAnimFinish(int countupFinishCounter){
		boolean isFinish = false;
		switch(countupFinishCounter){
		case 0:
			// Only the combo row is watched for stage 0, so its end stands for all three bonus
			// rows.
			isFinish = CheckCountUpFinish("num_combo_bonus");
			break;
		case 1:
			isFinish = CheckCountUpFinish("num_bonus_sum");
			break;
		case 2:
			isFinish = CheckCountUpFinish("num_sum");
			break;
		case 3:
			isFinish = CheckCountUpFinish("num_user_total_score");
			break;
		}
		return isFinish;
	}
	boolean isInitialized;
	// アニメーションの進行
	@Override
	public void Update(){
		super.Update();
	 	if(!isInitialized){
	 		return;
	 	}

		OpenGLSurfaceActivity act = App.GetActivity();
		UserOperations opes = act.getUserOperations();
		boolean isTouch = opes.isTouchTrigger();
		// Works on a local copy so the current stage is finished and the next one started before
		// the field moves on; the counter stops at 4.
		int conter = countupFinishCounter;
		isCountupFinish = CheckNumAnimFinish(conter);

		if(isTouch || isCountupFinish){
			if(conter < 4){
				SetMaxValue(countupFinishCounter);
				++conter;
				ScoreCountUp(countupFinishCounter + 1);
				countupFinishCounter = conter;
			}
		}
		// ボーナス分も数字アニメが終わって、ボタンのフラグが有効になっていることが達成報酬ダイアログ表示の条件
		if(countupFinishCounter >= 4){
			// Gates the dialogs: the flag is cleared before a dialog opens and set again by the
			// dialog's close callback, so each reward waits for the previous one to be closed.
			if(rewardDialogIsClosed){
				rewardDialogIsClosed = false;
				// 報酬あり
				if(received != null && received.size() > 0){
					ShowRewardDialog();
				}else{
					// 無いとき
					ImageButton next = null;
					next = (ImageButton)getStoredObject("btn_next_layer");
					if(next != null){
						next.setEnabled(true);
					}
					ImageButton dis = null;
					dis = (ImageButton)getStoredObject("btn_discontinuation");
					if(dis != null){
						dis.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Turn bonus is (30 − turns) held between 0 and 20, times 50. For 12 turns: 18 × 50 = 900;
	 * with 4 alive (400) and 20 combo (400) the sum is 1700. For 5 turns, 25 is cut to 20, giving
	 * 1000.
	 */
	private void CalcBonus(){
		//turnBonus
		numForTurnBonus = (30 - numTurn) <= 20 ? (30 - numTurn) : 20;
		numForTurnBonus = numForTurnBonus < 0 ? 0 : numForTurnBonus;
		valueTurnBonus = numForTurnBonus * 50;
		valueAliveBonus = numAlive * 100;
		valueComboBonus = numCombo * 20;

		valueBonusSum = valueTurnBonus + valueAliveBonus + valueComboBonus;
	}

	/**
	 * Shows the inputs and the per-unit constants used by CalcBonus, and sets every animated field
	 * to 0 so the count-ups start from there.
	 */
	private void SetBonusNumbers(){
		//old score
		jp.brilavia.opengl.object.Number.SetNumLong("num_old_score" ,game.getQuestInfo().getScoreForDungeon());

		//turn
		jp.brilavia.opengl.object.Number.SetNumLong("num_turn", numForTurnBonus);
		//alive
		jp.brilavia.opengl.object.Number.SetNumLong("num_alive", numAlive);
		//combo_interval
		jp.brilavia.opengl.object.Number.SetNumLong("num_combo_interval", numCombo);
		// turnbonus const
		jp.brilavia.opengl.object.Number.SetNumLong("num_turn_const", 50);
		// alive bonus const
		jp.brilavia.opengl.object.Number.SetNumLong("num_alive_const", 100);
		// combo bonus const
		jp.brilavia.opengl.object.Number.SetNumLong("num_combo_const", 20);
		//turn bonus
		jp.brilavia.opengl.object.Number.SetNumLong("num_turn_bonus", 0);
		//alive bonus
		jp.brilavia.opengl.object.Number.SetNumLong("num_alive_bonus", 0);
		//standard score
		jp.brilavia.opengl.object.Number.SetNumLong("num_standard_score", game.getCharaBattle().getScoreCurrentFloor());
		//combo bonus
		jp.brilavia.opengl.object.Number.SetNumLong("num_combo_bonus", 0);
		//bonus sum
		jp.brilavia.opengl.object.Number.SetNumLong("num_bonus_sum", 0);
		//score current sum
		jp.brilavia.opengl.object.Number.SetNumLong("num_sum", 0);
		//user total sum
		jp.brilavia.opengl.object.Number.SetNumLong("num_user_total_score", valueScoreUserTotal < 9999999999L ? 0 : 9999999999L);
	}

	private void SetTextContents(){
		// The floor label is the quest's dungeon floor plus 9.
		long cf = game.getQuestInfo().getFloorOnDungeon() + 9;
		Text.SetText("clear", cf + "階層クリア！！");
		Text.SetText("save","これまでの到達状況がセーブされました!!");
		Text.SetText("txt_old_score","前回までの獲得スコア");
		Text.SetText("txt_bonus_turn","ターン数");
		Text.SetText("txt_bonus_alive","味方残存数");
		Text.SetText("txt_bonus_combo","最大コンボ数");
		Text.SetText("txt_cross_turn", "×");
		Text.SetText("txt_cross_alive","×");
		Text.SetText("txt_cross_combo", "×");
		Text.SetText("txt_equal_turn", "=");
		Text.SetText("txt_equal_alive","=");
		Text.SetText("txt_equal_combo", "=");
		Text.SetText("txt_standard_score","基本獲得スコア");
		Text.SetText("txt_bonus_sum","合計クリアボーナス");
		Text.SetText("txt_sum","合計獲得スコア");
		Text.SetText("txt_user_total_score","累計スコア");
		Text.SetText("bonus_detail", "次の階層から１０階層の間、獲得スコア２倍!!");
		Text.SetText("stop", "(中断するとボーナスチャンスは終了します)");
		Text.SetText("txt_confirm", "ST3を消費して次の階層へ進みますか?");
		Text.SetText("txt_continue", "(味方の状況はそのままで先に進みます)");
	}

	private void HideChanse(){
		Object2D.SetActive("bonus_chance", false);
		Object2D.SetActive("bonus_detail", false);
		Object2D.SetActive("stop", false);
		Object2D.SetActive("bar3", false);
	}

	ArrayList<Received> received;

	boolean rewardDialogIsClosed;
	@Override
	public void InitializeObject(){
		QuestInfo qi = game.getQuestInfo();
		QuestPrizeInfo prize = qi == null ? null : qi.getPrize();
		isInitialized = false;
		// A null QuestInfo also gives a null prize, so both checks return before anything is set
		// up and isInitialized stays false.
		if(prize == null){
			return;
		}
		if(qi == null){
			return;
		}
		super.InitializeObject();
		MyPageFooter f = (MyPageFooter)getStoredObject( "footerMenu");
		if(f != null){
			f.Reset();
			f.footerEnable(false);
		}
		MypageHeader.UpdateUser();
		final ImageButton next = (ImageButton)getStoredObject("btn_next_layer");

		final ImageButton dis = (ImageButton)getStoredObject("btn_discontinuation");
		if(dis != null){
			dis.setEnabled(false);
		}

		if(next != null){
			// A new random value is made on each initialization and passed with the next-floor
			// request.
			final String nonce = "" + new Random().nextInt();
			next.setEnabled(false);
			// Disables both buttons before asking the game for the next ten floors, so a second
			// tap cannot send the request again.
			next.SetOnTouch(new GuiAction(){
				@Override
				public Boolean Exec(Object2D target, Vector2 touchPosition) {
					((ImageButton)target).setEnabled(false);
					ImageButton button = (ImageButton)App.GetState().getStoredObject("btn_discontinuation");
					button.setEnabled(false);
					game.EnterToNextTenLayerOnDungeon(nonce);
					return true;
				}
			});
		}

		final ImageButton cancel = (ImageButton)getStoredObject("btn_cancel");
		if(cancel != null){
			dis.setEnabled(false);
			// Closing the stamina dialog turns both buttons back on and marks the scene loaded
			// again.
			cancel.SetOnTouch(new GuiAction(){
				@Override
				public Boolean Exec(Object2D target, Vector2 touchPosition) {
					GuiDialog.CloseDialog("p2-1-2-1_nostamina");
					next.setEnabled(true);
					dis.setEnabled(true);
					setLoaded(true);
					return true;
				}
			});
		}
		//タッチ等による数字アニメ中断カウンター
		countupFinishCounter = 0;
		setupValueForDispNum();

		Object2D.SetActive("button_discontinuation", true);
		Object2D.SetActive("btn_next_layer", true);
		// header、footer表示
		Object2D.SetActive("headerMenu", true);
		Object2D.SetActive("footerMenu", true);

		//コンボ等のナンバーセット
		SetBonusNumbers();

		//テキスト類のセット
		SetTextContents();

		HideChanse();

		// Starts stage 0 only after SetBonusNumbers has zeroed its fields.
		ScoreCountUp(countupFinishCounter);

		// Works on its own copy, so ShowRewardDialog can remove shown rewards without changing the
		// game's list.
		received = new ArrayList<Received>(game.getReceiveds());

		rewardDialogIsClosed = true;
		if(!isInitialized){
			// setLoaded is called only on the first successful initialization.
			setLoaded(isInitialized = true);
		}
	}
	private void ShowRewardDialog(){
		// Takes the first pending reward. The title is built from the first two space-separated
		// words of its message, so a message with fewer than two words makes the indexing fail.
		Received received = this.received.remove(0);
		// 報酬ダイアログを表示
		// タイトル部分
		String[] work = received.getMessage().split(" ");
		String msg = work[0] + "\n" + work[1] + "報酬";
		msg = msg.replace("10万3千D", "10万3000ダンジョン");
		Text text = (Text)getStoredObject("txt_cleat");
		text.setBreakLine(true);
		text.SetText(msg);
		// 報酬
		Text.SetText("txt_reward", received.getDesc() + "を獲得!!");
		GuiDialog.ShowDialog("dungeon_dialog", new Action.A0() {
			@Override
			public void Exec() {
				rewardDialogIsClosed = true;
			}
		});
	}
	@Override
	protected void RequireReinitializeObject(Object param){
		// Keeps the textures this scene needs plus "puzzle" and deletes all others on the GL
		// thread; the final copy is what the queued Runnable reads.
		ArrayList<String> texNames = new ArrayList<String>();
		TextureMessage[] texs = GetRequiredTextures();
		for (TextureMessage tex : texs) {
			texNames.add(tex.imageName);
		}
		texNames.addAll(Arrays.asList("puzzle"));
		final ArrayList<String> finalName = new ArrayList<String>(texNames);
		App.GetActivity().QueueGLEvent(new Runnable() {
			@Override
			public void run() {
				TextureManager.getInstance().DeleteExcept(finalName);
			}
		});
		super.RequireReinitializeObject(param);
	}
	@Override
	public int getBGM() {
		// Returns 0 for the BGM.
		return 0;
	}
}
