package jp.brilavia.puzzle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.ralvavex.puzzdex.MainActivity;
import stubs.host.Host;

/**
 * Job J32: BoardTest's main, run as bin/main runs it (in the installed app, against the stand-in),
 * builds a board and breaks, removes and fills it until no group is left.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTestMainTest {
	@Test
	public void mainRunsTheBoardUntilNoGroupIsLeft() throws Exception {
		Host.StartServer();
		Robolectric.buildActivity(MainActivity.class).create();
		BoardTest.main(new String[0]);
	}
}
