/*
 * Stand-in for the device when a class's own main is run by hand (README): the class runs under
 * Robolectric, in the installed app (MainActivity created, as the engine reads App.GetActivity()),
 * with the stand-in game server started and the game's server setting pointed at it.
 */
package stubs.host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.ralvavex.puzzdex.MainActivity;

/**
 * {@code CLASS [ARGS...]}: runs CLASS.main(ARGS).
 */
@RunWith(RobolectricTestRunner.class)
public class MainSession {
	public static void main(String[] args) {
		System.setProperty("main.args", String.join("\n", args));
		Result result = new JUnitCore().run(MainSession.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("failed: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Host.StartServer();
		Robolectric.buildActivity(MainActivity.class).create();
		String[] args = System.getProperty("main.args").split("\n");
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}
}
