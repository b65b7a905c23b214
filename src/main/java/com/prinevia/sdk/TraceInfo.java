package com.prinevia.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a trace (the start of a payment on one channel): the serial number the
 * channel pays under, the amount and currency it charges, and for the wallet whether it was paid
 * (result code 0).
 */
public class TraceInfo implements Serializable {

	private int code;
	private String errorMessage;
	private int resultCode;
	private String serialNumber;
	private double amount;
	private String currency;

	public TraceInfo(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		code = root.optInt("code", -1);
		errorMessage = root.optString("msg");
		JSONObject data = root.optJSONObject("data");
		if (data != null) {
			resultCode = data.optInt("resultCode");
			serialNumber = data.optString("serialNumber");
			amount = data.optDouble("amount");
			currency = data.optString("currency");
		}
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}
}
