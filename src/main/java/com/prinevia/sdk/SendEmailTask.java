/*
 * Runs a SendEmailRequest as a BaseAsyncTask: runInBackground has HttpManager GET the first
 * request's toUrl() and wraps the returned text in a SendEmailResponse.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class SendEmailTask extends BaseAsyncTask<SendEmailRequest, Void, SendEmailResponse> {

    public SendEmailTask(Context context) {
        super(context);
    }

    @Override
    protected SendEmailResponse runInBackground(SendEmailRequest... params) throws IOException, JSONException, ErrorResult {
        return new SendEmailResponse(HttpManager.getInstance().get(params[0].toUrl()));
    }
}
