/*
 * Checks a notification object through Robolectric shadows: each test builds a game with a launch
 * intent, creates the object from a properties block holding a badge flag byte then the filter id,
 * drives it by action number, and then reads alarms, posted notifications, badge broadcasts, the
 * stored counter, triggered conditions and expressions. The helpers share the fields game, object
 * and ho, so start must run before act, fire or tap. fire needs an alarm already scheduled, and
 * tap needs a notification that fire returned.
 */
package com.evtavia.wheelmachinetoys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Expressions.CValue;
import Extensions.CRunNativeNotification;
import Objects.CExtension;
import RunLoop.CCreateObjectInfo;
import Services.CBinaryFile;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NativeNotificationTest
{
	/**
	 * The action of every alarm's pending intent, as the schedule test checks.
	 */
	private static final String FILTER_ID = "com.evtavia.wheelmachinetoys.NOTIFICATION";

	private ActivityController<Main> game;
	private CRunNativeNotification object;
	private CExtension ho;

	//The object's context is the first game's, kept across tests: clear what earlier tests left there.
	@Before
	public void clearTheFirstGamesContext()
	{
		// Each test then starts with no badge_counter in "MyPref" and with no alarm that the
		// shadow still lists.
		Robolectric.buildActivity(Main.class).setup();
		context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().clear().commit();
		AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
			alarmManager.cancel(alarm.operation);
	}

	private void start(Intent launch, int badge) throws Exception
	{
		game = Robolectric.buildActivity(Main.class, launch).setup();
		object = new CRunNativeNotification();
		ho = new CExtension(object);
		// With badge 1 the block is the byte 0x01, the filter id and a terminating zero; the cast
		// to char makes the flag a single ISO-8859-1 byte.
		object.createRunObject(new CBinaryFile(((char) badge + FILTER_ID + "\0").getBytes("ISO-8859-1")), new CCreateObjectInfo(), 0);
	}

	private void act(int num, Object... params)
	{
		// Parameters are read back by index, and numbers are cast to Integer, so ints must be
		// passed, not longs.
		object.action(num, new CActExtension(params));
	}

	private Context context()
	{
		return CRunNativeNotification.context;
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	private Notification fire(int id)
	{
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The id chooses which posted notification to return; the alarm fired is whichever the
		// shadow lists next.
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private void tap(Notification notification) throws Exception
	{
		notification.contentIntent.send();
		// The started activity that the send recorded is handed to the running game as a new
		// intent, which is how a tap reaches the object.
		game.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private int storedBadge()
	{
		// -1 means the counter was never written, as with the badge flag off.
		return context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("badge_counter", -1);
	}

	private List<Integer> badges()
	{
		List<Integer> counts = new ArrayList<Integer>();
		// Keeps the counts in the order they were sent, so a run such as [0, 1, 2, 1, 0] records
		// every change.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (intent.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE"))
				counts.add(intent.getIntExtra("badge_count", -1));
		return counts;
	}

	@Test
	public void createWithBadgeFlagResetsTheCounterAndTheBadge() throws Exception
	{
		// A counter of 5 left by an earlier run; creating with flag 1 must bring it to 0 and
		// broadcast 0 once.
		context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("badge_counter", 5).commit();
		start(new Intent(), 1);
		assertEquals(0, storedBadge());
		assertEquals(Arrays.asList(0), badges());
	}

	@Test
	public void badgeFlagOffKeepsNoCounterAndSendsNoBadge() throws Exception
	{
		// With flag 0, neither scheduling, posting nor tapping writes the counter or sends a
		// badge.
		start(new Intent(), 0);
		act(3, 1, "a", 0);
		tap(fire(1));
		assertEquals(-1, storedBadge());
		assertEquals(Arrays.asList(), badges());
	}

	@Test
	public void contentAndSwitchesGoIntoTheNextNotification() throws Exception
	{
		start(new Intent(), 0);
		act(0, "Title");
		act(1, "Ticker");
		act(2, "Message");
		act(3, 1, "", 0);
		Notification plain = fire(1);
		assertEquals("Title", shadowOf(plain).getContentTitle());
		assertEquals("Ticker", plain.tickerText);
		assertEquals("Message", shadowOf(plain).getContentText());
		assertEquals(0, plain.defaults);
		// Actions 5, 6 and 7 are given values 1, 2 and 1, and the next notification carries all
		// three defaults.
		act(5, 1);
		act(6, 2);
		act(7, 1);
		act(3, 2, "", 0);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, fire(2).defaults);
	}

	@Test
	public void scheduleNowSetsOnceOrRepeating() throws Exception
	{
		start(new Intent(), 0);
		long before = System.currentTimeMillis();
		// Action 3 takes id, tap parameter and repeat seconds; the alarm is due at the current
		// time.
		act(3, 1, "a", 0);
		long after = System.currentTimeMillis();
		ScheduledAlarm once = alarms().peekNextScheduledAlarm();
		assertTrue(before <= once.getTriggerAtMs() && once.getTriggerAtMs() <= after);
		assertEquals(0, once.getIntervalMs());
		assertEquals(FILTER_ID, shadowOf(once.operation).getSavedIntent().getAction());
		act(3, 2, "b", 60);
		assertEquals(2, alarms().getScheduledAlarms().size());
		// Alarms with ids 1 and 2 both stay scheduled; 60 seconds become a 60000 ms interval.
		assertEquals(60000, alarms().getScheduledAlarms().get(1).getIntervalMs());
	}

	@Test
	public void scheduleAtDateCountsTheMonthFromOne() throws Exception
	{
		start(new Intent(), 0);
		// Action 9 takes id, year, month, day, hour, minute, second, parameter and repeat seconds;
		// month 3 must land on Calendar.MARCH.
		act(9, 1, 2030, 3, 15, 8, 30, 45, "a", 0);
		Calendar expected = Calendar.getInstance();
		expected.set(2030, Calendar.MARCH, 15, 8, 30, 45);
		ScheduledAlarm once = alarms().peekNextScheduledAlarm();
		// Calendar.getInstance keeps the current milliseconds and set does not clear them, so only
		// whole seconds are compared.
		assertEquals(expected.getTimeInMillis() / 1000, once.getTriggerAtMs() / 1000);
		assertEquals(0, once.getIntervalMs());
		act(9, 2, 2030, 3, 15, 8, 30, 45, "b", 3600);
		assertEquals(3600000, alarms().getScheduledAlarms().get(1).getIntervalMs());
	}

	@Test
	public void cancelRemovesTheLastScheduledAlarm() throws Exception
	{
		start(new Intent(), 0);
		act(3, 1, "a", 10);
		// Action 8 takes no parameters; even a repeating alarm is gone afterwards.
		act(8);
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void setBadgeBroadcastsTheCountForTheLauncher() throws Exception
	{
		start(new Intent(), 0);
		// Action 10 with 7 broadcasts 7, with the package and Main's class name for the launcher.
		act(10, 7);
		Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(7, badge.getIntExtra("badge_count", -1));
		assertEquals("com.evtavia.wheelmachinetoys", badge.getStringExtra("badge_count_package_name"));
		assertEquals(Main.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void alarmPostsTheNotificationAndCountsTheBadge() throws Exception
	{
		start(new Intent(), 1);
		// Notification id 4 with flag 1: after posting, the counter goes from 0 to 1 and the
		// broadcasts are [0, 1].
		act(3, 4, "garage", 0);
		Notification notification = fire(4);
		assertEquals(context().getResources().getIdentifier("drawable/launcher", null, context().getPackageName()), notification.icon);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent back = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), back.getComponent().getClassName());
		assertEquals("garage", back.getStringExtra("arg"));
		// The tap brings back both the parameter and the id, under the extras "arg" and "last_id".
		assertEquals(4, back.getIntExtra("last_id", -1));
		assertEquals(1, storedBadge());
		assertEquals(Arrays.asList(0, 1), badges());
	}

	@Test
	public void tapWhileRunningTriggersConditionsAndCountsTheBadgeDown() throws Exception
	{
		start(new Intent(), 1);
		act(3, 1, "a", 0);
		Notification first = fire(1);
		act(3, 2, "b", 0);
		Notification second = fire(2);
		// Two posts have brought the counter to 2; each tap counts it down by one and broadcasts
		// the new value.
		tap(first);
		// Nothing fires until a frame passes.
		assertEquals(Arrays.asList(), ho.triggered);
		ho.frame();
		assertEquals(Arrays.asList(0, 1), ho.triggered);
		assertEquals("a", object.expression(0).getString());
		assertEquals(1, object.expression(3).getInt());
		assertEquals(1, storedBadge());
		tap(second);
		// Expression 3 changes as soon as the second tap arrives, without a frame.
		assertEquals(2, object.expression(3).getInt());
		assertEquals(0, storedBadge());
		assertEquals(Arrays.asList(0, 1, 2, 1, 0), badges());
	}

	@Test
	public void tapWithEmptyParamTriggersOnlyConditionOne() throws Exception
	{
		start(new Intent(), 0);
		act(3, 1, "", 0);
		tap(fire(1));
		ho.frame();
		// An empty parameter leaves condition 0 out.
		assertEquals(Arrays.asList(1), ho.triggered);
	}

	@Test
	public void launchFromTapTriggersOnTheFirstFrameOnce() throws Exception
	{
		// A game launched from a tap carries the same extras that a notification's content intent
		// holds.
		Intent launch = new Intent().putExtra("arg", "garage").putExtra("last_id", 3);
		start(launch, 0);
		ho.frame();
		assertEquals(Arrays.asList(0, 1), ho.triggered);
		assertEquals("garage", object.expression(0).getString());
		assertEquals(3, object.expression(3).getInt());
		CRunNativeNotification again = new CRunNativeNotification();
		CExtension second = new CExtension(again);
		again.createRunObject(new CBinaryFile(("\0" + FILTER_ID + "\0").getBytes("ISO-8859-1")), new CCreateObjectInfo(), 0);
		// A second object created later gets nothing on its frame, so the launch extras trigger
		// only once.
		second.frame();
		assertEquals(Arrays.asList(), second.triggered);
	}

	@Test
	public void expressionsGiveTimeAndTakeSixCalendarParameters() throws Exception
	{
		start(new Intent(), 0);
		long before = System.currentTimeMillis();
		// Expression 1 is the current time in milliseconds, held as a double.
		long now = (long) object.expression(1).getDouble();
		assertTrue(before <= now && now <= System.currentTimeMillis());
		for (int value : new int[] { 2030, 2, 15, 8, 30, 45 })
			ho.expParams.add(new CValue(value));
		assertEquals(0, object.expression(2).getInt());
		// Expression 2 takes year, month, day, hour, minute and second from the parameter queue,
		// and the queue is empty afterwards.
		assertTrue(ho.expParams.isEmpty());
	}

	@Test
	public void conditionsAreTwoAndTrueWhenAsked() throws Exception
	{
		start(new Intent(), 0);
		assertEquals(2, object.getNumberOfConditions());
		// Both conditions are true whenever asked; which ones fire depends only on the events the
		// object pushes.
		assertTrue(object.condition(0, null));
		assertTrue(object.condition(1, null));
		assertFalse(object.condition(2, null));
	}
}
