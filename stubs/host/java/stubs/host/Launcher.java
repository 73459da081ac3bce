/*
 * Stand-in for the device that starts the game: runs the stand-in server and, under Robolectric,
 * MainActivity with the host's part (see Host), driven by the user's commands.
 */
package stubs.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the game: {@code [--device ID AUTHCODE] [commands-file]}. The device option puts a device that
 * the server knows on the phone first. Commands come from standard input, or from the file; see
 * LauncherSession for the commands.
 */
public class Launcher {
	public static void main(String[] args) {
		int i = 0;
		if (args.length >= 3 && args[0].equals("--device")) {
			System.setProperty("launcher.device", args[1] + ":" + args[2]);
			i = 3;
		}
		if (args.length > i) {
			System.setProperty("launcher.input", args[i]);
		}
		Result result = new JUnitCore().run(LauncherSession.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("failed: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
