package jp.ralvavex.puzzdex.page.menuscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.android.SoundManager;
import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.page.MenuSteps;

/**
 * The options; every ON/OFF row kept in GameConfig across a restart, and the fetch of
 * every texture with its progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionTest extends MenuSteps.OnKnownDevice {
	/** Rows of p12_option: the first row's ON and OFF buttons, and the step between rows. */
	private static final float ROW_Y = 211, ROW_STEP = 170, ON_X = 180, OFF_X = 460;

	@Test
	public void togglesSurviveARestartAndTexturesAreFetched() throws Exception {
		MenuSteps.ToMyPage(host);
		host.Key(KeyEvent.KEYCODE_MENU);
		assertTrue(host.WaitFor("menu/p12_option", 20000));
		host.Run(2500);

		GameConfig.OptionItem[] options = GameConfig.getOptions();
		boolean[] set = new boolean[options.length];
		for (int i = 0; i < options.length; i++) {
			set[i] = !GameConfig.Get(options[i].key);
			host.Tap(set[i] ? ON_X : OFF_X, ROW_Y + ROW_STEP * i);
			host.Run(600);
			assertEquals(options[i].key, set[i], GameConfig.Get(options[i].key));
		}

		// Fetch every texture: the progress dialog counts up to the total, then reports done.
		host.TapObject("btn_prefetch");
		host.Run(600);
		for (int i = 0; i < 20 && !MenuSteps.MessageShown(); i++) {
			host.Run(500);
		}
		assertEquals("完了", host.ShownText("common_dialog_title"));
		assertTrue(host.ShownNumber("num_max") > 1);
		assertEquals(host.ShownNumber("num_max"), host.ShownNumber("num_val"));
		MenuSteps.CloseMessage(host);
		assertFalse(App.GetState().getStoredObject("progress").IsActive());

		// A restart reads the options back.
		host.Close();
		host = MenuSteps.KnownDeviceHost();
		MenuSteps.StartAtMyPage(host);
		for (int i = 0; i < options.length; i++) {
			assertEquals(options[i].key, set[i], GameConfig.Get(options[i].key));
		}
	}

	@Test
	public void bgmSwitchStopsAndStartsTheMusic() throws Exception {
		MenuSteps.ToMyPage(host);
		assertTrue(MenuSteps.Until(host, BgmPlaying(), 10000));
		host.Key(KeyEvent.KEYCODE_MENU);
		assertTrue(host.WaitFor("menu/p12_option", 20000));
		host.Run(2500);

		// The first row is the BGM switch.
		host.Tap(OFF_X, ROW_Y);
		host.Run(1500);
		assertFalse(BgmPlaying().call());
		host.Tap(ON_X, ROW_Y);
		assertTrue(MenuSteps.Until(host, BgmPlaying(), 5000));
	}

	/** The SoundManager has a BGM and its player is playing. */
	private static Callable<Boolean> BgmPlaying() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return MenuSteps.OnUpdateThread(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						Field playing = SoundManager.class.getDeclaredField("playingBGMID");
						Field player = SoundManager.class.getDeclaredField("currentPlayer");
						playing.setAccessible(true);
						player.setAccessible(true);
						MediaPlayer current = (MediaPlayer) player.get(SoundManager.getInstance());
						return playing.get(SoundManager.getInstance()) != null && current != null && current.isPlaying();
					}
				});
			}
		};
	}
}
