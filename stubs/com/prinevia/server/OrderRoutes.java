// Payment server stand-in, pay routes: pre-order, trace, order query, cancel report, error reports
// (send-params) and wallet balance. Keeps users with their wallets (records "user") and orders
// (records "order"). Orders stay unpaid: the wallet pays only genies a test put in its user's
// record, and apart from that only a test calls markPaid(). A web page channel's trace is its
// provider's page; the channel logos are plain squares of one colour a channel (/logo.png?color=rrggbb).
//
// The JSON keys, read by PreOrder, TraceInfo and QueryResult; every answer is
// {"code": 0 or an error, "msg": text, "data": {...}}:
//  pre-order: cyOrderId, operateId, isCpDeal, questionnaireEnabled, successRetryTimes,
//    failRetryTimes, queryTimeMillis, userId, userName, userType, userLevel, sessionId, tempUser,
//    channelType, genies, cents, geniesPrice, minimumGenies, balanceCombinable, creditCardDisabled,
//    price: {paymentId, amount, currency, country, categories: [{groupType, name, channels: [
//      {channelId, channelCode, name, logoUrl, amount, pageType, payMode, state, offline, other,
//       smsParams, cardFormUrl}]}]}
//  trace: resultCode (the wallet: 0 paid), serialNumber, amount, currency
//  order query: status (0 unpaid, 1 part, 2 full, 3 excess, 4 refund, 5 charge back),
//    consumeStatus, realAmount, realCurrency, rate
//  balance (RequestBalanceTask's keys): balance, cyTokenAmount
// A genie is a hundredth of the order's currency unit.
package com.prinevia.server;

import static com.prinevia.server.PaymentServer.error;
import static com.prinevia.server.PaymentServer.find;
import static com.prinevia.server.PaymentServer.ok;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRoutes {

	/** Whether pre-orders ask for the questionnaire after the payment. */
	public static boolean questionnaireEnabled = false;

	/**
	 * The channels offered, each named by its row ("ch" and the row's index): code, name, page type
	 * (1 the SDK's own screens, else a web page), pay mode (the card with pay mode 1 is the channel
	 * list's own card form).
	 */
	private static final String[][] CHANNELS = { { "-1", "Wallet", "1", "1" }, { "80", "SMS", "1", "1" },
			{ "65", "Credit card", "1", "0" }, { "65", "Card form", "1", "1" }, { "10", "Prepaid card", "1", "1" },
			{ "40", "Prepaid card", "1", "1" }, { "41", "Prepaid card", "1", "1" }, { "42", "Prepaid card", "1", "1" },
			{ "43", "Prepaid card", "1", "1" }, { "46", "Prepaid card", "1", "1" }, { "12", "Mimopay", "1", "1" },
			{ "13", "Mimopay", "1", "1" }, { "15", "Mimopay", "1", "1" }, { "90", "Mimopay", "1", "1" },
			{ "91", "Mimopay", "1", "1" }, { "17", "Fortumo", "1", "1" }, { "79", "Fortumo", "1", "1" },
			{ "66", "Easy2Pay", "1", "1" }, { "71", "BluePay", "1", "1" }, { "20", "Online banking", "2", "1" } };

	/** The channels a carrier bills, offered first to a device with a SIM. */
	private static final List<String> CARRIERS = Arrays.asList("80", "71", "79", "17", "66");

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
		PaymentServer.route("/logo.png", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				BufferedImage logo = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
				logo.setRGB(0, 0, Integer.parseInt(params.get("color"), 16));
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(logo, "png", png);
				return png.toString("ISO-8859-1");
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

		JSONObject price = price(order.getString("cyOrderId"), amount, currency, params.get("countryCode"), params.get("mccMnc"));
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

	/**
	 * The price of an order (payment id), each channel charging the amount; with a SIM's mobile
	 * network (mccMnc) the carrier channels come first.
	 */
	static JSONObject price(String paymentId, double amount, String currency, String country, String mccMnc) throws Exception {
		List<JSONObject> channels = new ArrayList<JSONObject>();
		int carriers = 0;
		for (int i = 0; i < CHANNELS.length; i++) {
			String[] channel = CHANNELS[i];
			String color = Integer.toHexString(Color.HSBtoRGB((float) i / CHANNELS.length, 0.8f, 0.9f) & 0xffffff);
			JSONObject c = new JSONObject().put("channelId", "ch" + i).put("channelCode", channel[0])
					.put("name", channel[1]).put("logoUrl", PaymentServer.address + "/logo.png?color=" + color)
					.put("amount", amount).put("pageType", Integer.parseInt(channel[2]))
					.put("payMode", Integer.parseInt(channel[3])).put("state", 0);
			if (channel[0].equals("80") || channel[0].equals("71") || channel[0].equals("79")) {
				c.put("offline", true).put("other", "{\"times\":3,\"period\":5000}").put("smsParams", "sms|PV|9000");
			}
			if (channel[0].equals("65") && channel[3].equals("1")) {
				c.put("cardFormUrl", PaymentServer.address + "/api/creditCard/brainTreePay.htm");
			}
			channels.add(!isEmpty(mccMnc) && CARRIERS.contains(channel[0]) ? carriers++ : channels.size(), c);
		}
		JSONObject group = new JSONObject().put("groupType", 2).put("name", "Payment methods")
				.put("channels", new JSONArray(channels));
		return new JSONObject().put("paymentId", paymentId).put("amount", amount).put("currency", currency)
				.put("country", country).put("categories", new JSONArray().put(group));
	}

	/**
	 * Starts a payment on a channel; the wallet pays at once when it holds the order's genies, and a
	 * combined payment (isCombination 1) leaves the wallet's share to be taken when the order is paid.
	 */
	private static String trace(Map<String, String> params) throws Exception {
		JSONObject order = find("order", "cyOrderId", params.get("cyOrderId"));
		if (order == null) {
			return error(1, "unknown order");
		}
		String[] channel = CHANNELS[Integer.parseInt(params.get("channelId").substring(2))];
		// the payer is the user the trace names, the device's stored user after a log-in
		JSONObject user = user(order.put("userId", params.get("cyUserId")).getString("userId"));
		order.put("channelCode", channel[0]);
		order.put("serialNumber", "SN" + UUID.randomUUID().toString().replace("-", ""));
		order.put("walletGenies", params.get("isCombination").equals("1")
				? Math.min(user.getLong("genies"), order.getLong("geniesPrice")) : 0);
		if (!channel[2].equals("1")) {
			return "<html><body>" + channel[1] + ": pay " + params.get("receivableAmount") + " "
					+ params.get("currency") + " for " + order.getString("productName") + "</body></html>";
		}
		int resultCode = 0;
		if (channel[0].equals("-1")) {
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

	/**
	 * The order is paid in full (and consumed by the game): by the wallet's trace, or by a test. The
	 * wallet gives its share of a combined payment.
	 */
	public static void markPaid(String cyOrderId) throws Exception {
		JSONObject order = find("order", "cyOrderId", cyOrderId);
		order.put("status", 2).put("consumeStatus", 1).put("realAmount", order.getDouble("amount"));
		JSONObject user = user(order.getString("userId"));
		user.put("channelType", order.optString("channelCode")).put("genies", user.getLong("genies") - order.optLong("walletGenies"));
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
