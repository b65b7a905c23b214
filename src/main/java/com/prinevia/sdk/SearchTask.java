/*
 * Reads the first SearchRequest's URL with a GET off the main thread and parses the answer into a
 * SearchResponse holding its orders.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class SearchTask extends BaseAsyncTask<SearchRequest, Void, SearchResponse> {

    public SearchTask(Context context) {
        super(context);
    }

    @Override
    protected SearchResponse runInBackground(SearchRequest... params) throws IOException, JSONException, ErrorResult {
        return new SearchResponse(HttpManager.getInstance().get(params[0].toUrl()));
    }
}
