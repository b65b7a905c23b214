package com.prinevia.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.prinevia.paysdk.utils.Utils;

/**
 * Carrier-billed channels work only with a SIM card of the order's country.
 */
public class ChannelAvailability {

	public static boolean isAvailable(Context context, String country) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return Utils.isSimCardAvailable(context) && country.equalsIgnoreCase(manager.getSimCountryIso());
	}
}
