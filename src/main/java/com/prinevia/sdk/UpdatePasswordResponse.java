/*
 * Wraps an update-password reply; its constructor only passes the text to ApiResponse.
 */
package com.prinevia.sdk;

public class UpdatePasswordResponse extends ApiResponse {

    public UpdatePasswordResponse(String response) {
        super(response);
    }
}
