package com.prinevia.sdk;

import com.prinevia.paysdk.PaymentState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to an order query: the order's status (see PaymentConstants.STATUS_MAP),
 * whether the game has consumed it, and what was really paid.
 */
public class QueryResult {

	private int code = -1;
	private int status;
	private boolean consumed;
	private double realAmount;
	private String realCurrency;
	private double rate;

	public QueryResult(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		code = root.optInt("code", -1);
		JSONObject data = root.optJSONObject("data");
		if (data != null) {
			status = data.optInt("status");
			consumed = data.optInt("consumeStatus") == 1;
			realAmount = data.optDouble("realAmount");
			realCurrency = data.optString("realCurrency");
			rate = data.optDouble("rate");
		}
	}

	public int getCode() {
		return code;
	}

	public PaymentState getPaymentState() {
		return PaymentConstants.STATUS_MAP.get(status);
	}

	/** True once the order is paid: in part, in full or in excess. */
	public boolean isSuccess() {
		PaymentState state = getPaymentState();
		return code == 0 && (state == PaymentState.STATUS_PART || state == PaymentState.STATUS_FULL || state == PaymentState.STATUS_EXCESS);
	}

	public boolean isConsumed() {
		return consumed;
	}

	public double getRealAmount() {
		return realAmount;
	}

	public String getRealCurrency() {
		return realCurrency;
	}

	public double getRate() {
		return rate;
	}
}
