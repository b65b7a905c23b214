/*
 * Describes a password change for the user API. The three setters fill userName, oldPassword and
 * newPassword, and getHttpParams sends them as name/value pairs in that order. getBaseUrl points
 * at the updatePassword path under the apiHost from BaseRequest.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdatePasswordRequest extends BaseRequest {

    private String userName;
    private String oldPassword;
    private String newPassword;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        // Any setter that was not called still leaves its pair in the list, with a null value.
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("userName", userName));
        httpParams.add(new BasicNameValuePair("oldPassword", oldPassword));
        httpParams.add(new BasicNameValuePair("newPassword", newPassword));
        return httpParams;
    }

    @Override
    public String getBaseUrl() {
        return apiHost + "/api/user/updatePassword.htm";
    }
}
