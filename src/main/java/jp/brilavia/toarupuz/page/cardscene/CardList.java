/*
 * Card list scene that adds nothing to Scene's setup beyond choosing its background music.
 */
package jp.brilavia.toarupuz.page.cardscene;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.State;
import jp.brilavia.toarupuz.R;

/**
 * カード一覧画面
 */
public class CardList extends Scene
{
	public CardList(String pageName, SceneManager sceneManager, State state) {
		super(pageName, state);
	}
	
	@Override public void InitializeObject()
	{
		App.GetActivity();
		super.InitializeObject();
	}
	
	/**
	 * Resource id of the main theme track, handed to the scene framework.
	 */
	@Override public int getBGM()
	{
		return R.raw.bgm01_maintheme;
	}
}
