/*
 * Background task that posts a JSON string of operation records to the request's base URL and
 * raises a server error when the response is empty.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;

public class AnalyzeTask extends BaseAsyncTask<String, Void, Void> {

    public AnalyzeTask(Context context) {
        super(context);
    }

    /**
     * Assigned in runInBackground so that error callbacks in subclasses can save the same body;
     * AnalyticsManager writes it to disk on failure.
     */
    protected AnalyzeRequest analyzeRequest;
    
    @Override
    protected Void runInBackground(String... params) throws IOException,
            JSONException, ErrorResult {
        // Only the first argument is used, and it must be present.
        analyzeRequest = new AnalyzeRequest(params[0]);
        DebugUtils.log("AnalyzeTask", "response="+analyzeRequest.toString());
        
        String responseText = HttpManager.getInstance().post(context, analyzeRequest.getBaseUrl(), analyzeRequest.toString());
        
        DebugUtils.log("AnalyzeTask", "response="+responseText);
        
        if (TextUtils.isEmpty(responseText)) {
            throw new ErrorResult(ErrorResult.ErrorType.SERVER_ERROR);
        } 

        return null;
    }


}
