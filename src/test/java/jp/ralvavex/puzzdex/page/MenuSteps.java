package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.ObjectContainer;
import jp.brilavia.opengl.ObjectManager;
import jp.brilavia.opengl.object.Object2D;
import jp.ralvavex.puzzdex.common.CommonDialog;
import stubs.host.Host;

/**
 * Steps a player takes on the way to the friend, gacha, help and voice pages.
 */
public final class MenuSteps {
	private MenuSteps() {
	}

	/**
	 * From the title page to My page, closing what My page shows over itself after a login
	 * (message dialogs such as a new achievement, and the notices).
	 */
	public static void ToMyPage(Host host) throws Exception {
		assertTrue(host.StartAtMyPage());
		CloseDialogs(host);
		assertTrue(host.Path().equals("menu/mypage"));
	}

	/**
	 * Closes what My page shows over itself on a visit: message dialogs and the notices.
	 */
	public static void CloseDialogs(Host host) throws Exception {
		for (int i = 0; i < 12 && (MessageShown() || NoticeShown()); i++) {
			host.TapObject(MessageShown() ? "common_dialog_ok" : "btn_close_pop_info");
			host.Run(1500);
		}
		assertTrue(!MessageShown() && !NoticeShown());
	}

	/**
	 * My page's "other" button: the footer submenu with help, voices and achievements.
	 */
	public static void OpenOtherMenu(Host host) {
		host.TapObject("btn_other");
		host.Run(1500);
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
	 * The string a text object shows.
	 */
	public static String TextOf(Object2D text) throws ReflectiveOperationException {
		Field field = jp.brilavia.opengl.object.Text.class.getDeclaredField("drawingText");
		field.setAccessible(true);
		return (String) field.get(text);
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
