package jp.ralvavex.puzzdex.page.menuscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.page.MenuSteps;

/**
 * The invite code page; the user's own code and count, a wrong code refused, a friend's
 * code accepted once and the entry locked after it.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends MenuSteps.OnKnownDevice {
	@Test
	public void friendsCodeIsTakenOnce() throws Exception {
		Map<String, Object> user = world.getUser(1);
		int inviterCount = number(world.getUser(2), "InviteCount");
		assertEquals(0, number(user, "invited_by"));
		int medals = world.setMedals(1, 10); // fewer than the gacha's ten-card draw takes (45)
		MenuSteps.ToMyPage(host);
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_invite", "menu/p13_invite");
		assertEquals("あなたの招待ID:" + user.get("invite_code"), host.ShownText("txt_myid"));
		assertEquals(App.GetActivity().getString(R.string.invite_count, number(user, "InviteCount"), number(user, "MaxInviteCount")),
				host.ShownText("invite_count"));

		// A code no user has is refused.
		enter("999999");
		assertEquals(App.GetActivity().getString(R.string.invite_invalid_code), host.ShownText("common_dialog_body"));
		MenuSteps.CloseMessage(host);
		assertEquals(0, number(world.getUser(1), "invited_by"));

		// A friend's code is taken; the entry is locked after it.
		enter(String.valueOf(world.getUser(2).get("invite_code")));
		assertEquals(App.GetActivity().getString(R.string.invite_result_body), host.ShownText("common_dialog_body"));
		MenuSteps.CloseMessage(host);
		assertEquals(2, number(world.getUser(1), "invited_by"));
		assertEquals(inviterCount + 1, number(world.getUser(2), "InviteCount"));
		assertFalse(host.activity.GetEditText().isEnabled());
		enter(String.valueOf(world.getUser(3).get("invite_code")));
		assertFalse(MenuSteps.MessageShown());
		assertEquals(2, number(world.getUser(1), "invited_by"));

		// The tutorial's invite page (no code or layout of this version links to it) shows the same.
		App.SetState("menu", "tutorial_invite", null);
		assertTrue(host.WaitFor("menu/tutorial_invite", 20000));
		host.Run(2000);
		assertEquals("あなたの招待ID:" + user.get("invite_code"), host.ShownText("txt_myid"));
		assertEquals(App.GetActivity().getString(R.string.invite_count, number(user, "InviteCount"), number(user, "MaxInviteCount")),
				host.ShownText("invite_count"));

		// Then, from My page, the serial page finds the field empty and taking input; another part
		// of the game has it off screen, and its taps reach the game.
		host.TapObject("btn_footer_mypage");
		assertTrue(host.WaitFor("menu/mypage", 20000));
		host.Run(2000);
		MenuSteps.CloseDialogs(host);
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_serial", "menu/p14-1_serial_eventid1");
		assertEquals("", host.activity.GetEditText().getText().toString());
		assertTrue(host.activity.GetEditText().isEnabled());
		host.TapObject("btn_footer_gacha");
		assertTrue(host.WaitFor("gacha/p4_gacha", 20000));
		host.Run(2500);
		assertEquals(View.GONE, host.activity.GetEditText().getVisibility());
		host.TapObject("btn_gacha_premium_ten");
		host.Run(1500);
		world.setMedals(1, medals);
		assertEquals("ゲコ太メダルが足りません。", host.ShownText("common_dialog_body"));
	}

	private void enter(String code) {
		host.Text(code);
		host.TapObject("btn_input");
		host.Run(2500);
	}

	private static int number(Map<String, Object> map, String key) {
		return ((Number) map.get(key)).intValue();
	}
}
