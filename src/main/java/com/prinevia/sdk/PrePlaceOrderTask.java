/*
 * Background task that sends the first PrePlaceOrderRequest as a GET and parses the response body
 * into a PreOrder.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class PrePlaceOrderTask extends BaseAsyncTask<PrePlaceOrderRequest, Void, PreOrder> {

    public PrePlaceOrderTask(Context c) {
        super(c);
    }

    @Override
    protected PreOrder runInBackground(PrePlaceOrderRequest... params) throws IOException, JSONException, ErrorResult {

        // Only params[0] is read; an empty array throws ArrayIndexOutOfBoundsException.
        PrePlaceOrderRequest request = params[0];
        String url = request.toUrl();
        DebugUtils.log("PrePlaceOrderTask", "url" + '=' + url);

        PreOrder ret = null;
        String json = HttpManager.getInstance().get(url);

        DebugUtils.log("PrePlaceOrderTask", "response" + '=' + json);
        // A null or empty body becomes an ErrorResult with SERVER_ERROR, so callers see a typed
        // error instead of a parse attempt on nothing.
        if (TextUtils.isEmpty(json))
            throw new ErrorResult(ErrorResult.ErrorType.SERVER_ERROR);
        else {
            ret = new PreOrder(json);
        }
        return ret;

    }

}
