package com.prinevia.sdk;

import com.prinevia.paysdk.PaymentState;

import java.util.HashMap;
import java.util.Map;

public class PaymentConstants {

	/**
	 * The server's order "status" to its state: 0 processing (unpaid), 1 part, 2 full, 3 excess,
	 * 4 refund, 5 charge back.
	 */
	public static final Map<Integer, PaymentState> STATUS_MAP = new HashMap<Integer, PaymentState>();

	static {
		for (PaymentState state : PaymentState.values()) {
			STATUS_MAP.put(state.ordinal(), state);
		}
	}
}
