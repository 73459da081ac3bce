package jp.brilavia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google Play Games sign-in for the activity. Results of a sign-in go to the one listener set
 * last; a sign-out tells no one.
 */
public class GoogleGameHelper {

	/**
	 * Told how a sign-in ended.
	 */
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final GoogleApiClient apiClient;

	private GameHelperListener listener;

	/** onStart connects when this is set: by a user sign-in, or when auto sign-in is allowed. */
	private boolean connectOnStart = true;

	/**
	 * @param clientsToUse the Play services clients to use (1 = games)
	 */
	public GoogleGameHelper(Activity activity, int clientsToUse) {
		apiClient = new GoogleApiClient(activity, new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				notifySignedIn();
			}
		});
	}

	/**
	 * 0 means never sign in on start unless the user has signed in before.
	 */
	public void setMaxAutoSignInAttempts(int max) {
		connectOnStart = 0 < max;
	}

	public void setListener(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity activity) {
		if (connectOnStart) {
			apiClient.connect();
		}
	}

	public void onStop() {
		if (apiClient.isConnected()) {
			apiClient.disconnect();
		}
	}

	/**
	 * Sign-in here starts no resolution activity, so no result belongs to this helper.
	 */
	public void onActivityResult(int request, int response, Intent data) {
	}

	public void beginUserInitiatedSignIn() {
		connectOnStart = true;
		if (apiClient.isConnected()) {
			// 既にサインイン済み
			notifySignedIn();
			return;
		}
		apiClient.connect();
	}

	public void reconnectClient() {
		apiClient.disconnect();
		apiClient.connect();
	}

	public boolean isSignedIn() {
		return apiClient.isConnected();
	}

	public boolean isConnecting() {
		return apiClient.isConnecting();
	}

	public void signOut() {
		connectOnStart = false;
		apiClient.disconnect();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	private void notifySignedIn() {
		Log.w("GoogleGameHelper", "signed in");
		if (listener != null) {
			listener.onSignInSucceeded();
		}
	}
}
