/*
 * Parsed login reply holding the session string and profile; getResp fills it from JSON, leaving
 * fields absent from the text null or false.
 */
package com.garsario.dragonpuzzlequest.gtoken.response;

import com.google.gson.Gson;
import com.garsario.dragonpuzzlequest.gtoken.Profile;

public class LoginResp {
    public boolean success;
    public String message;
    public String session;
    public Profile profile;

    public static LoginResp getResp(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, LoginResp.class);
    }
}
