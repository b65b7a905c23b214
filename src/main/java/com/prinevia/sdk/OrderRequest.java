/*
 * Builds the order query. The setters fill the cy order id, app id, operate id, serial number and
 * sign. generateSign hashes three of them with the app secret, and getHttpParams sends all five,
 * the operate id under the key "oid", to the query path on coreHost.
 */
package com.prinevia.sdk;

import com.prinevia.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Queries the state of a pre-ordered order; the answer is a QueryResult.
 */
public class OrderRequest extends BaseRequest {

	private String cyOrderId;
	private String appId;
	private String operateId;
	private String serialNumber;
	private String sign;

	public void setCyOrderId(String cyOrderId) {
		this.cyOrderId = cyOrderId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setOperateId(String operateId) {
		this.operateId = operateId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * sign is sent as given, because generateSign does not store its result; pass that result here
	 * before the params are built.
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/** MD5 of the app id, order id and operate id followed by the app secret. */
	public String generateSign(String secret) {
		// The serial number is left out of the hash. For example, appId 7, cyOrderId A1, operateId
		// 9 and secret s hash the text "appId=7&cyOrderId=A1&oid=9s". A null field adds the text
		// "null".
		return Utils.md5("appId=" + appId + "&cyOrderId=" + cyOrderId + "&oid=" + operateId + secret);
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("cyOrderId", cyOrderId));
		httpParams.add(new BasicNameValuePair("appId", appId));
		httpParams.add(new BasicNameValuePair("oid", operateId));
		httpParams.add(new BasicNameValuePair("serialNumber", serialNumber));
		httpParams.add(new BasicNameValuePair("sign", sign));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return coreHost + "/api/order/query.htm";
	}
}
