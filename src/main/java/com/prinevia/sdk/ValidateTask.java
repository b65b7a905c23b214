/*
 * Runs a ValidateRequest as a BaseAsyncTask: runInBackground GETs the first request's toUrl()
 * through HttpManager and wraps the text in a ValidateResponse.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class ValidateTask extends BaseAsyncTask<ValidateRequest, Void, ValidateResponse> {

    public ValidateTask(Context context) {
        super(context);
    }

    @Override
    protected ValidateResponse runInBackground(ValidateRequest... params) throws IOException, JSONException, ErrorResult {
        return new ValidateResponse(HttpManager.getInstance().get(params[0].toUrl()));
    }
}
