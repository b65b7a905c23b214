/*
 * Fetches one BalanceQueryRequest in the background and parses the body into a BalanceQueryResult,
 * logging URL and response at verbose level under the simple class name.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class BalanceQueryTask extends BaseAsyncTask<BalanceQueryRequest, Void, BalanceQueryResult> {

	private static final String TAG = BalanceQueryTask.class.getSimpleName();

	public BalanceQueryTask(Context context) {
		super(context);
	}

	@Override
	protected BalanceQueryResult runInBackground(BalanceQueryRequest... params)
			throws IOException, JSONException, ErrorResult {
		String url = params[0].toUrl();
		DebugUtils.v(TAG, "url = " + url);
		String json = HttpManager.getInstance().get(url);
		DebugUtils.v(TAG, "response = " + json);
		// An empty body becomes SERVER_ERROR. A body with no "data" object still parses, leaving
		// the questionnaire off.
		if (TextUtils.isEmpty(json)) {
			throw new ErrorResult(ErrorResult.ErrorType.SERVER_ERROR);
		}
		return new BalanceQueryResult(json);
	}
}
