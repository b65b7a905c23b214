/*
 * Background task that fetches a balance from the URL built by the first BalanceRequest and wraps
 * the response body in a BalanceResult.
 */
package com.prinevia.sdk;

import android.content.Context;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class CombineBalanceTask extends BaseAsyncTask<BalanceRequest, Void, BalanceResult> {
	
	private static final String TAG = CombineBalanceTask.class.getName();
	
	public CombineBalanceTask(Context c) {
        super(c);
    }

	@Override
	protected BalanceResult runInBackground(BalanceRequest... params) throws IOException, JSONException, ErrorResult {
		// Only the first request is used; an empty params array throws
		// ArrayIndexOutOfBoundsException.
		BalanceRequest request = params[0];
		String url = request.toUrl();
        DebugUtils.e(TAG, "url" + '=' + url);
        String resp = HttpManager.getInstance().get(request.toUrl());
        DebugUtils.e(TAG, "response" + '=' + resp);
        // Unlike the other tasks, the body goes to BalanceResult with no emptiness check.
        return new BalanceResult(resp);
	}

	

}
