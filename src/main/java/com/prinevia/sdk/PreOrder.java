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
	private PreOrderData preOrderData;
	private PriceInfo priceInfo;

	public PreOrder(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		errorCode = root.optInt("code", -1);
		errorMessage = root.optString("msg");
		JSONObject data = root.optJSONObject("data");
		if (data != null) {
			Gson gson = new Gson();
			preOrderData = gson.fromJson(data.toString(), PreOrderData.class);
			priceInfo = gson.fromJson(data.getJSONObject("price").toString(), PriceInfo.class);
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** The order with the user and wallet. */
	public PreOrderData getPreOrderData() {
		return preOrderData;
	}

	public PriceInfo getPriceInfo() {
		return priceInfo;
	}
}
