/*
 * Walks the aligner feature through its screens. The settings screens store one aligner per arch,
 * the app schedules three reminder alarms for each aligner, and firing a reminder posts a
 * notification whose tap reopens MobileDentist on the change or finish screen. Alarms are read
 * from the shadow AlarmManager and told apart by their intent data, "alignerID-reminder". A test
 * may replace the default time zone, which is restored afterwards, so reminder times can be
 * computed against a known local clock.
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import com.belnofen.ortho.data.AlignerDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Aligner set-up, the reminder alarms and their notification, tray change, finish, boot. */
@RunWith(RobolectricTestRunner.class)
public class AlignerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Captured before any test changes it, so restoreZone can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static void idle() {
		// Runs everything queued on the main looper, such as listener calls and dialog work,
		// before the test reads any state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the main menu as registration leaves it and taps its "aligner" tile. */
	private static MobileDentist tapAligner() {
		MobileDentist menu = Host.menu();
		Host.tile(menu, "aligner").performClick();
		return menu;
	}

	/** A spinner choice as a user makes it: laid out, then its listener told with the item view. */
	private static void pick(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position, false);
		idle();
	}

	/** One arch: total and current tray, change interval (1 = the first of ALIGNER_INTERVAL), alert (2 Noon, 3 Evening), starting today; Save. */
	private static void settings(AlignerSettings s, int total, int current, int interval, int alert) {
		pick(s, R.id.btnTotal, total);
		pick(s, R.id.btnCurrent, current);
		pick(s, R.id.btnInterval, interval);
		pick(s, R.id.btnAlert, alert);
		s.findViewById(R.id.btnStart).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date picker's callback store today as the start date before Save reads it.
		idle();
		s.findViewById(R.id.btnSave).performClick();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The alarms set, by their data "alignerID-reminder". */
	private List<String> alarmData() {
		List<String> data = new ArrayList<String>();
		for (ScheduledAlarm a : alarms()) {
			data.add(shadowOf(a.operation).getSavedIntent().getDataString());
		}
		// Sorted so the comparisons don't depend on scheduling order. As strings, "1-3" sorts
		// before "2-1".
		Collections.sort(data);
		return data;
	}

	/** The aligner's first reminder, by its data "alignerID-1". */
	private ScheduledAlarm firstReminder(int alignerID) {
		for (ScheduledAlarm a : alarms()) {
			if (shadowOf(a.operation).getSavedIntent().getDataString().equals(alignerID + "-1")) {
				return a;
			}
		}
		return null;
	}

	/** The change day of a 7-day interval started today, at the given hour. */
	private static Calendar changeDay(int hour) {
		// Today plus 7 days, cut to the given hour: changeDay(12) on the 3rd gives the 10th at
		// 12:00:00.000.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 7);
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private void assertReminder(int alignerID, int hour) {
		// Compared as Date strings in the test's default zone, down to the millisecond at which
		// the first reminder fires.
		assertEquals(changeDay(hour).getTime().toString(), new Date(firstReminder(alignerID).triggerAtTime).toString());
	}

	/** Fires the aligner's first reminder, taps its notification and returns the screen MobileDentist opens. */
	private Activity fire(int alignerID, String title, String toIntent) throws Exception {
		firstReminder(alignerID).operation.send();
		idle();
		// The notification posted under id 91 carries the title and the intent that a tap sends.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(91);
		assertEquals(title, n.tickerText);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MobileDentist.class.getName(), tap.getComponent().getClassName());
		assertEquals(toIntent, tap.getStringExtra("toIntent"));
		// The tap starts MobileDentist, which opens the screen named in toIntent, and that screen
		// is returned.
		return Host.next(Robolectric.buildActivity(MobileDentist.class, tap).setup().get());
	}

	@Test
	public void twoArchesAreRemindedChangedAndFinished() throws Exception {
		// the start dates are picked at 07:23 local time
		long now = System.currentTimeMillis();
		// Picks the zone offset that makes local time 07:23 now. With t as the UTC time of day,
		// (7:23 − t + 1.5 days) mod 1 day − 12 h lies in [−12 h, 12 h) and differs from 7:23 − t
		// by whole days. For t = 10:00 this gives 33,780,000 − 43,200,000 = −9,420,000 ms, or
		// −2:37, so local time is 07:23.
		int offset = (int) ((7 * 3600000L + 23 * 60000L - now % 86400000L + 129600000L) % 86400000L) - 43200000;
		TimeZone.setDefault(new SimpleTimeZone(offset, "pick at 07:23"));
		Host.registered();
		AlignerStart start = Host.next(tapAligner());
		start.findViewById(R.id.btnLeft).performClick();
		AlignerArches arches = Host.next(start);
		arches.findViewById(R.id.btnUpperLower).performClick();
		AlignerSettings upper = Host.next(arches);
		// Upper arch: 2 trays, starting on tray 1, the first interval (7 days, as changeDay
		// assumes), with the alert at noon.
		settings(upper, 2, 1, 1, 2);
		AlignerSettings lower = Host.next(upper);
		// Lower arch: 2 trays and already on tray 2, so its first reminder ends it. Its alert is
		// at 19:00.
		settings(lower, 2, 2, 1, 3);
		AlignerBegin begin = Host.next(lower);
		begin.findViewById(R.id.btnStartAligner).performClick();
		AlignerList list = Host.next(begin);
		assertTrue(Host.texts(list).contains("Upper Aligner\nCurrent aligner:\n1\n"));
		Calendar change = changeDay(0);
		assertTrue(Host.texts(list).contains(Util.formatDateShort(change.get(Calendar.YEAR), change.get(Calendar.MONTH), change.get(Calendar.DATE))));
		// Three reminders for each of the two aligners.
		assertEquals("[1-1, 1-2, 1-3, 2-1, 2-2, 2-3]", alarmData().toString());
		assertReminder(1, 12);
		assertReminder(2, 19);

		AlignerChange today = (AlignerChange) fire(1, "Change Aligner", "AlignerChange");
		assertTrue(Host.texts(today).contains("When did you change to aligner #2?"));
		today.findViewById(R.id.btnToday).performClick();
		list = Host.next(today);
		assertTrue(Host.texts(list).contains("Upper Aligner\nCurrent aligner:\n2\n"));
		// Changing today moves the next change back out to 7 days from today.
		assertReminder(1, 12);

		AlignerFinish finish = (AlignerFinish) fire(2, "Aligner Timer Finished", "AlignerFinish");
		String page = shadowOf((WebView) finish.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("file:///android_asset/flag.png"));
		assertTrue(page.contains("completed your lower arch"));
		AlignerDB adb = new AlignerDB(app);
		adb.open();
		// Finishing the last tray deletes that aligner and cancels its three alarms.
		assertNull(adb.selectAlignerWithID(2));
		assertEquals(1, adb.selectAllAligners().size());
		adb.close();
		assertEquals("[1-1, 1-2, 1-3]", alarmData().toString());

		// a boot clears the alarms; AlignerBootAlarm sets them again
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : alarms()) {
			am.cancel(a.operation);
		}
		// With no alarms left, the boot broadcast must recreate them from the stored aligner.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("[1-1, 1-2, 1-3]", alarmData().toString());
		// an aligner stored, none due: the menu shows the list
		assertEquals(AlignerList.class, Host.next(tapAligner()).getClass());
	}

	@Test
	public void saveWithASettingLeftEmptyShowsItsAlert() throws Exception {
		AlignerArches arches = Robolectric.buildActivity(AlignerArches.class,
				new Intent().putExtra("accountID", 1)).setup().get();
		arches.findViewById(R.id.btnUpper).performClick();
		AlignerSettings upper = Host.next(arches);
		// Interval position 0 is no interval, so Save must refuse.
		settings(upper, 20, 1, 0, 1);
		assertEquals("Please select how often you will change your aligners.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// When Save refuses, no screen starts and no alarm is set.
		assertNull(shadowOf(upper).getNextStartedActivity());
		assertTrue(alarms().isEmpty());
	}
}
