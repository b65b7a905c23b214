/*
 * Checks the reminder chain end to end under Robolectric. Starting PluginActivity must leave an
 * alarm whose pending broadcast targets AlarmReceiver. Delivering that broadcast must post a
 * notification titled with R.string.user, carrying AlarmReceiver's msg, that opens PluginActivity
 * when tapped.
 */
package com.garsario.dragonpuzzlequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Test
	public void startSchedulesReminderThatPostsNotificationOpeningPluginActivity() {
		Context context = RuntimeEnvironment.getApplication();
		// setup() runs the activity's start-up, which is what schedules the alarm checked below.
		Robolectric.buildActivity(PluginActivity.class).setup();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

		// The saved broadcast intent goes straight to onReceive instead of waiting for the alarm
		// to fire.
		new AlarmReceiver().onReceive(context, broadcast);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) assumes the receiver's notification is the first one posted.
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.user), shadowOf(notification).getContentTitle());
		assertEquals(new AlarmReceiver().msg, shadowOf(notification).getContentText());
		assertEquals(PluginActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
