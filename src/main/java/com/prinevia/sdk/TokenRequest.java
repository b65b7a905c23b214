/*
 * Sends the userId and currency set on the request as the two name/value pairs from getHttpParams,
 * to the balance path under the apiHost inherited from BaseRequest. A field left unset is sent
 * with a null value.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for the genies in a user's wallet and their value in a currency.
 */
public class TokenRequest extends BaseRequest {

	private String userId;
	private String currency;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("userId", userId));
		httpParams.add(new BasicNameValuePair("currency", currency));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return apiHost + "/api/user/balance.htm";
	}
}
