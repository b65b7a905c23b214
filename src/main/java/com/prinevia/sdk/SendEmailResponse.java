/*
 * Wraps a send-email reply; its constructor only passes the text to ApiResponse.
 */
package com.prinevia.sdk;

public class SendEmailResponse extends ApiResponse {

    public SendEmailResponse(String response) {
        super(response);
    }
}
