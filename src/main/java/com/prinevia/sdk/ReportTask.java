/*
 * Background task that sends the first ReportRequest as a GET, logs the reply and returns nothing.
 */
package com.prinevia.sdk;

import android.content.Context;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class ReportTask extends BaseAsyncTask<ReportRequest, Void, Void> {
	
	private static final String TAG = ReportTask.class.getName();

	public ReportTask(Context c) {
		super(c);
	}

	@Override
	protected Void runInBackground(ReportRequest... params)
			throws IOException, JSONException, ErrorResult {
		
		ReportRequest request = params[0];
		
		String url = request.toUrl();
        DebugUtils.v(TAG, "url" + '=' + url);
        // The response is only logged and never parsed; an exception from the call still leaves
        // the task.
        String resp = HttpManager.getInstance().get(request.toUrl());
        
        DebugUtils.v(TAG, "response" + '=' + resp);
        
		return null;
	}

}
