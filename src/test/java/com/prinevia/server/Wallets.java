package com.prinevia.server;

import org.json.JSONObject;

/** Tests only: puts genies in a user's wallet on the payment server stand-in. */
public class Wallets {

	public static void fund(String userId, long genies) throws Exception {
		JSONObject user = PaymentServer.find("user", "userId", userId);
		user.put("genies", user.getLong("genies") + genies);
	}
}
