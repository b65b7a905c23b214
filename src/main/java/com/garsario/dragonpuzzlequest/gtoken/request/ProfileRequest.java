/*
 * Session and game identifiers for a profile lookup, with its API path.
 */
package com.garsario.dragonpuzzlequest.gtoken.request;

public class ProfileRequest extends PangeaRequest {
    public static final String ENDPOINT = "/api/1/account/profile";
    public String session;
    public String game_id;
}
