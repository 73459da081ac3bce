/*
 * Stand-in for the device's session: one run of the game under Robolectric, driven by commands.
 */
package stubs.host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.LinkedBlockingQueue;

import android.app.AlertDialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Commands, one a line: tap X Y | drag X0 Y0 X1 Y1 | back | menu | text STRING | ok | cancel |
 * wait MS | waitfor PAGE-PREFIX [MS] | page | show | log LEVEL (2 verbose .. 6 error, 0 off) | push MESSAGE |
 * alarm | quit.
 * X and Y are points of the game's 640x1136 screen. The end of the input quits.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherSession {

	@Test
	public void run() throws Exception {
		final LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<String>();
		String file = System.getProperty("launcher.input");
		final Reader source = file != null ? new FileReader(file) : new InputStreamReader(System.in);
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try (BufferedReader in = new BufferedReader(source)) {
					String line;
					while ((line = in.readLine()) != null) {
						commands.put(line.trim());
					}
					commands.put("quit");
				} catch (IOException | InterruptedException e) {
					System.out.println("input: " + e);
				}
			}
		}, "LauncherInput");
		reader.setDaemon(true);
		reader.start();

		StubServer server = Host.StartServer();
		System.out.println("stand-in server: http://127.0.0.1:" + server.getPort() + "/");
		String device = System.getProperty("launcher.device");
		if (device != null) {
			Host.UseDevice(Long.parseLong(device.substring(0, device.indexOf(':'))), device.substring(device.indexOf(':') + 1));
		}
		Host host = new Host(System.out);
		host.logLevel = android.util.Log.WARN;
		try {
			while (true) {
				String line = commands.poll();
				if (line == null) {
					host.Frame();
					continue;
				}
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				String[] w = line.split("\\s+");
				switch (w[0]) {
				case "tap":
					host.Tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					break;
				case "drag":
					host.Drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
					break;
				case "back":
					host.Key(KeyEvent.KEYCODE_BACK);
					break;
				case "menu":
					host.Key(KeyEvent.KEYCODE_MENU);
					break;
				case "text":
					String refused = host.Type(line.substring(line.indexOf(' ') + 1));
					if (refused != null) {
						System.out.println("nothing typed: " + refused);
					}
					break;
				case "ok":
					host.DialogButton(AlertDialog.BUTTON_POSITIVE);
					break;
				case "cancel":
					host.DialogButton(AlertDialog.BUTTON_NEGATIVE);
					break;
				case "wait":
					host.Run(Long.parseLong(w[1]));
					break;
				case "waitfor":
					boolean reached = host.WaitFor(w[1], w.length > 2 ? Long.parseLong(w[2]) : 30000);
					System.out.println(reached ? "reached: " + host.Path() : "not reached: " + w[1]);
					break;
				case "page":
					System.out.println("page: " + host.Path());
					break;
				case "show":
					System.out.print(Screen.Describe(host));
					break;
				case "push":
					host.Push(line.substring(line.indexOf(' ') + 1));
					break;
				case "alarm":
					if (!host.Alarm()) {
						System.out.println("no alarm set");
					}
					break;
				case "log":
					host.logLevel = Integer.parseInt(w[1]);
					break;
				case "quit":
					return;
				default:
					System.out.println("unknown command: " + w[0]);
				}
			}
		} finally {
			host.Close();
		}
	}
}
