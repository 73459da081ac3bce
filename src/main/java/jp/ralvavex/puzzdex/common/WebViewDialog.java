/*
 * Shows a GUI dialog together with the activity's native web view. Once the dialog's open
 * animation ends, the web view is placed over the stored "bgWebview" object, made visible and
 * pointed at the URL; closing the dialog hides it again.
 */
package jp.ralvavex.puzzdex.common;

import java.util.HashMap;
import java.util.Map;

import jp.ralvavex.puzzdex.MainActivity;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;

public class WebViewDialog extends GuiDialog {

	private String url = null;

	public WebViewDialog(String pageName, String url) {
		// Builds a fresh object factory and an empty action map for dialogs created from a page
		// name alone.
		this(pageName, new ObjectFactory(new ActionFactory()),
				new HashMap<String, GuiAction>(), url);
	}

	public WebViewDialog(String pageName, ObjectFactory objectFactory,
			Map<String, GuiAction> actionMap, String url) {
		super(pageName, objectFactory, actionMap);
		this.url = url;
	}

	public WebViewDialog(LayoutManager.Layout layout, ObjectFactory objectFactory,
			Map<String, GuiAction> actionMap, String url) {
		super(layout, objectFactory, actionMap);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void Show() {
		// Registered before super.Show() so the callback is in place when the open animation runs;
		// the web view work itself is queued through UIManager.
		setOnFinishAnimation(new Action.A0() {
			@Override
			public void Exec() {
				UIManager.Queue(new Runnable() {
					@Override
					public void run() {
						final MainActivity activity = (MainActivity) App
								.GetActivity();
						Object2D bgWebview = App.GetState().getStoredObject(
								"bgWebview");
						// Without a stored "bgWebview" object the web view is shown without being
						// repositioned.
						if (bgWebview != null) {
							activity.SetWebViewPosition(bgWebview.getRect());
						}
						activity.ShowWebView(true);
						// The URL is read when the queued task runs, so a setUrl call made before
						// then still takes effect.
						activity.SetWebUrl(WebViewDialog.this.url);
					}
				});
			}
		});
		super.Show();
	}

	@Override
	public void Close() {
		super.Close();
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				final MainActivity activity = (MainActivity) App
						.GetActivity();
				activity.ShowWebView(false);
			}
		});
	}
}
