/*
 * Runs an ApiRequest as an HTTP GET in BaseAsyncTask's background step and returns the body parsed
 * as an ApiResponse.
 */
package com.prinevia.sdk;

import android.content.Context;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class RequestTask extends BaseAsyncTask {

  private static final String TAG = RequestTask.class.getName();

  @Override
  protected Object runInBackground(Object[] params) throws IOException,
          JSONException, ErrorResult {
    return fetchResponse(params);
  }

  public RequestTask(Context context) {
    super(context);
  }

  protected ApiResponse fetchResponse(Object... params) throws IOException,
          JSONException, ErrorResult {
    // The first parameter must be an ApiRequest, otherwise the cast throws ClassCastException; any
    // further parameters are ignored.
    ApiRequest request = (ApiRequest) params[0];

    DebugUtils.v(TAG, "url=" + request.toUrl());
    final String httpResponse = HttpManager.getInstance().get(request.toUrl());
    DebugUtils.v(TAG, "response=" + httpResponse);
    return new ApiResponse(httpResponse);
  }
}
