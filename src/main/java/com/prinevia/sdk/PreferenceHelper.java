/*
 * Keeps the signed-in account and the channel settings in one private SharedPreferences file,
 * reached through a single process-wide instance. Each setter writes one key and commits at once.
 * Each getter returns a fixed default when its key is absent.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static final String TAG = PreferenceHelper.class.getName();

    /**
     * Bound to the context of the first getInstance call; contexts passed later are ignored.
     */
    private SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context
                .getSharedPreferences("com.mobogenie.paysdk.preference", Context.MODE_PRIVATE);
    }


    public void setUserName(String user_name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prinevia_user_name", user_name);
        // commit() writes to storage before returning, so a getter called next sees the new value.
        editor.commit();
    }

    public String getUserName() {
        return preferences.getString("prinevia_user_name", "");
    }

    public void setUserId(String user_id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prinevia_user_id", user_id);
        editor.commit();
    }

    public void setTempUser(boolean isTemp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("prinevia_is_temp_user", isTemp);
        editor.commit();
    }

    public boolean isTempUser() {
        // Defaults to true, so an account counts as temporary until a log-in sets this to false.
        return preferences.getBoolean("prinevia_is_temp_user", true);
    }

    public String getUserId() {
        return preferences.getString("prinevia_user_id", "");
    }

    public int getSdkType() {
        // A constant; it is not read from the preferences.
        return 2;
    }

    public void setLogLevel(int level) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("prinevia_log_level", level);
        edit.commit();
    }

    public void putIntValue(String key, int value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public int getIntValue(String key) {
        // An absent key reads as 0; the key setLogLevel writes can be read back here.
        return preferences.getInt(key, 0);
    }

    private static PreferenceHelper instance;

    /**
     * Synchronized, so first calls made at the same time from several threads still create only
     * one instance.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            LogUtils.log(context, "MoboPaySDKPreference getIns Context");
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public void setChannelId(String id) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("prinevia_channel_id", id);
        edit.commit();
    }

    public void setChannelType(String type) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("prinevia_channel_type", type);
        edit.commit();
    }

    public String getChannelId() {
        // Empty string when no channel id has been set.
        return preferences.getString("prinevia_channel_id", "");
    }

    public String getChannelType() {
        return preferences.getString("prinevia_channel_type", "");
    }

}
