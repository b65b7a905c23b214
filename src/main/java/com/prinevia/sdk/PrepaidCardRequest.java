package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a prepaid card's number and password, typed for an order (its cy order id) on the channel's
 * trace (its serial number), to be charged.
 */
public class PrepaidCardRequest extends BaseRequest {

	private String cardNumber;
	private String password;
	private String cyOrderId;
	private String serialNumber;

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCyOrderId(String cyOrderId) {
		this.cyOrderId = cyOrderId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("cardNumber", cardNumber));
		httpParams.add(new BasicNameValuePair("password", password));
		httpParams.add(new BasicNameValuePair("cyOrderId", cyOrderId));
		httpParams.add(new BasicNameValuePair("serialNumber", serialNumber));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return coreHost + "/api/order/prepaidCard.htm";
	}
}
