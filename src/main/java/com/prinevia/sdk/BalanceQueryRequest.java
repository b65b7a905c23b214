package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks, as the payment screen closes, for the user's balance and whether the questionnaire about
 * the order should be shown; the answer is a BalanceQueryResult.
 */
public class BalanceQueryRequest extends BaseRequest {

	private String userId;
	private String cyOrderId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCyOrderId(String cyOrderId) {
		this.cyOrderId = cyOrderId;
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("userId", userId));
		httpParams.add(new BasicNameValuePair("cyOrderId", cyOrderId));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return apiHost + "/api/order/balanceQuery.htm";
	}
}
