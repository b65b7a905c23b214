/*
 * Opens GooglePlusActivity the way PluginActivity does, then checks what the player sees and what
 * Unity is told. open() records the intent PluginActivity started for a result, and unityGets()
 * returns the screen's result to PluginActivity with that intent, so open() must run first. A
 * device with a Google account signs in and hands its name to Unity. Without one, the leaderboard,
 * achievement and sign-in buttons only show alerts, and back reports null.
 */
package com.garsario.dragonpuzzlequest.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.TextView;

import com.garsario.dragonpuzzlequest.PluginActivity;
import com.garsario.dragonpuzzlequest.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusActivityTest {

	private PluginActivity plugin;
	private Intent started;

	/** Opens the screen the way the game does, through PluginActivity.showGooglePlus(). */
	private GooglePlusActivity open() {
		plugin = Robolectric.setupActivity(PluginActivity.class);
		plugin.showGooglePlus();
		started = shadowOf(plugin).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(GooglePlusActivity.class, started).setup().get();
	}

	/** Hands the screen's result back to PluginActivity; returns what Unity got. */
	private String unityGets(GooglePlusActivity a) {
		shadowOf(plugin).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// get(0) returns the first Unity message, so a test must log nothing to Unity before this
		// call.
		return ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg;
	}

	private void click(GooglePlusActivity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void signInHandsThePlayerToUnity() {
		// The account is added before open(), so the screen finds it when signing in.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
		GooglePlusActivity a = open();
		click(a, R.id.sign_in_button);
		assertTrue(a.isFinishing());
		assertEquals(GooglePlusActivity.RESULT_GOOGLE_PLUS_OK, shadowOf(a).getResultCode());
		assertEquals("Main Camera.GooglePlusProfileCallback: ann@example.com", unityGets(a));
	}

	@Test
	public void signedOutShowsAlertsAndBackGivesNoPlayer() {
		GooglePlusActivity a = open();
		click(a, R.id.show_leaderboards_button);
		assertEquals(a.getString(R.string.leaderboards_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(a, R.id.show_achievements_button);
		assertEquals(a.getString(R.string.achievements_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		click(a, R.id.sign_in_button);
		assertEquals(a.getString(R.string.gamehelper_sign_in_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(a.getString(R.string.signed_out_greeting), ((TextView) a.findViewById(R.id.hello)).getText().toString());
		// A failed sign-in keeps the screen open; only back ends it.
		assertFalse(a.isFinishing());

		a.onBackPressed();
		assertEquals("Main Camera.GooglePlusProfileCallback: null", unityGets(a));
	}
}
