/*
 * Keeps a process-wide handle to the application object, sets up Parse push delivery so pushes
 * open PluginActivity, and stores one session string in private preferences.
 */
package com.garsario.dragonpuzzlequest;

import android.content.SharedPreferences;

import com.parse.Parse;
import com.parse.PushService;

public class Application extends android.app.Application {
	
	private static Application mInstance;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
    private static final String PREF_KEY = "gtoken_session";
    private static final String PREF_NAME = "pangea_gtoken";

    /**
     * Set on construction, so getInstance works before onCreate runs.
     */
    public Application()
    {
    	mInstance = this;
    }
	
	
	public static Application getInstance()
	{
		return mInstance;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");
 
        PushService.setDefaultPushCallback(this, PluginActivity.class);
        
        mPref = getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        mEditor = mPref.edit();
	}
	
	/**
	 * Before onCreate the editor is null, so saves are silently dropped; a null session is also
	 * ignored, leaving any stored value in place.
	 */
	public void saveSession(String session)
	{
	    if (mEditor != null && session != null)
	    {
	        mEditor.putString(PREF_KEY, session);
	        mEditor.commit();
	    }
	}
	
	public String getSession()
	{
	    return (mPref != null) ? mPref.getString(PREF_KEY, null) : null;
	}
}
