package jp.ralvavex.puzzdex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ralvavex.puzzdex.page.MenuSteps;

import stubs.host.Host;
import stubs.server.World;

/**
 * The game's action log (page changes, the app leaving and coming back) reaches the server
 * in a batch once 50 entries are queued.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		// the queue is static: entries earlier tests left would fill this test's batch
		Field queue = GameApi.class.getDeclaredField("actionLogQueue");
		queue.setAccessible(true);
		synchronized (queue.get(null)) {
			((List<?>) queue.get(null)).clear();
		}
		host = MenuSteps.KnownDeviceHost();
	}

	@After
	public void tearDown() {
		host.Close();
	}

	@Test
	public void queuedActionsReachServerInABatch() throws Exception {
		World world = Host.StartServer().getWorld();
		MenuSteps.StartAtMyPage(host);
		int before = world.getActionLogs().size();
		// the player leaves the app and comes back until a batch is full
		for (int i = 0; i < 30 && world.getActionLogs().size() == before; i++) {
			host.controller.pause().stop();
			host.controller.restart().resume();
			host.Run(300);
		}
		List<Map<String, Object>> logs = world.getActionLogs();
		assertTrue(logs.size() - before >= 49);
		Map<String, Object> last = logs.get(logs.size() - 1);
		assertEquals(1L, ((Number) last.get("user_id")).longValue());
		assertEquals("Trace", last.get("level"));
		boolean leftMenu = false;
		for (Map<String, Object> log : logs.subList(before, logs.size())) {
			leftMenu |= "onStop".equals(log.get("action")) && String.valueOf(log.get("page")).startsWith("menu/");
		}
		assertTrue(leftMenu);
	}
}
