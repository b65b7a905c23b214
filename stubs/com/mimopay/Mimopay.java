/*
 * Stand-in for Mimopay's payment SDK, a billing service that is not rebuilt: it logs each
 * payment it is asked for and never pays it, so the order stays unpaid.
 */
package com.mimopay;

import android.content.Context;
import android.util.Log;

import com.mimopay.merchant.Merchant;

public class Mimopay {

	private final Merchant merchant;

	public Mimopay(Context context, Merchant merchant) {
		this.merchant = merchant;
	}

	public void pay(String channelCode, String phoneNumber) {
		Log.i("Mimopay", "pay channel " + channelCode + " phone " + phoneNumber + " for " + merchant + ": unpaid");
	}
}
