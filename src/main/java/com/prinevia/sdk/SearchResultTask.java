/*
 * Fetches one order's detail off the main thread. Only the first request's URL is read with a GET,
 * and the answer text is parsed into a SearchResultResponse.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class SearchResultTask extends BaseAsyncTask<SearchResultRequest, Void, SearchResultResponse> {

    public SearchResultTask(Context context) {
        super(context);
    }

    @Override
    protected SearchResultResponse runInBackground(SearchResultRequest... params) throws IOException, JSONException, ErrorResult {
        return new SearchResultResponse(HttpManager.getInstance().get(params[0].toUrl()));
    }
}
