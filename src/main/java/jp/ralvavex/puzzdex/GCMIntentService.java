/*
 * Handles GCM callbacks: a new registration id is sent to the game server as this device's push
 * key, incoming messages are forwarded to MainActivity, and unregistration or errors are only
 * logged.
 */
package jp.ralvavex.puzzdex;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import jp.brilavia.android.Device;
import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.lib.GameApi;

/**
 * @brief GCMを扱うクラス
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }
    
    @Override
    public void onRegistered(Context context, final String registrationId) {
    	Log.w("GCM", "registration id:" + registrationId);
    	// The server call is queued on the game thread rather than run on the service's callback
    	// thread; on ApiException the registration id is logged and the update is not retried.
    	App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
	            try {
	        		GameApi.GetInstance().UpdatePushKey(Device.GetInstance().getDeviceId(), registrationId);
	        	} catch (ApiException e) {
	        		Log.e("GCM", registrationId);
	        	}
			}
    	});
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        sendMessage("C2DM Unregistered");
    }

    @Override
    public void onError(Context context, String errorId) {
        sendMessage("err:" + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // getStringExtra returns null when the payload has no message extra; that value is
        // forwarded as is.
        String message = intent.getStringExtra("message");
        MainActivity.onGCMMessage(context, message);
    }

    /**
     * Logs at warning level with a message: prefix; nothing is delivered anywhere else.
     */
    private void sendMessage(String message) {
    	Log.w("GCM", "message:" + message);
    }
    
}
