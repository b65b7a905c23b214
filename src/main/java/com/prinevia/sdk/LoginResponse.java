package com.prinevia.sdk;

/**
 * The answer to a log-in or a registration: the account's user id and name.
 */
public class LoginResponse extends ApiResponse {

    private String userId = "";
    private String userName = "";

    public LoginResponse(String response) {
        super(response);
        if (data != null) {
            userId = data.optString("userId");
            userName = data.optString("userName");
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
