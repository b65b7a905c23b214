package com.prinevia.sdk;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers an account with an email, and logs in to it as LoginRequest does.
 */
public class RegisterRequest extends LoginRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        List<NameValuePair> httpParams = super.getHttpParams();
        httpParams.add(new BasicNameValuePair("email", email));
        return httpParams;
    }

    @Override
    public String getBaseUrl() {
        return apiHost + "/api/user/register.htm";
    }
}
