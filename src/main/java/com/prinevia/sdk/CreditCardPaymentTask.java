package com.prinevia.sdk;

import android.content.Context;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class CreditCardPaymentTask extends BaseAsyncTask<CreditCardPaymentRequest, Void, CreditCardPaymentResponse> {

	private static final String TAG = CreditCardPaymentTask.class.getName();

	protected CreditCardPaymentRequest request;

	@Override
	protected CreditCardPaymentResponse runInBackground(CreditCardPaymentRequest... params) throws IOException,
			JSONException, ErrorResult {
		return sendRequest((Object[]) params);
	}

	public CreditCardPaymentTask(Context context) {
		super(context);
	}

	protected CreditCardPaymentResponse sendRequest(Object... params)
			throws IOException, JSONException, ErrorResult {
		request = (CreditCardPaymentRequest) params[0];
		// the full url carries card data, so only the base url is logged
		DebugUtils.v(TAG, "url = " + request.getBaseUrl());
		final String httpResponse = HttpClient2.getInstance().get(request.toUrl());
		DebugUtils.v(TAG, "response = " + httpResponse);
		return new CreditCardPaymentResponse(httpResponse);
	}

}
