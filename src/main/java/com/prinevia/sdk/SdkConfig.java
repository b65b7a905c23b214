package com.prinevia.sdk;

/**
 * The SDK's fixed settings.
 */
public class SdkConfig {

	/** The payment server's public key (RSA, X.509, base64) that card info is encrypted with. */
	private static final String CARD_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpveFdv6JphOM93vd39gWozOjcLdpBypBX2GYB9mF7ItQK7JCv3G6m6AxiC+3xj1E/hhzunjribxJAhVtdWmHsnbslBc5qb9RZqENfvONzzeUPMUSpj6W/VaNO/LovR4VwpmJ2wKRy6KETAXbQXwmyiSHScuKC9q6V1BRN+weNswIDAQAB";

	public static String getCardKey() {
		return CARD_KEY;
	}
}
