/*
 * Wraps one GoogleApiClient for an activity. beginUserInitiatedSignIn connects it and reports the
 * outcome to the listener, isSignedIn reads its connected state, and signOut disconnects it.
 * getProfileData reads the current player's display name through the same client. Debug messages
 * reach the log only after enableDebugLog(true).
 */
package com.garsario.dragonpuzzlequest.googleplus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.garsario.dragonpuzzlequest.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

/**
 * Signs the player in and out of Google Play Games for an activity and tells it the outcome.
 */
public class GameHelper {

    public interface GameHelperListener {
        public void onSignInFailed();
        public void onSignInSucceeded();
    }

    static final String TAG = "GameHelper";

    Activity mActivity;
    GameHelperListener mListener;
    GoogleApiClient mGoogleApiClient;
    boolean mDebugLog = false;

    public GameHelper(Activity activity, GameHelperListener listener) {
        mActivity = activity;
        mListener = listener;
        // The client is made once per helper and reused for every sign-in, sign-out and profile
        // read.
        mGoogleApiClient = new GoogleApiClient(activity);
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        // The outcome comes straight from connect()'s return value. On failure the sign-in-failed
        // alert is shown first, and then onSignInFailed is called.
        if (mGoogleApiClient.connect()) {
            debugLog("signed in");
            mListener.onSignInSucceeded();
        } else {
            debugLog("sign-in failed: no Google account");
            showAlert(mActivity.getString(R.string.gamehelper_sign_in_failed));
            mListener.onSignInFailed();
        }
    }

    public void signOut() {
        debugLog("signing out");
        mGoogleApiClient.disconnect();
    }

    // The signed-in player's name, null when signed out
    public String getProfileData() {
        // getCurrentPlayer may give no player, which becomes a null name here.
        Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
        return p == null ? null : p.getDisplayName();
    }

    public void showAlert(String message) {
        // The dialog has one OK button with no handler, so pressing it only closes the dialog.
        new AlertDialog.Builder(mActivity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

    void debugLog(String message) {
        // Messages are dropped unless debug logging was enabled.
        if (mDebugLog) Log.d(TAG, message);
    }
}
