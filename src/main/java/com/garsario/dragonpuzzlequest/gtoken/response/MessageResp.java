/*
 * Minimal reply with only a success flag and message, parsed from JSON by getResp.
 */
package com.garsario.dragonpuzzlequest.gtoken.response;

import com.google.gson.Gson;

public class MessageResp {
    public boolean success;
    public String message;

    public static MessageResp getResp(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, MessageResp.class);
    }
}
