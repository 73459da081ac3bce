/*
 * Tutorial page that builds the puzzle tutorial scene and falls back on Menu for every other scene
 * name; its constructor param is cast to QuestInfo by EnterToQuest, which starts that quest on the
 * game page's puzzle scene.
 */
package jp.ralvavex.puzzdex.page;

import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.page.topscene.puzzleTutorialScene;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.Scene;

/**
 * チュートリアル(パズル編)クラス
 */
public class PuzzleTutorial extends Menu {
	private static final String INITIAL_SCENE = "puzzleTutorialScene";

	/**
	 * コンストラクタ
	 * @param sceneName シーン名
	 * @param param 引数
	 */
	public PuzzleTutorial(String sceneName, Object param) {
		super("puzzleTutorial", sceneName == null ? INITIAL_SCENE : sceneName, param);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Scene CreateScene(String newSceneName) {
		return	newSceneName.equals("puzzleTutorialScene")	? new puzzleTutorialScene(this) :
							super.CreateScene(newSceneName);
	}

	/**
	 * チュートリアルクエストに遷移
	 */
	public void EnterToQuest() {
		// A param that is not a QuestInfo makes this cast throw ClassCastException.
		QuestInfo quest = (QuestInfo)param;

		PagePath question = new PagePath("game", "puzzle", quest);
		App.SetState(question);
	}
}
