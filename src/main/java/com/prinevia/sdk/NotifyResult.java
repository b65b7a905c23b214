package com.prinevia.sdk;

/**
 * The server's answer to a NotifyRequest: its code and message.
 */
public class NotifyResult extends ApiResponse {

	public NotifyResult(String json) {
		super(json);
	}
}
