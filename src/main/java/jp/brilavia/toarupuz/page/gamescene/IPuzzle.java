/*
 * Contract for a puzzle controller: it reports its current phase as a PUZZLE_STATE value and
 * accepts continue, pause and cleared commands.
 */
package jp.brilavia.toarupuz.page.gamescene;

public interface IPuzzle {
	//	Puzzleの状態
	public enum PUZZLE_STATE {
		START_WAIT,
		COUNT_DOWN,
		NEXT_WAIT,
		TOUCH_WAIT,
		TOUCH_AND_MOVE,
		REMOVE,
		REMOVED,
		PUT_DOWN,
		CLEAN_UP,
		BATTLE,
		CLEAR,
		PRE_BATTLE,
		CLOSE_WAIT,
	}
	void Continue();

	PUZZLE_STATE getPuzzleState();

	public abstract void setPause(boolean bPause);

	public abstract void setCleared();
}
