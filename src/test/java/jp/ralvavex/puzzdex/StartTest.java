package jp.ralvavex.puzzdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.Host;

/**
 * Job J1: the program's start, from the title page to My page with the user's values.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		Host.StartServer();
		Host.UseDevice(1, "knownauth-0001-stub");
		host = new Host(System.out);
		host.logLevel = android.util.Log.WARN;
	}

	@After
	public void tearDown() {
		host.Close();
	}

	@Test
	@Config(instrumentedPackages = "process.start") // a process of its own, as a launch is
	public void knownDeviceGoesFromTitlePageToMyPage() throws Exception {
		assertTrue(host.StartAtMyPage());

		Map<String, Object> user = Host.StartServer().getWorld().getUser(1);
		@SuppressWarnings("unchecked")
		Map<String, Object> status = (Map<String, Object>) user.get("UserStatus");
		assertEquals(user.get("name"), host.ShownText("txt_username"));
		assertEquals(String.valueOf(user.get("rank")), host.ShownText("txt_rank"));
		assertEquals(((Number) status.get("st")).intValue(), host.ShownNumber("txt_st"));
		assertEquals(((Number) status.get("GoldPoint")).intValue(), host.ShownNumber("txt_stone"));
	}
}
