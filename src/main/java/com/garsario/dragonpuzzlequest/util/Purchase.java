/*
 * Parses the signed purchase JSON once and keeps the exact string and its signature beside the
 * fields read from it.
 */
package com.garsario.dragonpuzzlequest.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play signed it: its JSON data and the signature over that data.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		mOriginalJson = json;
		mSignature = signature;
		// getString throws JSONException when productId or purchaseToken is missing, so such data
		// never becomes a Purchase.
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
		// optString gives an empty string when developerPayload is absent.
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * Package-private because IabHelper consumes purchases with this token.
	 */
	String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
