/*
 * Parsed purchase reply; getResp builds it from JSON with Gson, returning null for null input and
 * leaving missing keys at their defaults.
 */
package com.garsario.dragonpuzzlequest.gtoken.response;

import com.google.gson.Gson;
import com.garsario.dragonpuzzlequest.gtoken.Exchange;

public class InAppPurchaseResp {
    public boolean success;
    public String message;
    public Exchange exchange;

    public static InAppPurchaseResp getResp(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, InAppPurchaseResp.class);
    }
}
