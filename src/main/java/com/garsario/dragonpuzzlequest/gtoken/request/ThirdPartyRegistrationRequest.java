/*
 * Registration data for a third-party account; toString serializes it to JSON, where the int and
 * long fields always appear (0 by default) while null strings are omitted.
 */
package com.garsario.dragonpuzzlequest.gtoken.request;

import com.google.gson.Gson;

public class ThirdPartyRegistrationRequest extends PangeaRequest {
    public String email;
    public String username;
    public String nickname;
    public String password;
    public String action;
    public int gid;
    public int Ttype;
    public long tstamp;
    public String token;
    public String onlyID;

    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
