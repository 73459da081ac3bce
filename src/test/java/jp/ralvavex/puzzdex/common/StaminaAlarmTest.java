package jp.ralvavex.puzzdex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Map;

import jp.ralvavex.puzzdex.page.MenuSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * My page's header sets an alarm for the time stamina is full again; when it goes off, the
 * receiver posts the stamina-recovery notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StaminaAlarmTest extends MenuSteps.OnKnownDevice {
	@Test
	public void alarmAtFullStaminaPostsNotification() throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> status = (Map<String, Object>) world.getUser(1).get("UserStatus");
		int max = ((Number) status.get("max_st")).intValue();
		long set = System.currentTimeMillis();
		world.setStamina(1, max - 3, 120);
		MenuSteps.StartAtMyPage(host);

		AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 3 points short at 600 s a point, the next point in 120 s: full in 120 + 2 * 600 s
		assertEquals(set + (120 + 2 * 600) * 1000, alarm.getTriggerAtMs(), 5000);
		assertTrue(shadowOf(alarm.operation).isImmutable());

		assertTrue(host.Alarm());
		host.Run(500);
		NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(new MypageHeader.RecoverTimeNotifier().getContentText(),
				String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}
}
