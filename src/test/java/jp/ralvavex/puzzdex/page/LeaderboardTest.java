/*
 * Walks the quest page's Google Play Games buttons. It checks the signed-out start, signs in and
 * checks that the rank reached the board, opens the board and checks the started intent, then
 * signs out and checks that the buttons return to their first state.
 */
package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.Games;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The leaderboard on the quest page (Google Play Games stand-in): sign in, which submits the
 * player's rank, show the board, sign out; the sign-in button is off while signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest extends MenuSteps.OnKnownDevice {
	@Test
	public void signInSubmitsRankShowsBoardAndSignsOut() throws Exception {
		MenuSteps.ToMyPage(host);
		host.TapObject("btn_footer_quest");
		assertTrue(host.WaitFor("quest/p2_questTop", 20000));
		host.Run(2000);
		assertFalse(host.activity.getGameHelper().isSignedIn());
		assertTrue(MenuSteps.Enabled("google_signin"));
		assertFalse(App.GetState().getStoredObject("btn_lb").IsActive());

		host.TapObject("google_signin");
		host.Run(1500);
		assertTrue(host.activity.getGameHelper().isSignedIn());
		assertFalse(MenuSteps.Enabled("google_signin"));
		assertTrue(App.GetState().getStoredObject("btn_lb").IsActive());
		// The current user's rank is the score that sign-in submits to the clear-areas board.
		long rank = User.GetCurrentUser().getRank();
		assertEquals(Long.valueOf(rank), Games.Leaderboards.getScore("leaderboard_clear_areas"));

		host.TapObject("btn_lb");
		host.Run(1000);
		// Robolectric records started activities instead of starting them, so the board's intent
		// is read back from the shadow.
		Intent board = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Games.Leaderboards.ACTION_VIEW_LEADERBOARD, board.getAction());
		assertEquals("leaderboard_clear_areas", board.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
		// -1 is the default returned if the intent carries no score.
		assertEquals(rank, board.getLongExtra(Games.Leaderboards.EXTRA_SCORE, -1));

		host.TapObject("google_signout");
		host.Run(1500);
		assertFalse(host.activity.getGameHelper().isSignedIn());
		assertTrue(MenuSteps.Enabled("google_signin"));
		assertFalse(App.GetState().getStoredObject("btn_lb").IsActive());
	}
}
