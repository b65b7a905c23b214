package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks whether an encrypted card, just used for a payment, is new to the server.
 */
public class VerifyNewCardRequest extends BaseRequest {

	private String cardInfo;

	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("cardInfo", cardInfo));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return apiHost + "/api/creditCard/verifyNewCard.htm";
	}
}
