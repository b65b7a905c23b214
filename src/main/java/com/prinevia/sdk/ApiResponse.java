/*
 * Parses a JSON envelope with code, msg and data when constructed; if the body is not valid JSON
 * the defaults stay, so isSuccess is false, the message is empty and data is null.
 */
package com.prinevia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response of API.
 */
public class ApiResponse {

	// -1 until a response code has been parsed
	private int code = -1;
	private String message = "";
	protected JSONObject data;

	public ApiResponse(String response) {
		parse(response);
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	private void parse(String response) {
		try {
			final JSONObject root = new JSONObject(response);
			// A missing code keeps -1 rather than 0, so an envelope without a code never counts as
			// success.
			code = root.optInt("code", -1);
			message = root.optString("msg");
			data = root.optJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
