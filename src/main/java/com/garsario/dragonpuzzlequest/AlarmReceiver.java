/*
 * Posts a status-bar notification whenever its broadcast arrives; tapping it opens PluginActivity,
 * and its icon and title are found by resource name at runtime.
 */
package com.garsario.dragonpuzzlequest;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	String msg = "Your team needs you! Get the weekly 6 star limited time monster before it's gone!";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	int id = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
    	Notification notification = new Notification(id, "Dragon Tatics", System.currentTimeMillis());
    	Intent notificationIntent = new Intent(context, PluginActivity.class);
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    	// The id now holds the "user" string resource id, which serves both as the title source
    	// and as the notification id, so each later alarm replaces the earlier notification
    	// instead of stacking.
    	id = context.getResources().getIdentifier("user", "string", context.getPackageName());
    	notification.setLatestEventInfo(context, context.getText(id), msg, contentIntent);
    	notificationManager.notify(id, notification);
	}
}
