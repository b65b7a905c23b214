/*
 * Holds the fields of a purchase request plus its API path; toString renders the instance fields
 * as JSON through Gson, which skips the static ENDPOINT.
 */
package com.garsario.dragonpuzzlequest.gtoken.request;

import com.google.gson.Gson;

public class InAppPuchaseRequest extends PangeaRequest {
    public static final String ENDPOINT = "/api/1/game/in-app-purchase";
    public String session;
    public String game_id;
    public String exchange_option_identifier;
    public int amount;

    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
