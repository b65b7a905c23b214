// Payment server stand-in, init routes: keeps the analytics, online and replayed offline logs it
// gets (records by path) and answers the ad request with the ads kept for the app (records "ad").
package com.prinevia.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsRoutes {

	/** How many times an ad may be shown, and how many seconds the ad screen stays. */
	private static final int maxShowTimes = 3;
	private static final int showTime = 5;

	static void register() {
		PaymentServer.Route log = new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				PaymentServer.records(path).add(new JSONObject(body));
				return PaymentServer.ok(new JSONObject());
			}
		};
		PaymentServer.route("/api/order/log.htm", log);
		PaymentServer.route("/api/order/analyze.htm", log);
		PaymentServer.route("/api/order/offlineLog.htm", log);
		PaymentServer.route("/api/ad/list.htm", new PaymentServer.Route() {
			@Override
			public String answer(String path, Map<String, String> params, String body) throws Exception {
				JSONArray ads = new JSONArray();
				for (Object ad : PaymentServer.records("ad")) {
					if (((JSONObject) ad).getString("appId").equals(params.get("appId"))) {
						ads.put(ad);
					}
				}
				JSONObject data = new JSONObject().put("maxShowTimes", String.valueOf(maxShowTimes))
						.put("showTime", String.valueOf(showTime)).put("ads", ads);
				return PaymentServer.ok(data);
			}
		});
	}
}
