package jp.ralvavex.puzzdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import jp.ralvavex.puzzdex.page.MenuSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program's start, from the title page through the day's login bonus to My page with
 * the user's values.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends MenuSteps.OnKnownDevice {
	@Test
	@Config(instrumentedPackages = "process.start") // a process of its own, as a launch is
	public void knownDeviceGoesFromTitlePageToMyPage() throws Exception {
		assertTrue(MenuSteps.StartAtMyPage(host));

		Map<String, Object> user = world.getUser(1);
		@SuppressWarnings("unchecked")
		Map<String, Object> status = (Map<String, Object>) user.get("UserStatus");
		assertEquals(user.get("name"), host.ShownText("txt_username"));
		assertEquals(String.valueOf(user.get("rank")), host.ShownText("txt_rank"));
		assertEquals(((Number) status.get("st")).intValue(), host.ShownNumber("txt_st"));
		assertEquals(((Number) status.get("GoldPoint")).intValue(), host.ShownNumber("txt_stone"));
	}
}
