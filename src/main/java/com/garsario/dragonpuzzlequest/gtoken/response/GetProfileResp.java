/*
 * Parsed reply to a profile request; getResp maps JSON onto these fields, so absent keys stay
 * false or null and malformed text makes Gson throw.
 */
package com.garsario.dragonpuzzlequest.gtoken.response;

import com.google.gson.Gson;
import com.garsario.dragonpuzzlequest.gtoken.Profile;

public class GetProfileResp {
    public boolean success;
    public String message;
    public Profile profile;

    public static GetProfileResp getResp(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, GetProfileResp.class);
    }
}
