/*
 * Login through an outside service's token; toString emits the three fields as JSON, dropping any
 * that are null.
 */
package com.garsario.dragonpuzzlequest.gtoken.request;

import com.google.gson.Gson;

public class ThirdPartyLoginRequest extends PangeaRequest {
    public String service;
    public String token;
    public String game_id;

    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
