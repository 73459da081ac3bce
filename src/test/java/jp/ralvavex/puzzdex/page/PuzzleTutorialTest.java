package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.object.Object2D;
import stubs.host.Host;

/**
 * Job J25: the puzzle how-to, from My page's other-menu: three slides, one after the other.
 * <p>
 * It runs in a process of its own (a Robolectric sandbox asked for by a package name of its own,
 * no such package exists), so the known device's start does not depend on what other tests left
 * in the game's static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTutorialTest {
	private Host host;

	@After
	public void tearDown() {
		host.Close();
	}

	@Test
	@Config(instrumentedPackages = "process.puzzleTutorial")
	public void howToShowsItsThreeSlidesInTurn() throws Exception {
		Host.StartServer();
		Host.UseDevice(1, "knownauth-0001-stub");
		host = new Host(System.out);
		host.logLevel = android.util.Log.ERROR;
		assertTrue(host.StartAtMyPage());
		closeMyPageDialogs();

		host.TapObject("btn_other");
		host.Run(1000);
		host.TapObject("btn_sub_howto");
		assertTrue(host.WaitFor("puzzleTutorial/puzzleTutorialScene", 20000));
		host.Run(2000);
		for (int slide = 1; slide <= 3; slide++) {
			for (int i = 1; i <= 3; i++) {
				assertEquals("slide " + slide + ", how_to" + i, i == slide, App.GetState().getStoredObject("how_to" + i).IsActive());
				assertEquals(i == slide, App.GetState().getStoredObject("how_to_message" + i).IsActive());
			}
			if (slide < 3) {
				host.Tap(320, 600);
				host.Run(1000);
			}
		}
	}

	/**
	 * Closes what My page opens over itself, one after the other: message dialogs and the notices
	 * dialog; done when none has come for a few seconds.
	 */
	private void closeMyPageDialogs() throws Exception {
		for (int i = 0, quiet = 0; i < 40 && quiet < 3; i++) {
			Object2D notices = App.GetState().getStoredObject("mypage_dialog");
			if (MenuSteps.MessageShown()) {
				host.TapObject("common_dialog_ok");
				quiet = 0;
			} else if (notices != null && notices.IsActive()) {
				host.TapObject("btn_close_pop_info");
				quiet = 0;
			} else {
				quiet++;
			}
			host.Run(1500);
		}
	}

}
