package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * An error report to the monitor: its kind (e.g. "CYPAYSDK_CHECK_ORDER_FAILED") and its details
 * as JSON text.
 */
public class SendParamsRequest extends BaseRequest {

	private String type;
	private String params;

	public SendParamsRequest(String type) {
		this.type = type;
	}

	public void setParams(String params) {
		this.params = params;
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("type", type));
		httpParams.add(new BasicNameValuePair("params", params));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return monitorUrl;
	}
}
