package jp.ralvavex.puzzdex;

import static org.junit.Assert.assertTrue;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.common.CommonDialog;

import stubs.host.Host;

/**
 * Test support: from the start to a My page that takes taps (its messages and notices closed).
 */
public final class MyPageReady {
	private MyPageReady() {
	}

	public static void Start(Host host) throws Exception {
		assertTrue(host.StartAtMyPage());
		// the title page's tap can come through onto My page once the page is quick to come (a later test)
		if (!host.Path().equals("menu/mypage")) {
			host.TapObject("btn_footer_mypage");
			assertTrue(host.WaitFor("menu/mypage", 20000));
			host.Run(2000);
		}
		for (int i = 0; i < 10; i++) {
			if (MessageShown()) {
				host.Tap(320, 715);
			} else if (App.GetState().getStoredObject("mypage_dialog").IsActive()) {
				host.TapObject("btn_close_pop_info");
			} else {
				return;
			}
			host.Run(1500);
		}
	}

	/** Whether a CommonDialog (its OK button at 320,715) is open on the page. */
	private static boolean MessageShown() throws Exception {
		java.lang.reflect.Field field = jp.brilavia.opengl.ObjectManager.class.getDeclaredField("objectContainer");
		field.setAccessible(true);
		Object container = field.get(App.GetState().GetObjManager());
		java.lang.reflect.Field objects = container.getClass().getDeclaredField("objects");
		objects.setAccessible(true);
		Object[] array;
		synchronized (container) {
			array = ((java.util.Collection<?>) objects.get(container)).toArray();
		}
		for (Object o : array) {
			if (o instanceof CommonDialog && ((CommonDialog) o).IsActive()) {
				return true;
			}
		}
		return false;
	}
}
