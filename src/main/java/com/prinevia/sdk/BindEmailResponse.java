/*
 * Adds nothing to ApiResponse; the raw body goes straight to its constructor.
 */
package com.prinevia.sdk;

public class BindEmailResponse extends ApiResponse {

    public BindEmailResponse(String response) {
        super(response);
    }
}
