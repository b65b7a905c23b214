/*
 * Runs an UpdatePasswordRequest as a BaseAsyncTask: runInBackground has HttpManager GET the first
 * request's toUrl() and wraps the returned text in an UpdatePasswordResponse.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class UpdatePasswordTask extends BaseAsyncTask<UpdatePasswordRequest, Void, UpdatePasswordResponse> {

    public UpdatePasswordTask(Context context) {
        super(context);
    }

    @Override
    protected UpdatePasswordResponse runInBackground(UpdatePasswordRequest... params) throws IOException, JSONException, ErrorResult {
        return new UpdatePasswordResponse(HttpManager.getInstance().get(params[0].toUrl()));
    }
}
