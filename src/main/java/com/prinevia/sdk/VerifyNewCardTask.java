/*
 * Checks a card with the server as a BaseAsyncTask. runInBackground posts the first request's
 * parameters to its base URL through HttpManager, logging the URL and the reply, and wraps the
 * reply in a VerifyNewCardResponse.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class VerifyNewCardTask extends BaseAsyncTask<VerifyNewCardRequest, Void, VerifyNewCardResponse> {

	private static final String TAG = VerifyNewCardTask.class.getSimpleName();

	public VerifyNewCardTask(Context context) {
		super(context);
	}

	@Override
	protected VerifyNewCardResponse runInBackground(VerifyNewCardRequest... params)
			throws IOException, JSONException, ErrorResult {
		// posted, so the card data is not in the url
		DebugUtils.v(TAG, "url = " + params[0].getBaseUrl());
		String json = HttpManager.getInstance().post(context, params[0].getBaseUrl(), params[0].getHttpParams());
		DebugUtils.v(TAG, "response = " + json);
		// TextUtils.isEmpty is true for both null and "", so a blank reply becomes a SERVER_ERROR
		// and is never handed to VerifyNewCardResponse.
		if (TextUtils.isEmpty(json)) {
			throw new ErrorResult(ErrorResult.ErrorType.SERVER_ERROR);
		}
		return new VerifyNewCardResponse(json);
	}
}
