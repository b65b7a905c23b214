/*
 * Background task that sends the first NotifyRequest as a GET and parses the reply into a
 * NotifyResult. runInBackground only delegates to sendRequest, which is protected and can be
 * overridden.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class NotifyServerTask extends BaseAsyncTask<NotifyRequest, Void, NotifyResult> {

    private static final String TAG = NotifyServerTask.class.getSimpleName();
    /**
     * Package-private; holds the request from the latest run and is replaced on each run.
     */
    NotifyRequest request;

    @Override
    protected NotifyResult runInBackground(NotifyRequest... objects) throws IOException, JSONException, ErrorResult {
        return sendRequest(objects);
    }

    public NotifyServerTask(Context c) {
        super(c);
    }

    protected NotifyResult sendRequest(NotifyRequest... params) throws IOException, JSONException, ErrorResult {

        NotifyResult ret = null;

        // Only the first parameter is read.
        request = params[0];
        DebugUtils.v(TAG, "requestUrl" + '=' + request.toUrl());

        String json = HttpManager.getInstance().get(request.toUrl());
        DebugUtils.v(TAG, "NGNotifyServer() json:" + json);
        // A null or empty body throws ErrorResult with SERVER_ERROR, so the caller gets a typed
        // error instead of a parse attempt on nothing.
        if (TextUtils.isEmpty(json))
            throw new ErrorResult(ErrorResult.ErrorType.SERVER_ERROR);
        else
            ret = new NotifyResult(json);

        return ret;

    }

}
