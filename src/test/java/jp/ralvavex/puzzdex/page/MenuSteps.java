package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.ObjectContainer;
import jp.brilavia.opengl.ObjectManager;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.ralvavex.puzzdex.common.CommonDialog;

import org.junit.After;
import org.junit.Before;

import stubs.host.Host;
import stubs.server.World;

/**
 * Steps a player takes from the title page to a My page that takes taps and on into its menus, and
 * the looks at the game's objects that the tests share.
 */
public final class MenuSteps {
	private MenuSteps() {
	}

	/**
	 * A test on the stand-in's known device: the game is launched on it before each test and closed
	 * after.
	 */
	public abstract static class OnKnownDevice {
		protected Host host;
		/** What the stand-in server holds. */
		protected World world;

		@Before
		public void LaunchGame() throws Exception {
			host = KnownDeviceHost();
			world = Host.StartServer().getWorld();
		}

		@After
		public void CloseGame() {
			host.Close();
		}
	}

	/**
	 * The game launched on a phone that holds the stand-in's known device (user 1).
	 */
	public static Host KnownDeviceHost() throws Exception {
		Host.StartServer();
		Host.UseDevice(1, "knownauth-0001-stub");
		Host host = new Host(System.out);
		host.logLevel = android.util.Log.WARN;
		return host;
	}

	/**
	 * The way a registered user takes from the title page to My page: taps on the title page, then
	 * taps through the login bonus. What My page opens over itself is left open.
	 *
	 * @return whether the login bonus was shown on the way
	 */
	public static boolean StartAtMyPage(Host host) {
		assertTrue(host.WaitFor("p0_topPage", 30000));
		// The title page takes a touch once it is ready, so it is tapped until it gives way; a tap
		// reaches the next page too, so it goes to a point clear of My page's buttons.
		for (int i = 0; i < 40 && host.Path().startsWith("p0_topPage"); i++) {
			host.Run(1000);
			host.Tap(320, 450);
		}
		assertTrue(host.WaitFor("menu/", 30000));
		// The login bonus can come after a first glimpse of My page (a scene change waits a
		// second), so My page is reached when it has stayed for a few seconds.
		boolean bonus = false;
		for (int i = 0, stayed = 0; i < 60 && stayed < 3; i++) {
			host.Run(1000);
			bonus |= host.Path().equals("menu/p1_loginbonus");
			if (host.Path().equals("menu/mypage")) {
				stayed++;
			} else {
				stayed = 0;
				host.Tap(320, 450);
			}
		}
		assertEquals("menu/mypage", host.Path());
		return bonus;
	}

	/**
	 * From the title page to a My page that takes taps: what it shows over itself after a login
	 * (message dialogs such as a new achievement, and the notices) closed.
	 */
	public static void ToMyPage(Host host) throws Exception {
		StartAtMyPage(host);
		CloseDialogs(host);
		assertEquals("menu/mypage", host.Path());
	}

	/**
	 * Closes what My page opens over itself, one after the other: message dialogs and the notices;
	 * done when none has come for a few seconds.
	 */
	public static void CloseDialogs(Host host) throws Exception {
		for (int i = 0, quiet = 0; i < 40 && quiet < 3; i++) {
			if (MessageShown()) {
				host.TapObject("common_dialog_ok");
				quiet = 0;
			} else if (NoticeShown()) {
				host.TapObject("btn_close_pop_info");
				quiet = 0;
			} else {
				quiet++;
			}
			host.Run(1500);
		}
		assertTrue(!MessageShown() && !NoticeShown());
	}

	/**
	 * Presses the OK button of the message dialog on top.
	 */
	public static void CloseMessage(Host host) {
		host.TapObject("common_dialog_ok");
		host.Run(1000);
	}

	/**
	 * From My page, opens the footer's other-menu (help, voices, achievements, options ...) and taps
	 * one of its buttons; waits for the page path and lets the page load.
	 */
	public static void OpenFromOtherMenu(Host host, String button, String path) {
		host.TapObject("btn_other");
		host.Run(1500);
		host.TapObject(button);
		assertTrue(host.WaitFor(path, 20000));
		host.Run(2500);
	}

	/**
	 * A message dialog (CommonDialog) is open over the page.
	 */
	public static boolean MessageShown() throws Exception {
		return OnUpdateThread(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Field field = ObjectManager.class.getDeclaredField("objectContainer");
				field.setAccessible(true);
				ObjectContainer objects = (ObjectContainer) field.get(App.GetState().GetObjManager());
				return objects.any(new Action.F1<Boolean, Object2D>() {
					@Override
					public Boolean Exec(Object2D object) {
						return object instanceof CommonDialog && object.IsActive();
					}
				});
			}
		});
	}

	/**
	 * My page's notices dialog is open.
	 */
	private static boolean NoticeShown() {
		Object2D notice = App.GetState().getStoredObject("mypage_dialog");
		return notice != null && notice.IsActive();
	}

	/**
	 * Runs a look at the game's objects on its update thread, between two of its frames.
	 */
	public static <T> T OnUpdateThread(Callable<T> look) throws Exception {
		FutureTask<T> task = new FutureTask<T>(look);
		App.updateThread.Offer(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Runs frames until the condition holds; false after the timeout.
	 */
	public static boolean Until(Host host, Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			host.Frame();
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a button of the current page takes taps (an ImageButton can be shown but off).
	 */
	public static boolean Enabled(String button) throws ReflectiveOperationException {
		Field field = ImageButton.class.getDeclaredField("enabled");
		field.setAccessible(true);
		return field.getBoolean(App.GetState().getStoredObject(button));
	}

	/**
	 * A tap at the middle of a child of a list item (a group placed in a scroll list).
	 */
	public static void TapInItem(Host host, jp.brilavia.opengl.object.Object2DGroup item, final String child) {
		final Object2D[] found = new Object2D[1];
		item.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
			@Override
			public void Exec(Object2D node) {
				if (child.equals(node.getName())) {
					found[0] = node;
				}
			}
		});
		host.Tap(item.GetPos().getX() + found[0].GetPos().getX() + found[0].GetSize().getX() / 2,
				item.GetPos().getY() + found[0].GetPos().getY() + found[0].GetSize().getY() / 2);
	}
}
