package com.prinevia.sdk;

import android.app.PendingIntent;
import android.telephony.SmsManager;

/**
 * Sends a payment SMS through the device's SMS service; the sent intent fires once the radio has
 * sent it.
 */
public class SmsSender {

	public static void sendTextMessage(String destination, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		SmsManager.getDefault().sendTextMessage(destination, null, text, sentIntent, deliveryIntent);
	}
}
