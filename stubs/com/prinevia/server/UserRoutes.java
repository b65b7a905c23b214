// Payment server stand-in, user center routes: register and log in to accounts with a password,
// after which the device's pre-orders answer as the account; validate, send email, bind email and
// update password on the users the pre-order keeps (records "user", named by their userId, which
// the pre-order also gives as userName); and the search over a user's orders (records "order")
// with an order's detail. Sent emails are kept (records "mail").
package com.prinevia.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRoutes {

	/** The order "status" numbers as shown to the user. */
	private static final String[] STATES = { "Unpaid", "Part paid", "Paid", "Overpaid", "Refunded", "Charged back" };

	static void register() {
		PaymentServer.Route account = new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				// bind and update name the user by userName, the others by userId: the same value
				String name = params.containsKey("userName") ? params.get("userName") : params.get("userId");
				JSONObject user = PaymentServer.find("user", "userId", name);
				if (user == null) {
					return PaymentServer.error(1, "unknown user");
				} else if (path.endsWith("validate.htm") && !user.optString("email").isEmpty()) {
					JSONObject data = new JSONObject().put("email", user.getString("email")).put("userName", name);
					return new JSONObject().put("code", 242).put("msg", "email bound").put("data", data).toString();
				} else if (path.endsWith("sendEmail.htm")) {
					if (!params.get("email").equals(user.optString("email"))) {
						return PaymentServer.error(1, "unknown email");
					}
					PaymentServer.records("mail").add(new JSONObject(params));
				} else if (path.endsWith("bindEmail.htm")) {
					user.put("email", params.get("email"));
				} else if (path.endsWith("updatePassword.htm")) {
					if (!params.get("oldPassword").equals(user.optString("password", null))) {
						return PaymentServer.error(1, "wrong password");
					}
					user.put("password", params.get("newPassword"));
				}
				return PaymentServer.ok(new JSONObject());
			}
		};
		PaymentServer.route("/api/user/validate.htm", account);
		PaymentServer.route("/api/user/sendEmail.htm", account);
		PaymentServer.route("/api/user/bindEmail.htm", account);
		PaymentServer.route("/api/user/updatePassword.htm", account);
		PaymentServer.Route login = new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				String name = params.get("userName");
				JSONObject user = PaymentServer.find("user", "userId", name);
				if (path.endsWith("register.htm")) {
					if (name.isEmpty() || user != null) {
						return PaymentServer.error(1, "That user name is taken.");
					}
					OrderRoutes.user(name).put("password", params.get("password")).put("email", params.get("email"));
				} else if (user == null || !params.get("password").equals(user.optString("password", null))) {
					return PaymentServer.error(1, "Wrong user name or password.");
				}
				OrderRoutes.device(params.get("deviceId")).put("account", name);
				return PaymentServer.ok(new JSONObject().put("userId", name).put("userName", name));
			}
		};
		PaymentServer.route("/api/user/register.htm", login);
		PaymentServer.route("/api/user/login.htm", login);
		PaymentServer.route("/api/order/search.htm", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				// Payments (type 0) are the pre-ordered orders; recharges (type 1) none, as no top-up
				// pays into the wallet here.
				boolean payments = "0".equals(params.get("type"));
				JSONArray orders = new JSONArray();
				for (Object record : PaymentServer.records("order")) {
					JSONObject order = (JSONObject) record;
					String date = order.getString("time").substring(0, 10);
					if (payments && order.getString("userId").equals(params.get("userId"))
							&& date.compareTo(params.get("startDate")) >= 0 && date.compareTo(params.get("endDate")) <= 0) {
						orders.put(new JSONObject().put("orderId", order.getString("cyOrderId"))
								.put("amount", String.valueOf(order.getDouble("amount"))).put("currency", order.getString("currency"))
								.put("state", STATES[order.getInt("status")]).put("time", order.getString("time"))
								.put("goodsName", order.optString("productName")).put("appName", order.optString("appId")));
					}
				}
				return PaymentServer.ok(new JSONObject().put("orders", orders));
			}
		});
		PaymentServer.route("/api/order/detail.htm", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				JSONObject order = PaymentServer.find("order", "cyOrderId", params.get("orderId"));
				if (order == null) {
					return PaymentServer.error(1, "unknown order");
				}
				String detail = "Order " + order.getString("orderId") + ", channel " + order.optString("channelCode", "none")
						+ ", serial " + order.optString("serialNumber", "none");
				return PaymentServer.ok(new JSONObject().put("detail", detail));
			}
		});
	}
}
