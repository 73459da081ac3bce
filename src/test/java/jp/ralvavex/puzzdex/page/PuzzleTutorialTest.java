package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.brilavia.opengl.App;

/**
 * Job J25: the puzzle how-to, from My page's other-menu: three slides, one after the other.
 * <p>
 * It runs in a process of its own (a Robolectric sandbox asked for by a package name of its own,
 * no such package exists), so the known device's start does not depend on what other tests left
 * in the game's static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTutorialTest extends MenuSteps.OnKnownDevice {
	@Test
	@Config(instrumentedPackages = "process.puzzleTutorial")
	public void howToShowsItsThreeSlidesInTurn() throws Exception {
		MenuSteps.ToMyPage(host);
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_howto", "puzzleTutorial/puzzleTutorialScene");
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
}
