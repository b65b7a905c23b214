/*
 * Profile record that Gson fills from response JSON, matching each key to the field of the same
 * name.
 */
package com.garsario.dragonpuzzlequest.gtoken;

public class Profile {
    public String email;
    public String account;
    public String bio;
    public String gender;
    public String vip;
    public String nickname;
    public String avatar;
    public String country_code;
    public int uid;
}
