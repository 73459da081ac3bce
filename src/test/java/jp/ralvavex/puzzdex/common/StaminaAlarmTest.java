package jp.ralvavex.puzzdex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.host.Host;

/**
 * Job J27: My page's header sets an alarm for the time stamina is full again; when it goes off, the
 * receiver posts the stamina-recovery notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StaminaAlarmTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		Host.StartServer();
		Host.UseDevice(1, "knownauth-0001-stub");
		host = new Host(System.out);
		host.logLevel = android.util.Log.WARN;
	}

	@After
	public void tearDown() {
		host.Close();
	}

	@Test
	public void alarmAtFullStaminaPostsNotification() throws Exception {
		assertTrue(host.StartAtMyPage());
		@SuppressWarnings("unchecked")
		Map<String, Object> status = (Map<String, Object>) Host.StartServer().getWorld().getUser(1).get("UserStatus");
		long full = ((Number) status.get("max_st")).longValue() - ((Number) status.get("st")).longValue() - 1;
		long seconds = full * 600 + ((Number) status.get("NextRecoverTime")).longValue();

		AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(System.currentTimeMillis() + seconds * 1000, alarm.getTriggerAtMs(), 60000);
		assertTrue(shadowOf(alarm.operation).isImmutable());

		assertTrue(host.Alarm());
		host.Run(500);
		NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(new MypageHeader.RecoverTimeNotifier().getContentText(),
				String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}
}
