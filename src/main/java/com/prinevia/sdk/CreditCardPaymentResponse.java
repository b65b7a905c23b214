/*
 * Parses the JSON returned for a card payment, reading code and msg from the root and status, user
 * name, user id and consume status from its data object. getPaymentState maps status through
 * PaymentConstants.STATUS_MAP, and isFinalState is true only for the excess, full and part states.
 * An empty body or invalid JSON leaves code at -1 and the message null.
 */
package com.prinevia.sdk;

import android.text.TextUtils;

import com.prinevia.paysdk.PaymentState;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardPaymentResponse {

    private int code = -1;
    private int status;
    private String userName;
    private String cyUserId;
    private int consumeStatus;
    private String message;
    private String rawResponse;

    public CreditCardPaymentResponse(String rawResponse) {
        this.rawResponse = rawResponse;
        if (!TextUtils.isEmpty(rawResponse)) {
            parse(rawResponse);
        }
    }

    /**
     * @return the user id, or an empty string if it is missing or "null"
     */
    public String getCyUserId() {
        // optString turns a JSON null into the text "null", hence the extra check.
        return (TextUtils.isEmpty(cyUserId) || cyUserId.equals("null")) ? "" : cyUserId;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public PaymentState getPaymentState() {
        // Gives null when status has no entry in the map, and isFinalState treats that as not
        // final.
        return PaymentConstants.STATUS_MAP.get(status);
    }

    public boolean isFinalState() {
        PaymentState state = getPaymentState();
        return (state == PaymentState.STATUS_EXCESS || state == PaymentState.STATUS_FULL || state == PaymentState.STATUS_PART);
    }

    private void parse(String s) {
        try {
            JSONObject root = new JSONObject(s);
            // Unlike the field default, a parsed body without a code yields 0 here.
            code = root.optInt("code");
            JSONObject sub = root.optJSONObject("data");
            // A missing data object is replaced by an empty one, so status and consumeStatus
            // become 0 and the strings become empty.
            if (sub == null) {
                sub = new JSONObject();
            }
            status = sub.optInt("status");
            userName = sub.optString("userName");
            cyUserId = sub.optString("cyUserId");
            consumeStatus = sub.optInt("consumeStatus");
            message = root.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
