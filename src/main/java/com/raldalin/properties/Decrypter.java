package com.raldalin.properties;

/**
 * The decoder of the encrypted properties format is not part of this reader: it reports that it
 * can't decode, and PropertyLoader reads the plain properties format instead.
 */
public class Decrypter {
	public static String decrypt(String key, String text) throws Exception {
		throw new UnsupportedOperationException("encrypted properties can't be decoded here");
	}
}
