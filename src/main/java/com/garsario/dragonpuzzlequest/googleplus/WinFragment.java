/*
 * Shows the win screen and hands its two buttons to a Listener. The flag from setShowSignInButton
 * decides whether the sign-in bar or the signed-in bar is visible. The flag is applied at once if
 * the view exists, and otherwise at onStart.
 */
package com.garsario.dragonpuzzlequest.googleplus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsario.dragonpuzzlequest.R;

/**
 * Win screen fragment: the OK button dismisses it; while signed out it offers to sign in.
 */
public class WinFragment extends Fragment implements View.OnClickListener {

    public interface Listener {
        public void onWinScreenDismissed();
        public void onWinScreenSignInClicked();
    }

    /**
     * Stays null until setListener is called. onClick calls it without a check, so a listener must
     * be set before either button can be pressed.
     */
    Listener mListener = null;

    // Whether or not we should show the "sign in" bar (as opposed to the "signed in" bar)
    boolean mShowSignIn = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_win, container, false);
        v.findViewById(R.id.win_ok_button).setOnClickListener(this);
        v.findViewById(R.id.win_screen_sign_in_button).setOnClickListener(this);
        return v;
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies a sign-in flag that was set while there was no view yet.
        updateUi();
    }

    void updateUi() {
        // Before onCreateView, or after the view is gone, there is nothing to update; the flag is
        // kept for the next onStart.
        if (getView() == null) return;
        getView().findViewById(R.id.win_screen_sign_in_bar)
                .setVisibility(mShowSignIn ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.win_screen_signed_in_bar)
                .setVisibility(mShowSignIn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.win_ok_button) {
            mListener.onWinScreenDismissed();
        } else if (view.getId() == R.id.win_screen_sign_in_button) {
            mListener.onWinScreenSignInClicked();
        }
    }

    public void setShowSignInButton(boolean showSignIn) {
        mShowSignIn = showSignIn;
        updateUi();
    }
}
