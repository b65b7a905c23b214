/*
 * Logs in off the main thread. Only the first LoginRequest passed is used: its form pairs are
 * posted to its base URL, and the answer text is parsed into a LoginResponse.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class LoginTask extends BaseAsyncTask<LoginRequest, Void, LoginResponse> {

    public LoginTask(Context context) {
        super(context);
    }

    @Override
    protected LoginResponse runInBackground(LoginRequest... params) throws IOException, JSONException, ErrorResult {
        // posted, so the password is not in the url
        return new LoginResponse(HttpManager.getInstance().post(context, params[0].getBaseUrl(), params[0].getHttpParams()));
    }
}
