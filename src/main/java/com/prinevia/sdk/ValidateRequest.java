/*
 * Asks the user API to validate one user. The userId set here is the only name/value pair from
 * getHttpParams, sent to the validate path under the apiHost from BaseRequest; if it is unset, it
 * goes as null.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ValidateRequest extends BaseRequest {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("userId", userId));
        return httpParams;
    }

    @Override
    public String getBaseUrl() {
        return apiHost + "/api/user/validate.htm";
    }
}
