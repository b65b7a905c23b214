/*
 * GID is a fixed constant. URL comes from the system property gtoken.url, falling back to a
 * built-in default.
 */
package com.garsario.dragonpuzzlequest.gtoken;

public class Info {
	public static final String GID = "YOUR_GAME_ID";
	public static final String URL = System.getProperty("gtoken.url", "http://dev2.game-backend.example");
}
