package com.garsario.dragonpuzzlequest.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsario.dragonpuzzlequest.PluginActivity;
import com.garsario.dragonpuzzlequest.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusActivityTest {

	private GooglePlusActivity open(boolean withAccount) {
		GooglePlusActivity a = Robolectric.setupActivity(GooglePlusActivity.class);
		if (withAccount)
			shadowOf(AccountManager.get(a)).addAccount(new Account("ann@example.com", "com.google"));
		return a;
	}

	private void click(GooglePlusActivity a, int id) {
		a.findViewById(id).performClick();
	}

	private String greeting(GooglePlusActivity a) {
		return ((TextView) a.findViewById(R.id.hello)).getText().toString();
	}

	@Test
	public void signInThenBackSendsProfileToUnity() {
		PluginActivity plugin = Robolectric.setupActivity(PluginActivity.class);
		plugin.showGooglePlus();
		Intent started = shadowOf(plugin).getNextStartedActivityForResult().intent;
		GooglePlusActivity a = Robolectric.buildActivity(GooglePlusActivity.class, started).setup().get();
		shadowOf(AccountManager.get(a)).addAccount(new Account("ann@example.com", "com.google"));

		click(a, R.id.sign_in_button);
		assertEquals("Hello, ann@example.com", greeting(a));
		assertTrue(a.isFinishing());

		a.onBackPressed();
		assertEquals(GooglePlusActivity.RESULT_GOOGLE_PLUS_OK, shadowOf(a).getResultCode());
		shadowOf(plugin).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("Main Camera.GooglePlusProfileCallback: ann@example.com",
				ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
	}

	@Test
	public void signedOutScreensAreNotAvailableAndSignInFailsWithoutAccount() {
		GooglePlusActivity a = open(false);
		click(a, R.id.show_leaderboards_button);
		assertEquals(a.getString(R.string.leaderboards_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(a, R.id.show_achievements_button);
		assertEquals(a.getString(R.string.achievements_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		click(a, R.id.sign_in_button);
		assertEquals(a.getString(R.string.gamehelper_sign_in_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(a.getString(R.string.signed_out_greeting), greeting(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void signedInOpensPlayGamesScreensUntilSignOut() {
		GooglePlusActivity a = open(true);
		click(a, R.id.sign_in_button);
		click(a, R.id.show_achievements_button);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(a).getNextStartedActivity().getAction());

		click(a, R.id.sign_out_button);
		assertEquals(a.getString(R.string.signed_out_greeting), greeting(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_bar).getVisibility());
		a.onBackPressed();
		assertEquals(null, shadowOf(a).getResultIntent().getStringExtra("PROFILE"));
	}
}
