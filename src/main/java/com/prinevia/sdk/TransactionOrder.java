/*
 * Copies one order's fields out of a JSONObject into Strings, and the getters hand them back
 * unchanged. The amount and the token counts are kept as text, not parsed into numbers. Only
 * Strings are kept, never the JSONObject, so the class stays Serializable.
 */
package com.prinevia.sdk;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One order found by a transaction or recharge search.
 */
public class TransactionOrder implements Serializable {

    private String orderId;
    private String amount;
    private String currency;
    private String state;
    private String time;
    private String goodsName;
    private String appName;
    private String totalTokens;
    private String baseTokens;
    private String detail;

    public TransactionOrder(JSONObject json) {
        orderId = json.optString("orderId");
        // When the key is absent, amount, totalTokens and baseTokens fall back to "0", while the
        // other fields get optString's empty string.
        amount = json.optString("amount", "0");
        currency = json.optString("currency");
        state = json.optString("state");
        time = json.optString("time");
        goodsName = json.optString("goodsName");
        appName = json.optString("appName");
        totalTokens = json.optString("totalTokens", "0");
        baseTokens = json.optString("baseTokens", "0");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getAppName() {
        return appName;
    }

    public String getTotalTokens() {
        return totalTokens;
    }

    public String getBaseTokens() {
        return baseTokens;
    }

    /**
     * detail is not read from the JSON; only this setter fills it.
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }
}
