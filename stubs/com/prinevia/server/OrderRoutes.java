// Payment server stand-in, pay routes: pre-order, trace, order query, cancel report, error reports
// (send-params) and wallet balance. Keeps users with their wallets (records "user") and orders
// (records "order"). Orders stay unpaid: the wallet pays only genies a test put in its user's
// record, and apart from that only a test calls markPaid().
//
// The JSON keys, read by PreOrder, TraceInfo and QueryResult; every answer is
// {"code": 0 or an error, "msg": text, "data": {...}}:
//  pre-order: cyOrderId, operateId, isCpDeal, questionnaireEnabled, successRetryTimes,
//    failRetryTimes, queryTimeMillis, userId, userName, userType, userLevel, sessionId, tempUser,
//    channelType, genies, cents, geniesPrice, minimumGenies, balanceCombinable, creditCardDisabled,
//    price: {paymentId, amount, currency, country, categories: [{groupType, name, channels: [
//      {channelId, channelCode, name, amount, pageType, payMode, state, offline, other, smsParams,
//       cardFormUrl}]}]}
//  trace: resultCode (the wallet: 0 paid), serialNumber, amount, currency
//  order query: status (0 unpaid, 1 part, 2 full, 3 excess, 4 refund, 5 charge back),
//    consumeStatus, realAmount, realCurrency, rate
//  balance (RequestBalanceTask's keys): balance, cyTokenAmount
// A genie is a hundredth of the order's currency unit.
package com.prinevia.server;

import static com.prinevia.server.PaymentServer.error;
import static com.prinevia.server.PaymentServer.find;
import static com.prinevia.server.PaymentServer.ok;

import java.util.Currency;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRoutes {

	/** Whether pre-orders ask for the questionnaire after the payment. */
	public static boolean questionnaireEnabled = false;

	/** The card channel's (65) form page; with one the channel dialog's card form pays inline. */
	public static String cardFormUrl = null;

	/** The channels offered: code, name, page type (1 the SDK's own screens, else a web page). */
	private static final String[][] CHANNELS = { { "-1", "Wallet", "1" }, { "80", "SMS", "1" },
			{ "65", "Credit card", "1" }, { "10", "Prepaid card", "1" }, { "40", "Prepaid card", "1" },
			{ "41", "Prepaid card", "1" }, { "42", "Prepaid card", "1" }, { "43", "Prepaid card", "1" },
			{ "46", "Prepaid card", "1" }, { "12", "Mimopay", "1" }, { "13", "Mimopay", "1" },
			{ "15", "Mimopay", "1" }, { "90", "Mimopay", "1" }, { "91", "Mimopay", "1" },
			{ "17", "Fortumo", "1" }, { "79", "Fortumo", "1" }, { "66", "Easy2Pay", "1" },
			{ "71", "BluePay", "1" }, { "20", "Online banking", "2" } };

	static void register() {
		PaymentServer.route("/api/order/preOrder.htm", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				return preOrder(params);
			}
		});
		PaymentServer.route("/api/order/trace.htm", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				return trace(params);
			}
		});
		PaymentServer.route("/api/order/query.htm", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				JSONObject order = find("order", "cyOrderId", params.get("cyOrderId"));
				if (order == null) {
					return error(-1, "unknown order");
				}
				JSONObject data = new JSONObject().put("status", order.getInt("status"))
						.put("consumeStatus", order.getInt("consumeStatus"))
						.put("realAmount", order.getDouble("realAmount"))
						.put("realCurrency", order.getString("currency")).put("rate", 1.0);
				return ok(data);
			}
		});
		PaymentServer.route("/api/order/cancel.htm", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				JSONObject order = find("order", "cyOrderId", params.get("cyOrderId"));
				if (order == null) {
					return error(-1, "unknown order");
				}
				order.put("reason", Integer.parseInt(params.get("reason")));
				return ok(new JSONObject());
			}
		});
		PaymentServer.route("/monitor/error", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				PaymentServer.records(path).add(new JSONObject(params));
				return ok(new JSONObject());
			}
		});
		PaymentServer.route("/api/user/balance.htm", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				JSONObject user = find("user", "userId", params.get("userId"));
				long genies = user == null ? 0 : user.getLong("genies");
				return ok(new JSONObject().put("balance", genies).put("cyTokenAmount", genies / 100.0));
			}
		});
	}

	private static String preOrder(Map<String, String> params) throws Exception {
		String orderId = params.get("orderId");
		double amount = Double.parseDouble(params.get("amount"));
		String currency = params.get("currency");
		try {
			Currency.getInstance(currency);
		} catch (IllegalArgumentException e) {
			return error(1, "unknown currency " + currency);
		}
		if (isEmpty(orderId) || amount <= 0) {
			return error(1, "invalid order");
		}
		// The game's user id names the user; without one, the account the device last logged in
		// to or registered (UserRoutes) does, else the device as a temporary user.
		String userId = params.get("cpUserId");
		boolean tempUser = isEmpty(userId);
		if (tempUser) {
			JSONObject device = device(new JSONObject(params.get("deviceInfo")).optString("deviceId"));
			tempUser = !device.has("account");
			userId = device.optString("account", device.getString("userId"));
		}
		JSONObject user = user(userId);
		long geniesPrice = Math.round(amount * 100);
		JSONObject order = new JSONObject().put("cyOrderId", "CY" + UUID.randomUUID().toString().replace("-", ""))
				.put("orderId", orderId).put("appId", params.get("appId")).put("userId", userId)
				.put("amount", amount).put("currency", currency).put("geniesPrice", geniesPrice)
				.put("status", 0).put("consumeStatus", 0).put("realAmount", 0.0).put("productName", params.get("productName"))
				.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		PaymentServer.records("order").add(order);

		JSONObject price = price(order.getString("cyOrderId"), amount, currency, params.get("countryCode"));
		long genies = user.getLong("genies");
		JSONObject data = new JSONObject().put("cyOrderId", order.getString("cyOrderId"))
				.put("operateId", UUID.randomUUID().toString()).put("isCpDeal", Integer.parseInt(params.get("isCpDeal")))
				.put("questionnaireEnabled", questionnaireEnabled).put("successRetryTimes", 5)
				.put("failRetryTimes", 2).put("queryTimeMillis", 3000).put("userId", userId).put("userName", userId)
				.put("userType", "0").put("userLevel", false).put("sessionId", UUID.randomUUID().toString())
				.put("tempUser", tempUser).put("channelType", user.getString("channelType")).put("genies", genies)
				.put("cents", genies / 100.0).put("geniesPrice", geniesPrice).put("minimumGenies", 1)
				.put("balanceCombinable", true).put("creditCardDisabled", false).put("price", price);
		return ok(data);
	}

	/** The price of an order (payment id), each channel charging the amount. */
	static JSONObject price(String paymentId, double amount, String currency, String country) throws Exception {
		JSONArray channels = new JSONArray();
		for (String[] channel : CHANNELS) {
			JSONObject c = new JSONObject().put("channelId", "ch" + channel[0]).put("channelCode", channel[0])
					.put("name", channel[1]).put("amount", amount).put("pageType", Integer.parseInt(channel[2]))
					.put("payMode", 1).put("state", 0);
			if (channel[0].equals("80") || channel[0].equals("71") || channel[0].equals("79")) {
				c.put("offline", true).put("other", "{\"times\":3,\"period\":5000}").put("smsParams", "sms|PV|9000");
			}
			if (channel[0].equals("65")) {
				c.put("cardFormUrl", cardFormUrl);
			}
			channels.put(c);
		}
		JSONObject group = new JSONObject().put("groupType", 2).put("name", "Payment methods").put("channels", channels);
		return new JSONObject().put("paymentId", paymentId).put("amount", amount).put("currency", currency)
				.put("country", country).put("categories", new JSONArray().put(group));
	}

	/** Starts a payment on a channel; the wallet pays at once when it holds the order's genies. */
	private static String trace(Map<String, String> params) throws Exception {
		JSONObject order = find("order", "cyOrderId", params.get("cyOrderId"));
		if (order == null) {
			return error(1, "unknown order");
		}
		String channelId = params.get("channelId");
		order.put("channelCode", channelId.substring(2));
		order.put("serialNumber", "SN" + UUID.randomUUID().toString().replace("-", ""));
		int resultCode = 0;
		if (channelId.equals("ch-1")) {
			JSONObject user = user(order.getString("userId"));
			long price = order.getLong("geniesPrice");
			if (order.getInt("status") == 0 && user.getLong("genies") >= price) {
				user.put("genies", user.getLong("genies") - price);
				markPaid(order.getString("cyOrderId"));
			} else {
				resultCode = 1;
			}
		}
		JSONObject data = new JSONObject().put("resultCode", resultCode)
				.put("serialNumber", order.getString("serialNumber"))
				.put("amount", Double.parseDouble(params.get("receivableAmount")))
				.put("currency", params.get("currency"));
		return ok(data);
	}

	/** The order is paid in full (and consumed by the game): by the wallet's trace, or by a test. */
	public static void markPaid(String cyOrderId) throws Exception {
		JSONObject order = find("order", "cyOrderId", cyOrderId);
		order.put("status", 2).put("consumeStatus", 1).put("realAmount", order.getDouble("amount"));
		user(order.getString("userId")).put("channelType", order.optString("channelCode"));
	}

	/** The temporary user of a device; its "account" is the account the device logged in to. */
	static JSONObject device(String deviceId) throws Exception {
		return user("device-" + deviceId);
	}

	static synchronized JSONObject user(String userId) throws Exception {
		JSONObject user = find("user", "userId", userId);
		if (user == null) {
			user = new JSONObject().put("userId", userId).put("genies", 0).put("channelType", "");
			PaymentServer.records("user").add(user);
		}
		return user;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty() || value.equals("null");
	}
}
