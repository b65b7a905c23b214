/*
 * Stand-in for Fortumo's mobile billing service, which is not rebuilt: it logs each payment it
 * is asked for and answers unpaid.
 */
package com.fortumo;

import android.content.Context;
import android.util.Log;

public class Fortumo {

	/** @return whether the user was billed: never here. */
	public static boolean pay(Context context, String orderRef, double amount, String currency) {
		Log.i("Fortumo", "pay " + orderRef + " " + amount + " " + currency + ": unpaid");
		return false;
	}
}
