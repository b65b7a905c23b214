package com.garsario.dragonpuzzlequest.googleplus.utils;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of a screen that signs in to Google Play Games through its GameHelper (mHelper) and
 * hears the outcome in onSignInFailed / onSignInSucceeded.
 */
public abstract class BaseGameActivity extends FragmentActivity
        implements GameHelper.GameHelperListener {

    protected GameHelper mHelper = new GameHelper(this, this);

    protected void enableDebugLog(boolean enabled) {
        mHelper.enableDebugLog(enabled);
    }

    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        mHelper.signOut();
    }

    protected void showAlert(String message) {
        mHelper.showAlert(message);
    }
}
