package jp.ralvavex.puzzdex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.brilavia.android.Device;
import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.InitJson;
import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.model.CardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

/**
 * The game's server API against the stand-in server: registration, the login challenge, and a read
 * that shows an earlier write.
 */
@RunWith(RobolectricTestRunner.class)
public class GameApiTest {

	@Before
	public void setUp() throws Exception {
		Host.StartServer();
		App.SetActivity(Robolectric.buildActivity(MainActivity.class).get());
		// The version and the API are read on a game thread, as MainActivity does.
		final Exception[] failure = new Exception[1];
		Thread init = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InitJson.Init();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, App.GameThreadName + "-test");
		init.start();
		init.join();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	@Test
	public void registeredDeviceLogsInAndReadsBackItsNewName() throws Exception {
		GameApi api = GameApi.GetInstance();
		CardInfo first = api.GetInitialCards().get(0);
		Device device = Device.GetInstance();
		device.Register("Newcomer", first.getCardMasterId());
		assertTrue(device.getDeviceId() > 0);

		assertEquals("Newcomer", device.Login().getName());
		api.UpdateUserName("Renamed");
		assertEquals("Renamed", api.GetUser().getName());
	}
}
