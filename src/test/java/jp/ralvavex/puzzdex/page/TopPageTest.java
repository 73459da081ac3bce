package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.host.Host;
import stubs.server.World;

/**
 * The title page's hidden transfer dialog moves a device onto this phone by its transfer
 * code; a wrong code is refused.
 * <p>
 * Each test starts a new phone in a process of its own (a Robolectric sandbox asked for by a
 * package name of its own, no such package exists): the game keeps its device in a static field
 * for the life of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class TopPageTest {
	private Host host;

	@After
	public void tearDown() {
		host.Close();
	}

	@Test
	@Config(instrumentedPackages = "process.transfer")
	public void transferCodeMovesTheKnownDeviceHere() throws Exception {
		World world = Host.StartServer().getWorld();
		openNewPhone();
		enterTransferCode("1-KNOWNAUT");

		// The title page comes again and logs the moved device in as its user.
		MenuSteps.StartAtMyPage(host);
		assertEquals(world.getUser(1).get("name"), host.ShownText("txt_username"));
		List<String> device = Files.readAllLines(deviceFile().toPath());
		assertEquals("1", device.get(1));
	}

	@Test
	@Config(instrumentedPackages = "process.wrongCode")
	public void wrongTransferCodeIsRefused() throws Exception {
		Host.StartServer();
		openNewPhone();
		enterTransferCode("1-WRONGCOD");

		assertEquals("不正な値です。もう一度コードを入力してください。", host.ShownText("common_dialog_body"));
		host.TapObject("common_dialog_ok");
		assertTrue(host.WaitFor("p0_topPage", 10000));
		host.Run(3000);
		assertFalse(deviceFile().exists());
	}

	/**
	 * A phone the server does not know, on the title page (which waits to start the tutorial).
	 */
	private void openNewPhone() {
		host = new Host(System.out);
		host.logLevel = android.util.Log.ERROR;
		assertTrue(host.WaitFor("p0_topPage", 30000));
		host.Run(8000);
	}

	/**
	 * Opens the hidden dialog (a touch right of x 288 and below y 1020), types the code, enters
	 * and confirms it.
	 */
	private void enterTransferCode(String code) {
		host.Tap(500, 1080);
		host.Run(1000);
		host.Text(code);
		host.Run(300);
		host.TapObject("btn_secret_enter");
		host.Run(1000);
		assertEquals(code + " ですね。\nよろしいですか?", shownText("txt_confirm"));
		host.TapObject("btn_confirm_yes");
		host.Run(3000);
	}

	private String shownText(String name) {
		try {
			return host.ShownText(name);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static File deviceFile() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "device.dat");
	}
}
