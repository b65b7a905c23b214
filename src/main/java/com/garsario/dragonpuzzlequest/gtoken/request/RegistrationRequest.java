/*
 * Account registration request and its API path; toString turns each instance field into a JSON
 * key of the same name, and Gson's default settings omit null fields.
 */
package com.garsario.dragonpuzzlequest.gtoken.request;

import com.google.gson.Gson;

public class RegistrationRequest extends PangeaRequest {
    public static final String ENDPOINT = "/api/1/account/register";
    public String username;
    public String password;
    public String nickname;
    public String email;
    public String gender;
    public String ip_address;
    public String game_id;
    public String referral_code;

    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
