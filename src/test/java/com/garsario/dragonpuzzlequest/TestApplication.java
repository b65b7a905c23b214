package com.garsario.dragonpuzzlequest;

import com.garsario.dragonpuzzlequest.gtoken.GTokenServer;
import com.prinevia.server.PaymentServer;

import java.io.IOException;

/**
 * The application Robolectric runs in the tests and in Start: the app's own, after the stand-in
 * servers are started (once per JVM) and the settings point the app at them.
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		try {
			if (System.getProperty("gtoken.url") == null)
				System.setProperty("gtoken.url", "http://127.0.0.1:" + GTokenServer.start(0));
			if (System.getProperty("prinevia.host") == null)
				System.setProperty("prinevia.host", "http://127.0.0.1:" + PaymentServer.start(0));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
