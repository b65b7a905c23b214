package com.prinevia.sdk;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a pre-order: its error code and message, the order with the user and
 * wallet ("data"), and the price with the channel groups ("data"."price").
 */
public class PreOrder implements Serializable {

	private int errorCode;
	private String errorMessage;
	private PreOrder2 preOrder2;
	private PriceInfo priceInfo;

	public PreOrder(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		errorCode = root.optInt("code", -1);
		errorMessage = root.optString("msg");
		JSONObject data = root.optJSONObject("data");
		if (data != null) {
			Gson gson = new Gson();
			preOrder2 = gson.fromJson(data.toString(), PreOrder2.class);
			priceInfo = gson.fromJson(data.getJSONObject("price").toString(), PriceInfo.class);
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public PreOrder2 getPreOrder2() {
		return preOrder2;
	}

	public PreOrder2 getOrderDetail() {
		return getPreOrder2();
	}

	/** The user and wallet, held with the order. */
	public PreOrder2 getAccount() {
		return getPreOrder2();
	}

	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public PriceInfo getPaymentInfo() {
		return getPriceInfo();
	}
}
