package com.prinevia.sdk;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a BalanceRequest: the wallet's genies and their value ("data"), and the
 * price left to pay with the channels for it ("data"."price").
 */
public class BalanceResult {

	private double genies;
	private double cents;
	private PriceInfo priceInfo;

	public BalanceResult(String json) throws JSONException {
		JSONObject data = new JSONObject(json).getJSONObject("data");
		genies = data.optDouble("genies");
		cents = data.optDouble("cents");
		priceInfo = new Gson().fromJson(data.getJSONObject("price").toString(), PriceInfo.class);
	}

	public double getGenies() {
		return genies;
	}

	public double getCents() {
		return cents;
	}

	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public String getCurrency() {
		return priceInfo.getCurrency();
	}

	public double getAmount() {
		return priceInfo.getAmount();
	}
}
