// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (not obtainable here).
// A plain local connection: connect() always succeeds and reports on the main looper; nothing leaves the device.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * Local stand-in of the Play services client. Only the members the project's GoogleGameHelper
 * uses are here.
 */
public class GoogleApiClient {

	/** Told when a connect() has finished. */
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	private final Handler handler;
	private final ConnectionCallbacks callbacks;
	private boolean connected;
	private boolean connecting;

	public GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
		this.handler = new Handler(context.getMainLooper());
		this.callbacks = callbacks;
	}

	/**
	 * Starts connecting; the connection is made and reported on the main looper, as the real
	 * client reports asynchronously.
	 */
	public synchronized void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (GoogleApiClient.this) {
					// disconnect() came first
					if (!connecting) {
						return;
					}
					connecting = false;
					connected = true;
				}
				Log.i("GoogleApiClient", "connected (stand-in)");
				callbacks.onConnected(null);
			}
		});
	}

	public synchronized void disconnect() {
		connecting = false;
		connected = false;
		Log.i("GoogleApiClient", "disconnected (stand-in)");
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized boolean isConnecting() {
		return connecting;
	}
}
