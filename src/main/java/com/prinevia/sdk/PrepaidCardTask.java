/*
 * Charges a prepaid card off the main thread. Only the first PrepaidCardRequest is used: its card
 * fields are posted to its base URL, and the answer text is parsed into a plain ApiResponse.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class PrepaidCardTask extends BaseAsyncTask<PrepaidCardRequest, Void, ApiResponse> {

	public PrepaidCardTask(Context context) {
		super(context);
	}

	@Override
	protected ApiResponse runInBackground(PrepaidCardRequest... params) throws IOException, JSONException, ErrorResult {
		// posted, so the card's password is not in the url
		return new ApiResponse(HttpManager.getInstance().post(context, params[0].getBaseUrl(), params[0].getHttpParams()));
	}
}
