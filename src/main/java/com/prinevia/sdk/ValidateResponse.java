/*
 * Reads a validate reply: after ApiResponse takes the text, email and userName come from its data
 * object. They stay "" when data is null or lacks the key.
 */
package com.prinevia.sdk;

public class ValidateResponse extends ApiResponse {

    private String email = "";
    private String userName = "";

    public ValidateResponse(String response) {
        super(response);
        if (data != null) {
            email = data.optString("email");
            userName = data.optString("userName");
        }
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }
}
