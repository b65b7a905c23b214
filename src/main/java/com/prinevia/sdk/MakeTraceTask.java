/*
 * Background task that sends the first PaymentRequest as a GET and parses a non-empty response
 * into TraceInfo.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class MakeTraceTask extends BaseAsyncTask<PaymentRequest, Void, TraceInfo> {

	protected PaymentRequest request;
	
	public MakeTraceTask(Context c) {
		super(c);
	}
	
	@Override
	protected TraceInfo runInBackground(PaymentRequest... params) throws IOException, JSONException, ErrorResult {
		// The request is kept in a field, so it can still be read from this task after the run.
		request = params[0];
		TraceInfo result = null;
		String url = request.toUrl();
		String json = HttpManager.getInstance().get(request.toUrl());
		DebugUtils.log( "MakeTraceTask" , "url"+'='+url);
		DebugUtils.log( "MakeTraceTask" , "response"+'='+json);
		// A null or empty body throws a plain ErrorResult that has no error type, unlike the order
		// and notify tasks.
		if(TextUtils.isEmpty(json)){
			throw new ErrorResult();
		}else{
			result = new TraceInfo(json);
		}
		return result;
	}

	
	
}
