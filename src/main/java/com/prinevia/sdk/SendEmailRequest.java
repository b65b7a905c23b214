/*
 * Describes one send-email call to the user API. setUserId and setEmail fill two fields, and
 * getHttpParams hands them over as the pairs "userId" and "email". getBaseUrl joins apiHost,
 * inherited from BaseRequest, with the sendEmail path.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendEmailRequest extends BaseRequest {

    private String userId;
    private String email;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        // A field whose setter was never called is still added, with a null value.
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("userId", userId));
        httpParams.add(new BasicNameValuePair("email", email));
        return httpParams;
    }

    @Override
    public String getBaseUrl() {
        return apiHost + "/api/user/sendEmail.htm";
    }
}
