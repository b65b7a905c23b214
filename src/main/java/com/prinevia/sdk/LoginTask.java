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
        return new LoginResponse(HttpManager.getInstance().get(params[0].toUrl()));
    }
}
