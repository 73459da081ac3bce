package jp.ralvavex.puzzdex.page.menuscene;

import java.lang.reflect.Field;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.ObjectContainer;
import jp.brilavia.opengl.ObjectManager;
import jp.brilavia.opengl.object.Object2D;
import jp.ralvavex.puzzdex.common.CommonDialog;
import stubs.host.Host;

/**
 * Steps the My page tests share: the known device's start, the dialogs My page opens over itself
 * (achievement titles, notices, new mission) and the footer's other-menu.
 */
final class MyPageSteps {
	private MyPageSteps() {
	}

	static Host Open() throws Exception {
		Host.StartServer();
		Host.UseDevice(1, "knownauth-0001-stub");
		Host host = new Host(System.out);
		host.logLevel = android.util.Log.WARN;
		return host;
	}

	/** The message dialogs (CommonDialog) on screen. */
	static int ShownMessageDialogs() throws ReflectiveOperationException {
		Field field = ObjectManager.class.getDeclaredField("objectContainer");
		field.setAccessible(true);
		ObjectContainer objects = (ObjectContainer) field.get(App.GetState().GetObjManager());
		final int[] count = { 0 };
		objects.any(new Action.F1<Boolean, Object2D>() {
			@Override
			public Boolean Exec(Object2D obj) {
				if (obj instanceof CommonDialog && obj.IsActive()) {
					count[0]++;
				}
				return false;
			}
		});
		return count[0];
	}

	/** Presses the OK button of the message dialog on top. */
	static void CloseMessageDialog(Host host) {
		host.TapObject("common_dialog_ok");
		host.Run(1000);
	}

	/** Closes the message dialogs and the notices My page shows, one by one. */
	static void CloseMyPageDialogs(Host host) throws ReflectiveOperationException {
		for (int i = 0; i < 20; i++) {
			Object2D notice = App.GetState().getStoredObject("mypage_dialog");
			if (ShownMessageDialogs() > 0) {
				CloseMessageDialog(host);
			} else if (notice != null && notice.IsActive()) {
				host.TapObject("btn_close_pop_info");
				host.Run(1200);
			} else {
				return;
			}
		}
	}

	/** From My page, opens the other-menu and taps one of its buttons; true when the scene is reached. */
	static boolean OpenFromOtherMenu(Host host, String button, String path) {
		host.TapObject("btn_other");
		host.Run(1000);
		host.TapObject(button);
		boolean reached = host.WaitFor(path, 20000);
		host.Run(2500);
		return reached;
	}
}
