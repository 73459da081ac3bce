/*
 * Opens the serial code page from My page and enters three codes in turn, reading the known user's
 * present count before and after each. The order matters: the third entry reuses the valid code,
 * so its refusal holds only after the second entry has redeemed it.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import jp.ralvavex.puzzdex.page.MenuSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.World;

/**
 * The serial code page; a wrong code refused, the valid code's present sent to the box
 * once, and the used code refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialTest extends MenuSteps.OnKnownDevice {
	@Test
	public void serialCodeIsTakenOnce() throws Exception {
		MenuSteps.ToMyPage(host);
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_serial", "menu/p14-1_serial_eventid1");

		int presents = presents(world);
		enter("12345");
		assertEquals("確認", host.ShownText("common_dialog_title"));
		assertTrue(host.ShownText("common_dialog_body").startsWith("シリアルコードが正しくありません"));
		MenuSteps.CloseMessage(host);
		assertEquals(presents, presents(world));

		enter("86420135");
		assertEquals("シリアルコード入力", host.ShownText("common_dialog_title"));
		MenuSteps.CloseMessage(host);
		assertEquals(presents + 1, presents(world));

		enter("86420135");
		assertEquals("確認", host.ShownText("common_dialog_title"));
		assertTrue(host.ShownText("common_dialog_body").startsWith("既に受け取り済みです"));
		MenuSteps.CloseMessage(host);
		assertEquals(presents + 1, presents(world));
	}

	/**
	 * Types into the page's input field, taps the enter button, then waits 2500 ms for the reply
	 * dialog.
	 */
	private void enter(String code) {
		host.Text(code);
		host.TapObject("btn_input");
		host.Run(2500);
	}

	/** Presents waiting in the known user's box. */
	@SuppressWarnings("unchecked")
	private static int presents(World world) {
		for (Object o : (List<Object>) world.getUser(1).get("UserNews")) {
			Map<String, Object> news = (Map<String, Object>) o;
			if ("present".equals(news.get("user_news_id"))) {
				return ((Number) news.get("count")).intValue();
			}
		}
		// With no "present" entry the box counts as empty, so a user with no presents compares as
		// 0.
		return 0;
	}
}
