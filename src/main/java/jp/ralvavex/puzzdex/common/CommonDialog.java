package jp.ralvavex.puzzdex.common;

import java.util.HashMap;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

/**
 * 共通ダイアログ。
 * A message dialog with a title, a body and an OK button, built from the layout page
 * "common_dialog": texts "common_dialog_title" and "common_dialog_body", and a button whose action
 * is "sp:closeDialog". Each call builds its own dialog over the current page, so dialogs opened in
 * a row stack, the latest on top; a closed dialog is removed again.
 */
public class CommonDialog extends GuiDialog {
	public static final String PAGE_NAME = "common_dialog";
	private static final String TITLE_NAME = "common_dialog_title";
	private static final String BODY_NAME = "common_dialog_body";
	/** Above every page object */
	private static final int PRIORITY = 1000;

	private CommonDialog(ObjectFactory objectFactory) {
		super(PAGE_NAME, objectFactory, new HashMap<String, GuiAction>());
	}

	private void setText(String name, String text) {
		Object2D obj = getObject(new String[] { name }, 0);
		if (obj instanceof Text) {
			((Text) obj).SetText(text);
		}
	}

	/**
	 * ダイアログを表示する。どのスレッドからでも呼べる（表示は更新スレッドで行う）。
	 * Before the layouts are loaded, or without the dialog page, the platform alert is shown
	 * instead.
	 *
	 * @param title タイトル
	 * @param message 本文（改行可）
	 * @param onClose run after the dialog is closed; may be null
	 */
	public static void ShowDialog(final String title, final String message, final Action.A0 onClose) {
		if (!LayoutManager.isInitialized() || LayoutManager.getInstance().getPage(PAGE_NAME) == null) {
			UIManager.Alert(title, message, new Runnable() {
				@Override
				public void run() {
					if (onClose != null) {
						onClose.Exec();
					}
				}
			});
			return;
		}
		App.updateThread.Offer(new Runnable() {
			@Override
			public void run() {
				final State state = App.GetState();
				final CommonDialog dialog = new CommonDialog(new ObjectFactory(new ActionFactory()));
				dialog.setText(TITLE_NAME, title);
				dialog.setText(BODY_NAME, message);
				dialog.SetPriority(PRIORITY);
				dialog.onClose = new Action.A0() {
					@Override
					public void Exec() {
						state.GetObjManager().Remove(dialog);
						if (onClose != null) {
							onClose.Exec();
						}
					}
				};
				state.Add(dialog);
				dialog.Show();
			}
		});
	}
}
