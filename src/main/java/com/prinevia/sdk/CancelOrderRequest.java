package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reports why the payment screen closed on a pre-ordered order (e.g. 5 paid, 13 payment failed,
 * 14 error); the server closes the order if it is still unpaid.
 */
public class CancelOrderRequest extends ReportRequest {

	private String cyOrderId;
	private String operateId;
	private int reason;

	public void setCyOrderId(String cyOrderId) {
		this.cyOrderId = cyOrderId;
	}

	public void setOperateId(String operateId) {
		this.operateId = operateId;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("cyOrderId", cyOrderId));
		httpParams.add(new BasicNameValuePair("oid", operateId));
		httpParams.add(new BasicNameValuePair("reason", String.valueOf(reason)));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return coreHost + "/api/order/cancel.htm";
	}
}
