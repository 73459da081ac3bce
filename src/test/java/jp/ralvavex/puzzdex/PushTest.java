/*
 * Starts on the stub server's known device at My page, waits for the GCM registration id to be
 * stored as user 1's push key, then sends a push through the host and checks that it is posted as
 * a notification with the app name as title, the message as text and an immutable content intent.
 */
package jp.ralvavex.puzzdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import jp.ralvavex.puzzdex.page.MenuSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push: the registration id reaches the server after login, and a push message becomes a
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends MenuSteps.OnKnownDevice {
	@Test
	public void pushKeyReachesServerAndMessageIsNotified() throws Exception {
		MenuSteps.StartAtMyPage(host);
		String key = GCMRegistrar.getRegistrationId(host.activity);
		assertTrue(key.startsWith("stub-"));
		// the key goes to the server on the game thread
		for (int i = 0; i < 20 && !key.equals(world.getPushKey(1)); i++) {
			// Polls up to 20 times, 300 ms of host time each, giving the upload about 6 s before
			// the assertion below fails.
			host.Run(300);
		}
		assertEquals(key, world.getPushKey(1));

		host.Push("レイドボスが現れました");
		host.Run(1000);
		NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push notification is posted under id 0; the stamina alarm's test reads id 1.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("レイドボスが現れました", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(host.activity.getString(R.string.app_name), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertTrue(shadowOf(notification.contentIntent).isImmutable());
	}
}
