package com.prinevia.sdk;

/**
 * A log saved offline (the text of a LogRequest or AnalyzeRequest), replayed as it is.
 */
public class SavedRequest extends AnalyzeRequest {

	public SavedRequest(String json) {
		super(json);
	}

	@Override
	public String getBaseUrl() {
		return apiHost + "/api/order/offlineLog.htm";
	}
}
