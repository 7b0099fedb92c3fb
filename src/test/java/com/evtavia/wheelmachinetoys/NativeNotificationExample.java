/*
 * Runs one notification object the way a game would and prints each result: a properties block,
 * content and scheduling actions, a fired alarm, then a tap that comes back into the running game.
 * The game is built first because the CExtension constructor registers the object in
 * MMFRuntime.inst, a static that the runtime activity's onCreate sets.
 */
package com.evtavia.wheelmachinetoys;

import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Extensions.CRunNativeNotification;
import Objects.CExtension;
import RunLoop.CCreateObjectInfo;
import Services.CBinaryFile;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

//The start: does the engine's part for one Native Notification object and prints what happens.
@RunWith(RobolectricTestRunner.class)
public class NativeNotificationExample
{
	@Test
	public void run() throws Exception
	{
		ActivityController<Main> game = Robolectric.buildActivity(Main.class).setup();

		//The object's properties: badge flag on, then the broadcast filter id of the manifest.
		byte[] properties = "\1com.evtavia.wheelmachinetoys.NOTIFICATION\0".getBytes("ISO-8859-1");
		CRunNativeNotification object = new CRunNativeNotification();
		CExtension ho = new CExtension(object);
		// The CExtension is made before this call because its constructor fills the object's ho
		// and rh fields.
		object.createRunObject(new CBinaryFile(properties), new CCreateObjectInfo(), 0);

		//What the game's events do.
		object.action(0, new CActExtension("Wheel Machine Toys"));
		object.action(1, new CActExtension("Your machine is ready"));
		object.action(2, new CActExtension("Come back and drive it"));
		// Notification id 1, tap parameter "garage", repeat 0 seconds, so the alarm is set once,
		// for now.
		object.action(3, new CActExtension(1, "garage", 0));

		Context context = CRunNativeNotification.context;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Firing sends the alarm's pending intent, and draining the main looper runs the work it
		// queued, so notification 1 is posted before it is read.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		System.out.println("posted notification 1: title \"" + shadowOf(notification).getContentTitle()
			+ "\", text \"" + shadowOf(notification).getContentText() + "\", ticker \"" + notification.tickerText
			+ "\", icon " + context.getResources().getResourceName(notification.icon));

		//The player taps it while the game runs, then one frame passes.
		notification.contentIntent.send();
		game.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The tap's intent only queues events; the conditions come true here, when the frame
		// replays what the object pushed.
		ho.frame();
		// Prints [0, 1]; with an empty parameter only condition 1 would fire.
		System.out.println("conditions fired: " + ho.triggered);
		System.out.println("expression 0 (param): " + object.expression(0).getString() + ", expression 3 (id): " + object.expression(3).getInt());
	}
}
