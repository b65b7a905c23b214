package com.prinevia.sdk;

/**
 * The server's answer to a VerifyNewCardRequest: success when the card is new.
 */
public class VerifyNewCardResponse extends ApiResponse {

	public VerifyNewCardResponse(String json) {
		super(json);
	}
}
