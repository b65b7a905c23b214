/*
 * Posts a CreditCardPaymentRequest in BaseAsyncTask's background step and wraps the reply in a
 * CreditCardPaymentResponse, logging the url and the reply through DebugUtils. runInBackground
 * only delegates to sendRequest, which uses the first parameter and keeps it in request.
 */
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
		return sendRequest(params);
	}

	public CreditCardPaymentTask(Context context) {
		super(context);
	}

	protected CreditCardPaymentResponse sendRequest(CreditCardPaymentRequest... params)
			throws IOException, JSONException, ErrorResult {
		// Needs at least one parameter; any beyond the first are ignored.
		request = params[0];
		// posted, so the card data and password are not in the url
		DebugUtils.v(TAG, "url = " + request.getBaseUrl());
		final String httpResponse = HttpManager.getInstance().post(context, request.getBaseUrl(), request.getHttpParams());
		DebugUtils.v(TAG, "response = " + httpResponse);
		return new CreditCardPaymentResponse(httpResponse);
	}

}
