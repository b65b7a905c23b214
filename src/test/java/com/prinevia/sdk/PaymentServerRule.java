package com.prinevia.sdk;

import com.prinevia.server.PaymentServer;

/**
 * Starts the payment server stand-in once per JVM and points BaseRequest's hosts at it through
 * prinevia.host; call start() before BaseRequest is loaded.
 */
public class PaymentServerRule {

	public static synchronized void start() {
		if (System.getProperty("prinevia.host") == null) {
			try {
				System.setProperty("prinevia.host", "http://127.0.0.1:" + PaymentServer.start(0));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
