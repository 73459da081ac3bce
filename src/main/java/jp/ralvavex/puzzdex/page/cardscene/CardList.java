/*
 * Card list scene that keeps the base Scene behaviour, calling App.GetActivity() before the
 * inherited initialization and playing the main theme.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import jp.ralvavex.puzzdex.R;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.State;

public class CardList extends Scene {
	
	public CardList(String resource_path, SceneManager sceneManager,
			State state) {
		super(resource_path, state);
	}

	@Override
	public void InitializeObject() {
		App.GetActivity();
		
		super.InitializeObject();
	}
	
	@Override
	public int getBGM() {
		return R.raw.bgm01_maintheme;
	}
}
