/*
 * Identifier, name and photo link of a profile; toString serializes them to JSON with Gson.
 */
package com.garsario.dragonpuzzlequest.gtoken.response;

import com.google.gson.Gson;

public class NewGTokenProfile {
    public String id;
    public String name;
    public String photo_url;

    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
