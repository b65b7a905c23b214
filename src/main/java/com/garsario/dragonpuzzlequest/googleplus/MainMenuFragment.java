/*
 * Shows a greeting and either a sign-in or a sign-out bar, and forwards button clicks to a
 * Listener, which GooglePlusActivity implements. The owner calls setListener, then setGreeting and
 * setShowSignInButton as the sign-in state changes. Each setter stores its value and calls
 * updateUi, which applies it only while an activity is attached. onStart applies the stored state
 * again, so values set before the views exist still appear once the fragment starts.
 */
package com.garsario.dragonpuzzlequest.googleplus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsario.dragonpuzzlequest.R;

/**
 * Main menu fragment. This fragment shows the main menu; it greets the
 * user and presents the main menu options (leaderboards, sign in, sign out).
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MainMenuFragment";
    // Listener for main menu screen events.
    public interface Listener {
        /**
         * Each method maps to one button, and onClick calls at most one of them per click.
         */
        public void onShowAchievementsRequested();
        public void onShowLeaderboardsRequested();
        public void onSignInButtonClicked();
        public void onSignOutButtonClicked();
    }

    // Currently set listener (NOTE: it can be None)
    Listener mListener = null;

    // The Google+ "hello" text
    String mGreeting = "";

    // Whether or not we should show the "sign in" button (as opposed to the "sign out" button)
    boolean mShowSignIn = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout and most button ids are resolved by name in the hosting activity's package;
        // only the achievements button uses a compiled R id.
        int mainLayout = getResources().getIdentifier("fragment_mainmenu", "layout", getActivity().getPackageName());
        View v = inflater.inflate(mainLayout,
                container, false);

        mLeaderboardsBtn = getResources().getIdentifier("show_leaderboards_button", "id", getActivity().getPackageName());
        mSignInBtn = getResources().getIdentifier("sign_in_button", "id", getActivity().getPackageName());
        mSignOutBtn = getResources().getIdentifier("sign_out_button", "id", getActivity().getPackageName());
        // set up button click listeners
        v.findViewById(R.id.show_achievements_button).setOnClickListener(this);
        v.findViewById(mLeaderboardsBtn).setOnClickListener(this);
        v.findViewById(mSignInBtn).setOnClickListener(this);
        v.findViewById(mSignOutBtn).setOnClickListener(this);

        return v;
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateUi();
    }

    public void setGreeting(String greeting) {
        mGreeting = greeting;
        updateUi();
    }
    
    /**
     * Looks views up through the activity, not the fragment's own view, so it finds them only once
     * this layout is in the activity's hierarchy; with no activity attached it does nothing, and
     * the stored values wait for onStart.
     */
    void updateUi() {
        if (getActivity() == null) return;
        
        int hid = getResources().getIdentifier("hello", "id", getActivity().getPackageName());
        TextView tv = ((TextView) getActivity().findViewById(hid));
        if (tv != null) tv.setText(mGreeting);
        
        int id = getResources().getIdentifier("sign_in_bar", "id", getActivity().getPackageName());
        // The two bars are toggled in opposite ways: mShowSignIn true shows sign_in_bar and hides
        // sign_out_bar, and false does the reverse.
        getActivity().findViewById(id)
                .setVisibility(mShowSignIn ? View.VISIBLE : View.GONE);
        id = getResources().getIdentifier("sign_out_bar", "id", getActivity().getPackageName());
        getActivity().findViewById(id)
                .setVisibility(mShowSignIn ? View.GONE : View.VISIBLE);
    }

    /**
     * These ids are resolved in onCreateView; before that they keep Java's default of 0.
     */
    private int mLeaderboardsBtn;
    private int mSignInBtn;
    private int mSignOutBtn;
    @Override
    public void onClick(View view) {
        // Ids that match none of the four buttons fall through and are ignored.
        int id = view.getId();
        
        Log.i(TAG, " =============    MainMenuFragment.ajva -->> onClick " + id + "    ");
        
        // route click event
        if (id == R.id.show_achievements_button) {
            mListener.onShowAchievementsRequested();
        } else if (id == mLeaderboardsBtn) {
            mListener.onShowLeaderboardsRequested();
        } else if (id == mSignInBtn) {
            mListener.onSignInButtonClicked();
        } else if (id == mSignOutBtn) {
            mListener.onSignOutButtonClicked();
        }
    }

    public void setShowSignInButton(boolean showSignIn) {
        mShowSignIn = showSignIn;
        updateUi();
    }
}
