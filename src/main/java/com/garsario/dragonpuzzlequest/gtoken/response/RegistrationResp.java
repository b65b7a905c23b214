/*
 * Parsed registration reply carrying the session and profile; getResp deserializes JSON with Gson,
 * so keys missing from the text leave their fields at defaults.
 */
package com.garsario.dragonpuzzlequest.gtoken.response;

import com.google.gson.Gson;
import com.garsario.dragonpuzzlequest.gtoken.Profile;

public class RegistrationResp {
    public boolean success;
    public String message;
    public String session;
    public Profile profile;

    public static RegistrationResp getResp(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, RegistrationResp.class);
    }
}
