package com.prinevia.sdk;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The online operation log: the JSON text OperationLogger made, posted as it is.
 */
public class AnalyzeRequest extends BaseRequest {

	private String json;

	public AnalyzeRequest(String json) {
		this.json = json;
	}

	@Override
	public String getBaseUrl() {
		return apiHost + "/api/order/analyze.htm";
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		return null;
	}

	@Override
	public String toString() {
		return json;
	}
}
