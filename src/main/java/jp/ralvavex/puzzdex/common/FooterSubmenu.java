/*
 * Footer overlay menu that sets the version label and wires two buttons looked up by name in the
 * app state. "other2" opens a dialog with the transfer ID and version, and "btn_close" hides the
 * menu. The static ShowSubmenu and HideSubmenu act on the instance stored as "p6_footerSubmenu"
 * and do nothing when it is absent or of another type.
 */
package jp.ralvavex.puzzdex.common;

import jp.ralvavex.puzzdex.InitJson;
import jp.brilavia.android.Device;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.Version;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class FooterSubmenu extends OverlayMenu {
	/**
	 * Counts other2 presses for the life of this menu and is never reset. From the 11th press on,
	 * the dialog also shows build details.
	 */
	private int count = 0;

	public FooterSubmenu(LayoutManager.Layout layout, ObjectFactory objectFactory) {
		super(layout, objectFactory, 663f);
		Text.SetText("version", "Version." + InitJson.GetInstance().GetVersionName());
		((IButton) App.GetState().getStoredObject("other2")).SetOnTouch(new GuiAction() {
			public Boolean Exec(Object2D sender, Vector2 touchPos) {
				String secretCode = Device.GetInstance().getSecretCode();
				// ボタンが押されたら、自分のIDを出すようにする
				count++;
				Version version = App.GetActivity().GetVersion();
				String verName = "Version:" + version.GetVersionName();
				if (count > 10) {
					verName += "\nBuild:" + version.GetCurrentVersion() + "(" + version.GetVersionCode() + ")";
				}
				GuiDialog dialog;
				Text.SetText("txt_id", String.format("あなたの引き継ぎID:%s", secretCode));
				Text.SetText("txt_ver", verName);
				dialog = GuiDialog.ShowDialog("mypage_secret_dialog");
				// When no dialog named mypage_secret_dialog can be shown, a CommonDialog shows the
				// same code and version text instead.
				if(dialog == null){
					CommonDialog.ShowDialog("あなたの秘密のコード", secretCode + "\n" + verName, null);
				}
				return true;
			}
		});
		Object2D obj = App.GetState().getStoredObject("btn_close");
		if (obj != null && obj instanceof IButton) {
			((IButton) obj).SetOnTouch(new GuiAction() {
				public Boolean Exec(Object2D sender, Vector2 touchPos) {
					HideSubmenu();
					return true;
				}
			});
		}
	}

	static public void ShowSubmenu() {
		Object2D obj = App.GetState().getStoredObject("p6_footerSubmenu");
		if (obj == null || !(obj instanceof FooterSubmenu)) {
			return;
		}
		((FooterSubmenu) obj).Show();
	}

	static public void HideSubmenu() {
		Object2D obj = App.GetState().getStoredObject("p6_footerSubmenu");
		if (obj == null || !(obj instanceof FooterSubmenu)) {
			return;
		}
		((FooterSubmenu) obj).Hide();
	}
}
