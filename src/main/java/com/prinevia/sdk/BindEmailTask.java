/*
 * GETs one BindEmailRequest's URL and wraps the body in a BindEmailResponse for onSuccess, with no
 * logging and no check for an empty body.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class BindEmailTask extends BaseAsyncTask<BindEmailRequest, Void, BindEmailResponse> {

    public BindEmailTask(Context context) {
        super(context);
    }

    @Override
    protected BindEmailResponse runInBackground(BindEmailRequest... params) throws IOException, JSONException, ErrorResult {
        return new BindEmailResponse(HttpManager.getInstance().get(params[0].toUrl()));
    }
}
