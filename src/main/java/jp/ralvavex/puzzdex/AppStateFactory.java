/*
 * Maps a page path to the State object for that page. getState reads the state name, scene and
 * parameter, starts MainActivity when the current activity is a different one, then chooses a
 * State class by name; names with no dedicated class fall back to a generic SceneBasedState. The
 * scene string is passed through to the chosen state, and some states also receive the raw
 * parameter.
 */
package jp.ralvavex.puzzdex;

import android.content.Intent;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.SceneBasedState;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.StateFactory;
import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.page.Card;
import jp.ralvavex.puzzdex.page.CardEvolution2;
import jp.ralvavex.puzzdex.page.CardTraning2;
import jp.ralvavex.puzzdex.page.Friend;
import jp.ralvavex.puzzdex.page.Gacha;
import jp.ralvavex.puzzdex.page.Game;
import jp.ralvavex.puzzdex.page.Help;
import jp.ralvavex.puzzdex.page.Medal;
import jp.ralvavex.puzzdex.page.Menu;
import jp.ralvavex.puzzdex.page.PuzzleTutorial;
import jp.ralvavex.puzzdex.page.Quest;
import jp.ralvavex.puzzdex.page.Shop;
import jp.ralvavex.puzzdex.page.TopPage;
import jp.ralvavex.puzzdex.page.Voice;
import jp.ralvavex.puzzdex.page.topscene.Tutorial;

/**
 * @brief アプリ独自のStateを登録
 */
public class AppStateFactory implements StateFactory {

	@Override
	public State getState(PagePath page) {
		String name = page.getState();
		String scene = page.getScene();
		Object param = page.getParam();
		OpenGLSurfaceActivity activity = App.GetActivity();
		// Both branches start MainActivity when the current activity is not one, so the shop name
		// ends up handled the same as every other name here.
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
		// Name matching is case-sensitive: Tutorial is capitalized while the other names start
		// lowercase.
		if (name.equals("menu")) {
			return new Menu(scene);
		}
		else if (name.equals("topPage")) {
			// topPage takes an optional Boolean login flag; a null parameter means false.
			boolean login = false;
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
			return new CardTraning2(scene);
		}
		else if (name.equals("cardevolution")) {
			return new CardEvolution2(scene);
		}
		else if (name.equals("friend")) {
			return new Friend(scene);
		}
		else if (name.equals("game")) {
			// game needs a QuestInfo parameter; when a scene is given, the new Game is switched to
			// it after construction.
			assert param != null;
			Game game = new Game((QuestInfo)param);
			if (scene != null) {
				game.ChangeScene(scene);
			}
			return game;
		}
		else if (name.equals("gacha")) {
			return new Gacha(scene, param);
		}
		else if (name.equals("shop")) {
			// The shop opens on the p8_coin scene when the path names none.
			return new Shop(scene != null ? scene : "p8_coin");
		}
		else if (name.equals("help")) {
			return new Help(scene, param);
		}
		else if (name.equals("voice")) {
			return new Voice("voice", scene, param);
		}
		else if (name.equals("medal")) {
			return new Medal(scene);
		}
		else if (name.equals("puzzleTutorial")) {
			return new PuzzleTutorial(scene, param);
		}
		else {
			// Any other name, e.g. one without its own class, gets a SceneBasedState built from
			// the name and scene.
			return new SceneBasedState(name, scene);
		}
	}
	
}
