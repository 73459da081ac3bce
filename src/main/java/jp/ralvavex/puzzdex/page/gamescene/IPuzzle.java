package jp.ralvavex.puzzdex.page.gamescene;

/**
 * State query and control hooks for the puzzle board. Callers branch on PUZZLE_STATE, which
 * separates tutorial, battle and panel-movement phases.
 */
public interface IPuzzle {

	public enum PUZZLE_STATE {
		START_WAIT,		//ステージ開始待ち
		COUNT_DOWN,		//ステージ開始カウントダウン中
		NEXT_WAIT,		//タッチ入力待ち
		TOUCH_WAIT,		//タッチ入力待ち：パズル内
		TOUCH_AND_MOVE,	//パネルを移動中：パズル内
		REMOVE,			//パネルを消してる最中
		REMOVED,		//パネルを消した後
		PUT_DOWN,		//パネルが落ちてくるとき、または画面外からインするとき
		CLEAN_UP,		//バトルアニメが終わってあと処理中
		BATTLE,			//バトル中
		TUTORIAL_TALK,  //チュートリアルトークのとき
		TUTORIAL_TOUCH_WAIT,  //チュートリアルのパズル操作強制のとき
		CLEAR,			//敵を全滅させた後
		TUTORIAL_CLEAR,		//チュートリアルでの敵を全滅させた後
		PRE_BATTLE,		// バトル前状態
		CLOSE_WAIT		 // 盤面クローズ
	}

	//パズルの現在の状態を返す
	public abstract PUZZLE_STATE getPuzzleState();
	public abstract void setCleared();
	public abstract void Continue();

	public abstract void setPause(boolean b);

}
