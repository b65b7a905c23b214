/*
 * Builds the log-in call: the setters fill the user name, password and device id, and
 * getHttpParams turns them into form pairs in that order. getBaseUrl adds the login path to
 * apiHost. RegisterRequest extends this class, appending its email to the same pairs and swapping
 * the path.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs in to an account with its password; from then on the device's pre-orders answer as that
 * account.
 */
public class LoginRequest extends BaseRequest {

    private String userName;
    private String password;
    private String deviceId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        // A new list on each call, so RegisterRequest can append its email to the list it gets
        // back.
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("userName", userName));
        httpParams.add(new BasicNameValuePair("password", password));
        httpParams.add(new BasicNameValuePair("deviceId", deviceId));
        return httpParams;
    }

    @Override
    public String getBaseUrl() {
        return apiHost + "/api/user/login.htm";
    }
}
