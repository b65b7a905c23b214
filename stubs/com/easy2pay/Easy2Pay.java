/*
 * Stand-in for Easy2Pay's mobile billing service, which is not rebuilt: it logs each payment it
 * is asked for and answers unpaid.
 */
package com.easy2pay;

import android.content.Context;
import android.util.Log;

public class Easy2Pay {

	/** @return whether the user was billed: never here. */
	public static boolean pay(Context context, String orderRef, double amount, String currency) {
		Log.i("Easy2Pay", "pay " + orderRef + " " + amount + " " + currency + ": unpaid");
		return false;
	}
}
