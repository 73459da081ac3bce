/*
 * Reports an app's version numbers, supplied by subclasses, and a version-up is required when the
 * required version exceeds the current one. Both update paths run on App.gameThread, open an
 * Intent from the current activity, then report completion to the callback.
 */
package jp.brilavia.opengl;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import jp.brilavia.core.AsyncCallback;

public abstract class Version {

	static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	public abstract int GetRequiredVersion();

	public abstract int GetCurrentVersion();

	public abstract int GetVersionCode();

	public abstract String GetVersionName();

	public abstract int GetMaxVersion();

	public boolean IsRequiresVersionUp() {
		return GetRequiredVersion() > GetCurrentVersion();
	}

	public void Update(final AsyncCallback<Void> callback) {
		UpdateGooglePlay(callback);
	}

	public void UpdateOriginal(final AsyncCallback<Void> callback) {
		// Download is supplied by the subclass; the saved file is opened with the APK MIME type.
		App.gameThread.Offer(new Runnable() {

			@Override
			public void run() {
				try {
					File file = Download();

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
					OpenGLSurfaceActivity act = App.GetActivity();
					act.startActivity(intent);

					callback.Finish(null);
				} catch (IOException e) {
					callback.Exception(e);
					e.printStackTrace();
				}
			}
		});
	}

	public void UpdateGooglePlay(final AsyncCallback<Void> callback) {
		App.gameThread.Offer(new Runnable() {

			@Override
			public void run() {
				// Opens the store details page for this app's package through the market: scheme.
				Uri uri = Uri.parse("market://details?id="
						+ App.GetActivity().getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				OpenGLSurfaceActivity act = App.GetActivity();
				act.startActivity(intent);

				// Finish is called once the activity is started, not when the update completes.
				callback.Finish(null);
			}
		});
	}

	protected abstract File Download() throws IOException;
}
