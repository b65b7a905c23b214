/*
 * Background task that posts the first SendParamsRequest's parameters to its base URL and returns
 * nothing.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class SendParamsTask extends BaseAsyncTask<SendParamsRequest, Void, Void> {

	public SendParamsTask(Context c) {
		super(c);
	}

	@Override
	protected Void runInBackground(SendParamsRequest... params)
			throws IOException, JSONException, ErrorResult {
		SendParamsRequest req = params[0];
        // The response is discarded; only an exception reports failure.
        HttpManager.getInstance().post(context, req.getBaseUrl(), req.getHttpParams());
		return null;
	}
	
}
