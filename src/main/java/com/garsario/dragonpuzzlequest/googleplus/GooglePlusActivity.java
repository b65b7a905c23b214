package com.garsario.dragonpuzzlequest.googleplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.garsario.dragonpuzzlequest.R;
import com.garsario.dragonpuzzlequest.googleplus.utils.BaseGameActivity;

public class GooglePlusActivity extends BaseGameActivity
        implements MainMenuFragment.Listener, WinFragment.Listener {

    // Fragments
	public static final int RESULT_GOOGLE_PLUS_OK		= 0x1001;
    MainMenuFragment mMainMenuFragment;
    WinFragment mWinFragment;

    // Request code we use when invoking other Activities to complete the
    // sign-in flow.
    final int RC_RESOLVE = 5000;

    // Request code when invoking Activities whose result we don't care about.
    final int RC_UNUSED = 5001;

    // tag for debug logging
    final boolean ENABLE_DEBUG = true;
    final String TAG = "TanC";

    // achievements and scores we're pending to push to the cloud
    // (waiting for the user to sign in, for instance)
    private AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();

    @Override
    public void onBackPressed() {
    	Intent returnIntent = new Intent();
    	returnIntent.putExtra("PROFILE", mHelper.getProfileData());
    	setResult(RESULT_GOOGLE_PLUS_OK, returnIntent);
		finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	enableDebugLog(ENABLE_DEBUG);
        super.onCreate(savedInstanceState);

        int layoutID = getResources().getIdentifier("test_activity_main", "layout", getPackageName());
        setContentView(layoutID);

        // Create the fragments
        mMainMenuFragment = new MainMenuFragment();
        mWinFragment = new WinFragment();

        // listen to fragment events
        mMainMenuFragment.setListener(this);
        mWinFragment.setListener(this);

        // add initial fragment (welcome fragment)
        int fc = getResources().getIdentifier("fragment_container", "id", getPackageName());
        getSupportFragmentManager().beginTransaction().add(fc, mMainMenuFragment).commit();

        // load outbox
        mOutbox.loadLocal(this);
    }

    void switchToFragment(Fragment newFrag) {
    	int id = getResources().getIdentifier("fragment_container", "id", getPackageName());
        getSupportFragmentManager().beginTransaction().replace(id, newFrag).commit();
    }

    void unlockAchievement(int achievementId, String fallbackString) {
        if (isSignedIn()) {
            Games.Achievements.unlock(getApiClient(), getString(achievementId));
        } else {
            // not signed in: just tell the user what would have been unlocked
            Toast.makeText(this, getString(R.string.achievement) + ": " + fallbackString,
                    Toast.LENGTH_LONG).show();
        }
    }

    void achievementToast(String achievement) {
        isSignedIn();
    }

    void pushAccomplishments() {
        if (!isSignedIn()) {
            // can't push to the cloud, try again later
            mOutbox.saveLocal(this);
            return;
        }
        
        if (mOutbox.mExperienceNumber >= 0) {
            int id = getResources().getIdentifier("leaderboard_xp_leaders", "string", getPackageName());
        	Games.Leaderboards.submitScore(getApiClient(), getString(id),
                    mOutbox.mExperienceNumber);
        	mOutbox.mExperienceNumber = -1;
        }
        
        mOutbox.saveLocal(this);
    }

    public void onShowAchievementsRequested() {
        if (isSignedIn()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
                    RC_UNUSED);
        } else {
        	int id = getResources().getIdentifier("achievements_not_available", "string", getPackageName());
            showAlert(getString(id));
        }
    }

    public void onShowLeaderboardsRequested() {
        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
                    RC_UNUSED);
        } else {
        	int id = getResources().getIdentifier("leaderboards_not_available", "string", getPackageName());
            showAlert(getString(id));
        }
    }

    boolean verifyPlaceholderIdsReplaced() {
    	final boolean CHECK_PKGNAME = true;
        if (CHECK_PKGNAME && getPackageName().startsWith("com.google.example.")) {
            return false;
        }


        return true;
    }

    void updateLeaderboards(int finalScore) {
        if (mOutbox.mExperienceNumber < finalScore) {
            mOutbox.mExperienceNumber = finalScore;
        }
    }

    void checkForAchievements(int requestedScore, int finalScore) {
    }

    public static class AccomplishmentsOutbox {
    	
        public int mExperienceNumber = -1;

        boolean isEmpty() {
            return mExperienceNumber < 0;
        }

        public void saveLocal(Context ctx) {
        }

        public void loadLocal(Context ctx) {
        }
    }

    /* winscreen fragment */

    public void onWinScreenDismissed() {
        // switch back to main menu
        switchToFragment(mMainMenuFragment);
    }

    public void onWinScreenSignInClicked() {
        // user wants to sign in
        beginUserInitiatedSignIn();
    }



    /* MAIN MENU FRAGMENT */

    public void onSignInFailed() {
        // Called when we are disconnected from Google Play Games Services.

        // Update the user interface to reflect that the user is signed out.
    	int id = getResources().getIdentifier("signed_out_greeting", "string", getPackageName());
        mMainMenuFragment.setGreeting(getString(id));
        mMainMenuFragment.setShowSignInButton(true);
        mWinFragment.setShowSignInButton(true);
    }

    /* SIGN-IN FLOW RELATED */

    public void onSignInSucceeded() {
        // show "sign out" button and hide the "sign in" button
        mMainMenuFragment.setShowSignInButton(false);
        mWinFragment.setShowSignInButton(false);

        // set the greeting appropriately on main menu
        Player p = Games.Players.getCurrentPlayer(getApiClient());
        String displayName;
        if (p == null) {
            Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
            displayName = "???";
        } else {
            displayName = p.getDisplayName();
        }
        mMainMenuFragment.setGreeting("Hello, " + displayName);

        // if we have accomplishments pending, tell the user
        if (!mOutbox.isEmpty()) {
        	int id = getResources().getIdentifier("your_progress_will_be_uploaded", "string", getPackageName());
            Toast.makeText(this, getString(id),Toast.LENGTH_LONG).show();
            pushAccomplishments();
        }
        
        onBackPressed();
    }
    
    @Override
    public void onSignInButtonClicked() {
    	// start the sign-in flow
        if (!verifyPlaceholderIdsReplaced()) {
            showAlert("Sample not set up correctly. See README.");
            return;
        }
        
        beginUserInitiatedSignIn();	
    }



    // Sign-out button clicked:
    public void onSignOutButtonClicked() {
    	// sign out.
        signOut();

        // show sign-in button, hide the sign-out button
        int id = getResources().getIdentifier("signed_out_greeting", "string", getPackageName());
        mMainMenuFragment.setGreeting(getString(id));
        mMainMenuFragment.setShowSignInButton(true);
        mWinFragment.setShowSignInButton(true);
    }


}
