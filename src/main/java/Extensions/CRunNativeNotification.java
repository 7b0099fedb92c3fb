/*
 * Schedules local notifications through AlarmManager and turns taps on them back into runtime
 * events. Actions store the title, ticker, message, sound, vibrate and LED settings in fields,
 * then pack them with an id and a parameter into a broadcast Intent whose action is the filter_id
 * read at creation, scheduled once or repeating. When a tapped notification starts or resumes the
 * app, createRunObject reads the launching intent and onNewIntent reads later intents, taking
 * their "arg" and "last_id" extras and setting flags that handleRunObject turns into events 0 and
 * 1. With badge mode on, a launcher badge count in the "MyPref" preferences is reset at creation
 * and lowered by one for each tap.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.Calendar;
import java.util.List;

public class CRunNativeNotification extends CRunExtension
{
	public static final int CND_LAST = 2;
	/**
	 * Captured once, when the class is initialised; the alarm manager, preferences and badge
	 * broadcasts all go through it.
	 */
	public static final  Context context     = MMFRuntime.inst;

	private Calendar calendar;
	private Intent myIntent;
	private PendingIntent pendingIntent;
	private AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	//Globale vars.
	private int repeat, sound, vibrate, id, last_id, last_temp = -1, led;
	private char badge; //1 = keep a launcher badge counter.
	private String filter_id = "", title = "", ticker = "", message = "", param = "", arg = "";
	/**
	 * Each is set to 1 when a tap's extras arrive and set back to 0 by handleRunObject once it
	 * pushes the matching event, so one tap fires its event once.
	 */
	private int param_pressed, notification_pressed;
	/**
	 * Working copy only; the lasting value lives under "badge_counter" in the "MyPref"
	 * preferences, which the alarm receiver also increments.
	 */
	private int badge_counter;


	@Override
	public void onNewIntent(Intent intent)
	{
		// Handles intents delivered while the app is already running, with the same extra handling
		// as the launching-intent block in createRunObject.
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			if (extras.containsKey("arg"))
			{
				arg = extras.getString("arg");
				// Removing the extra keeps the same tap from being reported again if this intent's
				// extras are read later.
				intent.removeExtra("arg");
				if(!arg.equals("")) param_pressed = 1;
			}
			if (extras.containsKey("last_id"))
			{
				last_temp = extras.getInt("last_id");
				intent.removeExtra("last_id");
				// -1 is the "no id" sentinel; any other value counts as a tap on the notification
				// with that id.
				if(last_temp != -1)
				{
					last_id = last_temp;
					
					last_temp = -1;
					notification_pressed = 1;
					
					//badge subtract
					if(badge == 1)
					{
						SharedPreferences sharedPref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
						badge_counter = sharedPref.getInt("badge_counter", 0);           
						
						// Example: a stored count of 3 becomes 2, which is shown and saved; a
						// stored 0 becomes -1, which fails the check below, so nothing is written
						// and the count stays 0.
						badge_counter--;
						
						if(badge_counter >= 0)
						{
							setBadge(context,badge_counter);        	
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putInt("badge_counter", badge_counter);
							editor.commit();      
						} 
					}
					
				}
			}
		}
	}


	@Override
	public int getNumberOfConditions()
	{
		return CND_LAST;
	}


	@Override
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
	{
		// Creation code, called when the object is created
		
		calendar = Calendar.getInstance();
		//Properties.
		file.bUnicode = false;
		//Variables binary code
		badge = (char) file.readByte();
		// The binary file is read in order, so the badge byte must be read before this string; the
		// string becomes the action of every alarm intent.
		filter_id = file.readString();

		//Reset Badgecounter
		if(badge == 1)
		{
			// A fresh object starts the badge at zero, both on the launcher and in storage.
			SharedPreferences sharedPref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
			setBadge(context,0);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("badge_counter", 0);
			editor.commit();                
		}

		//Extras of the launching intent
		Intent intent = MMFRuntime.inst.getIntent();
		// Covers a cold start from a tapped notification, where the extras arrive on the intent
		// that launched the app.
		if (intent.hasExtra("arg"))
		{
			arg = intent.getStringExtra("arg");
			intent.removeExtra("arg");
			if(!arg.equals("")) param_pressed = 1;
		}		
		if (intent.hasExtra("last_id"))
		{
			last_temp = intent.getIntExtra("last_id", -1);
			intent.removeExtra("last_id");
			if(last_temp != -1)
			{
				last_id = last_temp;
				last_temp = -1;
				notification_pressed = 1;
			}
		}	

		return true;
	}


	@Override
	public void destroyRunObject(boolean bFast)
	{
		// Destruction code
	}


	@Override
	public int handleRunObject()
	{
		// Execution of the object
		if(param_pressed ==1)
		{
			param_pressed = 0;
			// Event 0 reports a tap whose parameter was non-empty; the parameter itself is read
			// through expression 0.
			ho.pushEvent(0, 0);
		}
		
		if(notification_pressed ==1)
		{
			notification_pressed = 0;
			// Event 1 reports any tap carrying an id; expression 3 returns that id.
			ho.pushEvent(1, 0);
		}			
		
		return 0;
	}


	@Override
	public void continueRunObject()
	{
	}


	/**
	 * Broadcasts the count with this package and its launcher activity class; it does nothing when
	 * getLauncherClassName finds no launcher activity.
	 */
	public static void setBadge(Context context, int count) {
	    String launcherClassName = getLauncherClassName(context);
	    if (launcherClassName == null) {
			//No launcher activity in this application to show a badge for.
	        return;
	    }
	    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
	    intent.putExtra("badge_count", count);
	    intent.putExtra("badge_count_package_name", context.getPackageName());
	    intent.putExtra("badge_count_class_name", launcherClassName);
	    context.sendBroadcast(intent);
	}

	/**
	 * Lists every activity that answers MAIN/LAUNCHER and returns the first one whose package
	 * matches this app, ignoring case, or null if none does.
	 */
	public static String getLauncherClassName(Context context) {

	    PackageManager pm = context.getPackageManager();

	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
	    for (ResolveInfo resolveInfo : resolveInfos) {
	        String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
	        if (pkgName.equalsIgnoreCase(context.getPackageName())) {
	            return resolveInfo.activityInfo.name;
	        }
	    }
	    return null;
	}

	// Conditions
	// -------------------------------------------------

	@Override
	public boolean condition(int num, CCndExtension cnd)
	{
		// Examine the conditions
		switch(num)
		{
		//Check if a new notification was pressed.		
		case 0:
		// Both conditions return true whenever they are evaluated, so they succeed only when
		// reached through the events pushed in handleRunObject.
		case 1:
			return true;
		}

		return false;
	}


	// Actions
	// -------------------------------------------------

	@Override
	public void action(int num, CActExtension act)
	{
		switch (num)
		{
		case 0:
			// Text and flag actions only store values; they affect the next notification scheduled
			// by action 3 or 9, not ones already set.
			title = act.getParamExpString(rh, 0);
			break;
		case 1:
			ticker = act.getParamExpString(rh, 0);
			break;
		case 2:
			message = act.getParamExpString(rh, 0);
			break;
		case 3: //Set Notification starting now
			id = act.getParamExpression(rh, 0);
			param = act.getParamExpString(rh, 1);
			// The interval is given in seconds; for example, 60 becomes 60000 ms, and 0 means fire
			// once.
			repeat = act.getParamExpression(rh, 2)*1000;

			myIntent = new Intent(filter_id);
			myIntent.putExtra("id", id);
			// The receiver uses this as the small icon.
			myIntent.putExtra("icon", MMFRuntime.inst.getResourceID("drawable/launcher"));
			myIntent.putExtra("title", title);
			myIntent.putExtra("ticker", ticker);
			myIntent.putExtra("message", message);
			myIntent.putExtra("param", param);
			myIntent.putExtra("sound", sound);
			myIntent.putExtra("vibrate", vibrate);		
			myIntent.putExtra("led", led);
			myIntent.putExtra("badge", badge);

			if (repeat != 0) {
				myIntent.putExtra("alarm_type", 0); //0=repeat
				// The id is the request code, so scheduling again with the same id and action
				// replaces the earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
				pendingIntent = PendingIntent.getBroadcast(context, id, myIntent,
	    				PendingIntent.FLAG_UPDATE_CURRENT);
	    			
				// The first trigger is the current time, so the notification appears at once and
				// then repeats.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), repeat, pendingIntent);
			} else {
				myIntent.putExtra("alarm_type", 1); //1=set once
				pendingIntent = PendingIntent.getBroadcast(context, id, myIntent,
	    				PendingIntent.FLAG_UPDATE_CURRENT);
	    		
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
			}

			break;

		case 5:
			sound = act.getParamExpression(rh, 0);
			break;
		case 6:
			vibrate = act.getParamExpression(rh, 0);
			break;
		case 7:
			led = act.getParamExpression(rh, 0);
			break;

		case 8: //Cancel the scheduled notification.
			// Uses the id field left by the last action 3 or 9. PendingIntent matching ignores
			// extras, so this bare intent with the same action and request code matches that
			// alarm.
			myIntent = new Intent(filter_id);
			pendingIntent = PendingIntent.getBroadcast(context, id, myIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent);
			break;

		case 9://Set Notification
			id = act.getParamExpression(rh, 0); 
			int year = act.getParamExpression(rh, 1);
			int month = act.getParamExpression(rh, 2);
			int date = act.getParamExpression(rh, 3);
			int hour = act.getParamExpression(rh, 4);
			int minute = act.getParamExpression(rh, 5);
			int second = act.getParamExpression(rh,6);
			param = act.getParamExpString(rh, 7);
			repeat = act.getParamExpression(rh, 8)*1000;

			calendar.set(Calendar.YEAR, year);
			// Calendar months start at 0, so a month of 12 entered here becomes 11, December.
			calendar.set(Calendar.MONTH, --month);
			calendar.set(Calendar.DAY_OF_MONTH, date);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, second);

			myIntent = new Intent(filter_id);
			myIntent.putExtra("id", id);
			myIntent.putExtra("icon", MMFRuntime.inst.getResourceID("drawable/launcher"));
			myIntent.putExtra("title", title);
			myIntent.putExtra("ticker", ticker);
			myIntent.putExtra("message", message);
			myIntent.putExtra("param", param);
			myIntent.putExtra("sound", sound);
			myIntent.putExtra("vibrate", vibrate);	
			myIntent.putExtra("led", led);
			myIntent.putExtra("badge", badge);

			if (repeat != 0) {
				myIntent.putExtra("alarm_type", 0); //0=repeat
				pendingIntent = PendingIntent.getBroadcast(context, id, myIntent,
			    				PendingIntent.FLAG_UPDATE_CURRENT);
			    		
				// The first trigger is the chosen date; for example, 2030-12-25 09:00:00 with a
				// repeat of 3600 seconds fires then and every hour after.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat, pendingIntent);
			} else {
				myIntent.putExtra("alarm_type", 1); //1=set once
				pendingIntent = PendingIntent.getBroadcast(context, id, myIntent,
			    				PendingIntent.FLAG_UPDATE_CURRENT);
			    		
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}

			break;
		case 10:
		{

			int number = act.getParamExpression(rh, 0);           
			// Sets the launcher badge directly; the stored "badge_counter" is left as it was.
			setBadge(context, number);
			break;
		}

		}
	}


	// Expressions
	// -------------------------------------------------

	@Override
	public CValue expression(int num)
	{
		switch(num)
		{
		case 0:		// Parameter of the last pressed notification
			// Empty until a tapped notification supplies its parameter.
			return new CValue(arg);

		case 1:		// Current system time in milliseconds
		{
			return new CValue(System.currentTimeMillis());
		}
		case 2:		// Sets the calendar from six parameters, returns 0
		{
			// Get first parameter
			int year = ho.getExpParam().getInt();
			// Get second parameter
			int month = ho.getExpParam().getInt();
			// The six values are read in order from the expression's parameters.
			int day = ho.getExpParam().getInt();
			int hour = ho.getExpParam().getInt();
			int minute = ho.getExpParam().getInt();
			int second = ho.getExpParam().getInt();
			calendar.set(Calendar.YEAR, year);
			// The month is stored as given, with no shift to Calendar's zero-based months.
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, second);
			calendar.set(Calendar.AM_PM , 1);  
			return new CValue(0);


		}
		case 3:
		{
			// 0 until a notification tap supplies an id.
			return new CValue(last_id);        	
		}

		}
		// Any other expression number returns 0.
		return new CValue(0);
	}
}
