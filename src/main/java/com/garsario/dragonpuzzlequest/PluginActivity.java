package com.garsario.dragonpuzzlequest;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity the Unity engine runs the game in. The game calls its public methods and
 * gets answers through UnityPlayer.UnitySendMessage.
 */
public class PluginActivity extends Activity {

	public interface Callback {
		void doPurchase();
	}

	public static String mCountryCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCountryCode = getResources().getConfiguration().locale.getCountry();
		scheduleReminder();
	}

	// The reminder notification (AlarmReceiver) comes once a day
	private void scheduleReminder() {
		PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, reminder);
	}
}
