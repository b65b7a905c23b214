package com.prinevia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a BalanceQueryRequest: whether to show the questionnaire, and its page.
 */
public class BalanceQueryResult {

	private boolean questionnaireRequired;
	private String questionnaireUrl;

	public BalanceQueryResult(String json) throws JSONException {
		JSONObject data = new JSONObject(json).optJSONObject("data");
		if (data != null) {
			questionnaireRequired = data.optBoolean("questionnaire");
			questionnaireUrl = data.optString("questionnaireUrl");
		}
	}

	public boolean isQuestionnaireRequired() {
		return questionnaireRequired;
	}

	public String getQuestionnaireUrl() {
		return questionnaireUrl;
	}
}
