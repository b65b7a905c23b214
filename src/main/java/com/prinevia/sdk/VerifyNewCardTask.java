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
		// the url carries card data, so only the base url is logged
		DebugUtils.v(TAG, "url = " + params[0].getBaseUrl());
		String json = HttpManager.getInstance().get(params[0].toUrl());
		DebugUtils.v(TAG, "response = " + json);
		if (TextUtils.isEmpty(json)) {
			throw new ErrorResult(ErrorResult.ERROR_TYPE.SERVER_ERROR);
		}
		return new VerifyNewCardResponse(json);
	}
}
