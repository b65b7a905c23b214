/*
 * Runs one AdRequest off the main thread. It GETs the request's URL through HttpManager, logs the
 * URL and body at debug level, and parses the body into an AdResponse.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class AdRequestTask extends BaseAsyncTask<AdRequest, Void, AdResponse> {

	public AdRequestTask(Context c) {
		super(c);
	}

	@Override
	protected AdResponse runInBackground(AdRequest... params) throws IOException, JSONException, ErrorResult {
		// Only the first request is used; any more passed to execute are ignored.
		String url = params[0].toUrl();
		DebugUtils.log("AdRequestTask", "url" + '=' + url);
		String json = HttpManager.getInstance().get(url);
		DebugUtils.log("AdRequestTask", "response" + '=' + json);
		// An empty or null body becomes SERVER_ERROR, so an empty answer reaches onError in place
		// of a JSON parse error.
		if (TextUtils.isEmpty(json)) {
			throw new ErrorResult(ErrorResult.ErrorType.SERVER_ERROR);
		}
		return new AdResponse(json);
	}
}
