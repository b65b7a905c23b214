package com.garsario.dragonpuzzlequest.gtoken;

import java.io.IOException;

/** Starts the game account server stand-in once per JVM and points Info.URL at it. */
public class GTokenTestServer {
	public static synchronized void start() throws IOException {
		if (System.getProperty("gtoken.url") == null)
			System.setProperty("gtoken.url", "http://127.0.0.1:" + GTokenServer.start(0));
	}
}
