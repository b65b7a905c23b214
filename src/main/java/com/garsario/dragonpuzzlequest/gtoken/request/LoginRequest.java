/*
 * Username-and-password login request with its API path; toString serializes the instance fields
 * to JSON, leaving out the static ENDPOINT.
 */
package com.garsario.dragonpuzzlequest.gtoken.request;

import com.google.gson.Gson;

public class LoginRequest extends PangeaRequest {
    public static final String ENDPOINT = "/api/1/account/login-password";
    public String username;
    public String password;
    public String game_id;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
