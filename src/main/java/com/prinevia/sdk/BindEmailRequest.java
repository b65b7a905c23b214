/*
 * Carries a user name and an email as the two parameters of the bindEmail endpoint. BindEmailTask
 * sends it with a GET and wraps the body in a BindEmailResponse.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindEmailRequest extends BaseRequest {

    private String userName;
    private String email;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        // A field whose setter was never called is sent as a null value.
        httpParams.add(new BasicNameValuePair("userName", userName));
        httpParams.add(new BasicNameValuePair("email", email));
        return httpParams;
    }

    @Override
    public String getBaseUrl() {
        return apiHost + "/api/user/bindEmail.htm";
    }
}
