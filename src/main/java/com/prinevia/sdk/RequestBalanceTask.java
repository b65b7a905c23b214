/*
 * Background task that requests a wallet balance with the first TokenRequest and maps the "data"
 * object of the JSON reply into a WalletBalance, with "balance" as genies and "cyTokenAmount" as
 * cents.
 */
package com.prinevia.sdk;

import android.content.Context;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBalanceTask extends BaseAsyncTask<TokenRequest, Void, WalletBalance> {

    public RequestBalanceTask(Context context) {
        super(context);
    }

    @Override
    protected WalletBalance runInBackground(TokenRequest... params)
            throws IOException, JSONException, ErrorResult {
        TokenRequest request = params[0];
        DebugUtils.log("RequestBalanceTask", "url:" + request.toUrl());

        String json = HttpManager.getInstance().get(request.toUrl());
        DebugUtils.log("RequestBalanceTask", "response:" + json);
        Integer balance = 0;
        // A body that is not a JSON object makes the constructor throw JSONException, which leaves
        // the task.
        JSONObject obj = new JSONObject(json);
        JSONObject record = obj.optJSONObject("data");
        // A reply with no "data" key, or with a value there that is not an object, is treated as a
        // server error.
        if (record == null) {
            throw new ErrorResult(ErrorResult.ErrorType.SERVER_ERROR);
        }
        // A missing balance gives 0. A missing cyTokenAmount gives NaN from optDouble, and that
        // value becomes the cents.
        balance = record.optInt("balance");
        double cyTokenAmount = record.optDouble("cyTokenAmount");
        WalletBalance ret = new WalletBalance();
        ret.setGenies(balance);
        ret.setCents(cyTokenAmount);
        return ret;
    }

}
