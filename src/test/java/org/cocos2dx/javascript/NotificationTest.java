/*
 * Tests the alarm scheduling of LocalNotification and LocalPush through Robolectric's AlarmManager
 * shadow. League alarms fall at minute 55 of a set of hours chosen by league number, and each
 * receipt arms the next slot. A one-off message fires once, and LocalPush keeps one alarm per id.
 * The tests copy the intent an alarm would deliver, call onReceive directly and then inspect the
 * notification posted under the app_name id.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.UnisonActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import my.com.pelrinia.ulen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Each test gets a fresh activity and its own alarm shadow.
	 */
	private UnisonActivity activity = Robolectric.buildActivity(UnisonActivity.class).setup().get();
	private ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

	/** The first of today's slots still ahead, else tomorrow's first, in seconds. */
	private static long nextSlot(int... hours) {
		// Example: for hours 11, 17, 20 at 12:00, 11:55 is past and 17:55 today is returned. At
		// 21:00 every slot is past and tomorrow's 11:55 is returned.
		Calendar slot = Calendar.getInstance();
		slot.set(Calendar.MINUTE, 55);
		slot.set(Calendar.SECOND, 0);
		for (int hour : hours) {
			slot.set(Calendar.HOUR_OF_DAY, hour);
			if (slot.getTimeInMillis() > System.currentTimeMillis()) {
				// Only a slot strictly after now counts; one equal to now moves on to the next
				// hour.
				return slot.getTimeInMillis() / 1000;
			}
		}
		// Calendar.add rolls over month and year ends.
		slot.set(Calendar.HOUR_OF_DAY, hours[0]);
		slot.add(Calendar.DATE, 1);
		return slot.getTimeInMillis() / 1000;
	}

	private Intent firedIntent(ScheduledAlarm alarm) {
		// A copy of the intent held by the alarm's PendingIntent, so it can still be fired after
		// the alarm is cleared.
		return new Intent(shadowOf(alarm.operation).getSavedIntent());
	}

	private Notification posted() {
		// Notifications are posted with the library's app_name resource id as their id, so the
		// lookup uses that id.
		return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(jp.co.pelvimex.lib.R.string.app_name);
	}

	@Test
	public void leagueAlarmsAreSetAtTheNextSlotAndChainFromTheReceiver() {
		// League 1 uses hours 11, 17, 20; league 2 uses 12, 18, 21; league 0 cancels the alarm.
		LocalNotification.staticScheduleLeague(1);
		idle();
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(nextSlot(11, 17, 20), alarm.getTriggerAtMs() / 1000);

		Intent fired = firedIntent(alarm);
		LocalNotification.staticScheduleLeague(0);
		idle();
		assertNull(alarms.peekNextScheduledAlarm());
		// With the static context cleared, the receiver has to work from the context it is passed.
		LocalNotification._context = null; // as in a process restarted for the alarm
		new LocalNotification().onReceive(activity, fired);
		Notification notification = posted();
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals(fired.getStringExtra("msg"), notification.tickerText);
		assertEquals(fired.getStringExtra("msg"), shadowOf(notification).getContentText());
		// Receiving arms the next league slot again, even though league 0 cancelled the schedule
		// before.
		assertEquals(nextSlot(11, 17, 20), alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);

		LocalNotification.staticScheduleLeague(2);
		idle();
		assertEquals(nextSlot(12, 18, 21), alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);
	}

	@Test
	public void aScheduledMessageFiresOnceAtItsTime() {
		// Rounded down to whole seconds so that the formatted text parses back to the same
		// instant.
		Date at = new Date((System.currentTimeMillis() / 1000 + 3600) * 1000);
		LocalNotification.staticSchedule(DateFormat.getDateTimeInstance().format(at), "msg");
		idle();
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(at.getTime(), alarm.getTriggerAtMs());
		// An interval of 0 means a one-shot alarm.
		assertEquals(0, alarm.getIntervalMs());
		Intent fired = firedIntent(alarm);

		// A time that fails to parse leaves the earlier alarm in place.
		LocalNotification.staticSchedule("not a time", "msg");
		idle();
		assertEquals(at.getTime(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		// Clear cancels the alarm. The saved intent, fired by hand, still posts its message, and
		// no alarm is armed afterwards.
		LocalNotification.staticClear();
		idle();
		new LocalNotification().onReceive(activity, fired);
		assertEquals("msg", shadowOf(posted()).getContentText());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void localPushKeepsAnAlarmPerId() {
		String time = DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() + 3600000));
		// League 1 adds one alarm and ids 1 and 2 add one each. Id 3 has an unparsable time and
		// adds none, for 3 in all.
		LocalNotification.staticScheduleLeague(1);
		LocalPush.staticSetSchedule(1, time, "m1", true, true);
		LocalPush.staticSetSchedule(2, time, "m2", false, false);
		LocalPush.staticSetSchedule(3, "not a time", "m3", false, false);
		idle();
		assertEquals(3, alarms.getScheduledAlarms().size());
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			int id = shadowOf(alarm.operation).getRequestCode();
			// Id 1, scheduled with both flags true, repeats daily; the others are one-shot.
			assertEquals(id == 1 ? AlarmManager.INTERVAL_DAY : 0, alarm.getIntervalMs());
		}
		LocalPush.staticClearSchedule(1);
		// Only id 2 is left, so clearing the old-version notifications also removes the league
		// alarm.
		LocalPush.staticClearOldVersionLocalNotification();
		idle();
		List<ScheduledAlarm> left = alarms.getScheduledAlarms();
		assertEquals(1, left.size());
		assertEquals(2, shadowOf(left.get(0).operation).getRequestCode());

		Intent fired = firedIntent(left.get(0));
		// The default of true makes this check prove that the extra is stored as false.
		assertFalse(fired.getBooleanExtra("sound", true));
		new LocalPush().onReceive(activity, fired);
		assertEquals("m2", shadowOf(posted()).getContentText());
		assertEquals(0, posted().defaults & Notification.DEFAULT_SOUND);
		// The same intent with sound set to true adds the DEFAULT_SOUND bit.
		new LocalPush().onReceive(activity, fired.putExtra("sound", true));
		assertEquals(Notification.DEFAULT_SOUND, posted().defaults & Notification.DEFAULT_SOUND);
	}
}
