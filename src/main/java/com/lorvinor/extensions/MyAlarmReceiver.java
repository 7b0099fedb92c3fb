/*
 * Builds and posts a notification from the extras of an alarm broadcast, and counts it on the
 * launcher badge. onReceive reads the id, icon, texts, parameter and the sound, vibrate, LED and
 * badge flags from the intent. It then builds a tap intent for the app's Main activity that
 * carries the parameter as "arg" and the id as "last_id", and posts the notification under that
 * id. With the badge flag on, it increments "badge_counter" in the "MyPref" preferences and
 * broadcasts the new count.
 */
package com.lorvinor.extensions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.NotificationCompat;

import java.util.List;

public class MyAlarmReceiver extends BroadcastReceiver {
    
    private NotificationManager mManager;
    /**
     * Reloaded from preferences on each badge update, so its starting value doesn't matter.
     */
    private int badge_counter = 0;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// A missing id falls back to 0, so all such notifications share one slot.
    	int nId = intent.getIntExtra("id", 0);
    	int icon = intent.getIntExtra("icon", 0);
    	int sound =intent.getIntExtra("sound", 0);
    	int vibrate =intent.getIntExtra("vibrate", 0);
    	int led =intent.getIntExtra("led", 0);
    	
    	
    	String title = intent.getStringExtra("title");
    	String ticker = intent.getStringExtra("ticker");
    	String message = intent.getStringExtra("message");
        String param = intent.getStringExtra("param");
        char badge = intent.getCharExtra("badge", (char) 0);
             
        //Intent that brings the app back with the notification's data
        try {
			// If the package has no Main class, the exception is caught at the end of the method
			// and no notification is posted.
			Class mclass = Class.forName(context.getPackageName() + ".Main");
			
	        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Intent intent_feedback = new Intent(context, mclass);
	        // With these flags, a running Main activity is brought to the front and receives the
	        // intent through onNewIntent instead of a new copy being started.
	        intent_feedback.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent_feedback.putExtra("arg", param);
	        intent_feedback.putExtra("last_id", nId);

			
 			// nId is also the request code, so each id keeps its own tap intent. The defaults
 			// combine the flags; for example, sound=1, vibrate=0, led=1 gives
 			// DEFAULT_SOUND|DEFAULT_LIGHTS.
 			Notification notification = new NotificationCompat.Builder(context)
    		.setAutoCancel(true)
    		.setContentIntent(PendingIntent.getActivity(context, nId, intent_feedback, PendingIntent.FLAG_UPDATE_CURRENT))
    		.setContentTitle(title)
    		.setTicker(ticker)
    		.setContentText(message) 
			.setDefaults((sound  != 0 ? Notification.DEFAULT_SOUND : 0)|(vibrate != 0 ? Notification.DEFAULT_VIBRATE : 0)|(led  != 0 ? Notification.DEFAULT_LIGHTS : 0))
    		.setSmallIcon(icon)
    		.setWhen(System.currentTimeMillis())
    		.build();
 			
    	
            	
 			// Posting again with the same id replaces the notification already shown under it.
 			mManager.notify(nId, notification);
 			
 			//badge addition	
 			if(badge ==1)
 			{
 				SharedPreferences sharedPref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
 				// Read, add one, then write back; for example, a stored 2 becomes 3, which is
 				// shown and saved.
 				badge_counter = sharedPref.getInt("badge_counter", 0);          
 				badge_counter++; 
 				setBadge(context,badge_counter);
 	        	SharedPreferences.Editor editor = sharedPref.edit();
 	        	editor.putInt("badge_counter", badge_counter);
 	        	editor.commit();     		        	            
 			}
			

			
		} catch (ClassNotFoundException e) {}
    }   
    
	/**
	 * Works the same way as the badge helper in the extension class: it broadcasts the count
	 * unless no launcher activity is found.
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
	 * Returns the first MAIN/LAUNCHER activity whose package matches this app, ignoring case, or
	 * null if none does.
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
}
