/*
 * Background task that sends one OrderRequest as a GET and parses the body into a QueryResult;
 * PaymentFragment starts one for each status poll.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class QueryOrderTask extends BaseAsyncTask<OrderRequest, Void, QueryResult> {

    public QueryOrderTask(Context c) {
        super(c);
    }

    @Override
    protected QueryResult runInBackground(OrderRequest... params) throws IOException, JSONException, ErrorResult {

        OrderRequest request = params[0];

        String url = request.toUrl();

        DebugUtils.v("QuerryOrderTask", "url" + '=' + url);
        String json = HttpManager.getInstance().get(url);
        DebugUtils.v("QuerryOrderTask", "response" + '=' + json);
        // A null or empty body throws an ErrorResult that carries a message and no type; the poll
        // loop handles it like any other error and schedules another poll.
        if (TextUtils.isEmpty(json)) {
            throw new ErrorResult("Response is null or empty");
        } else {
            return new QueryResult(json);
        }


    }

}
