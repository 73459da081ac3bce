package jp.brilavia.toarupuz;

import android.content.Intent;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.SceneBasedState;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.StateFactory;
import jp.brilavia.toarupuz.model.QuestInfo;
import jp.brilavia.toarupuz.page.Card;
import jp.brilavia.toarupuz.page.CardEvolution;
import jp.brilavia.toarupuz.page.CardTraning;
import jp.brilavia.toarupuz.page.Friend;
import jp.brilavia.toarupuz.page.Gacha;
import jp.brilavia.toarupuz.page.Game;
import jp.brilavia.toarupuz.page.Help;
import jp.brilavia.toarupuz.page.Menu;
import jp.brilavia.toarupuz.page.Quest;
import jp.brilavia.toarupuz.page.Shop;
import jp.brilavia.toarupuz.page.TopPage;
import jp.brilavia.toarupuz.page.topscene.Tutorial;

/**
 * @brief アプリ独自のStateを登録
 */
public class AppStateFactory implements StateFactory {

	/**
	 * Maps a state name to its page object. Names are matched case-sensitively ("Tutorial" has a
	 * capital T), and any unknown name falls back to a plain SceneBasedState.
	 */
	@Override
	public State getState(PagePath page) {
		String name = page.getState();
		String scene = page.getScene();
		Object param = page.getParam();
		OpenGLSurfaceActivity activity = App.GetActivity();
		// Whatever the state name, if the current activity is not MainActivity, MainActivity is
		// started before the page is built.
		if (name.equals("shop")) {
			if (!(activity instanceof MainActivity)) {
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
			}
		}
		else if (!(activity instanceof MainActivity)) {
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
		}
		if (name.equals("menu")) {
			// A null param passes the cast; any other non-String param throws ClassCastException.
			return new Menu((String)param);
		}
		else if (name.equals("topPage")) {
			boolean login = false;
			// A missing param means not logged in. A non-null param must be a Boolean.
			if (param != null) {
				login = (Boolean)param;
			}
			return new TopPage(login);
		}
		else if (name.equals("Tutorial")) {
			return new Tutorial(scene);
		}
		else if (name.equals("quest")) {
			return new Quest(scene, param);
		}
		else if (name.equals("card")) {
			return new Card(scene);
		}
		else if (name.equals("cardtraning")) {
			return new CardTraning(scene);
		}
		else if (name.equals("cardevolution")) {
			return new CardEvolution(scene);
		}
		else if (name.equals("friend")) {
			return new Friend(scene);
		}
		else if (name.equals("game")) {
			// The param must be a QuestInfo. The assert is only checked when assertions are
			// enabled.
			assert param != null;
			Game game = new Game((QuestInfo)param);
			// The scene is switched after construction and only when one is given; otherwise Game
			// keeps its own starting scene.
			if (scene != null) {
				game.ChangeScene(scene);
			}
			return game;
		}
		else if (name.equals("gacha")) {
			return new Gacha(scene, param);
		}
		else if (name.equals("shop")) {
			return new Shop(scene);
		}
		else if (name.equals("help")) {
			return new Help(scene, param);
		}
		else {
			return new SceneBasedState(name, scene);
		}
	}
	
}
