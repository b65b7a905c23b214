/*
 * Runs GToken sign-up, sign-in, profile and purchase flows through PluginActivity against
 * GTokenServer. Each flow opens the screen PluginActivity started for a result, fills its fields,
 * clicks, and idles the main looper so the server's reply is handled. Outcomes are read from
 * toasts, from the screen's result and from the last message logged under UnityPlayer.TAG. Each
 * test uses its own user names, so none depends on accounts another test left on the server.
 */
package com.garsario.dragonpuzzlequest.gtoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garsario.dragonpuzzlequest.Application;
import com.garsario.dragonpuzzlequest.PluginActivity;
import com.garsario.dragonpuzzlequest.R;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GTokenAccountTest {
	private PluginActivity mPlugin;

	@Before
	public void setUp() throws Exception {
		// the tasks' background work ends inside execute(); idle() then delivers the reply
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each test starts from a fresh PluginActivity, and opened() takes from it the screens it
		// starts.
		mPlugin = Robolectric.buildActivity(PluginActivity.class).setup().get();
	}

	private <T extends Activity> T opened(Class<T> cls) {
		// Takes the next activity mPlugin started for a result and fails unless it is cls.
		Intent intent = shadowOf(mPlugin).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void submit(Activity a, int button, int[] fields, String... texts) {
		// texts[i] goes into fields[i], so texts must be at least as long as fields.
		for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(fields[i])).setText(texts[i]);
		a.findViewById(button).performClick();
		// Idling after the click delivers the server's reply before the caller checks toasts or
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GTokenSignupActivity signUp(String email, String user, String password, String confirm) {
		mPlugin.openGTokenSignUp();
		GTokenSignupActivity a = opened(GTokenSignupActivity.class);
		submit(a, R.id.gtoken_registration_submit, new int[] {R.id.gtoken_email, R.id.gtoken_username,
				R.id.gtoken_password, R.id.gtoken_confirm_password}, email, user, password, confirm);
		return a;
	}

	private GTokenSigninActivity signIn(String user, String password) {
		mPlugin.openGTokenSignIn();
		GTokenSigninActivity a = opened(GTokenSigninActivity.class);
		submit(a, R.id.gtoken_login, new int[] {R.id.gtoken_username, R.id.gtoken_password}, user, password);
		return a;
	}

	private static String lastToUnity() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		// Takes the last message, not the first, since earlier steps of the same test have already
		// logged to Unity; an empty log throws.
		return logs.get(logs.size() - 1).msg;
	}

	private static void assertSignedIn(Activity a, String user) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String data = shadowOf(a).getResultIntent().getStringExtra("gtoken_data");
		// This is a plain text match on "name":"user" written without spaces.
		assertTrue(data, data.contains("\"name\":\"" + user + "\""));
		assertEquals("Main Camera.GTokenLoginResult: " + data, lastToUnity());
	}

	@Test
	public void signInWithRegisteredAccountSavesSessionAndTellsUnity() {
		signUp("ann@mail.example", "ann", "secret", "secret");
		String signUpSession = Application.getInstance().getSession();

		GTokenSigninActivity a = signIn("ann", "secret");
		assertSignedIn(a, "ann");
		// Sign-in saves a new session in place of the one sign-up left.
		assertNotEquals(signUpSession, Application.getInstance().getSession());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndCancels() {
		signUp("bob@mail.example", "bob", "secret", "secret");
		GTokenSigninActivity a = signIn("bob", "wrong");
		// The toast shows the server's own message text.
		assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void signUpChecksEntriesAndRegisters() {
		// A malformed email is refused with a toast, and the screen stays open.
		GTokenSignupActivity a = signUp("no-email", "cat", "secret", "secret");
		assertEquals("Invalid entry. Please try again!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		a = signUp("cat@mail.example", "cat", "secret", "other");
		assertEquals("Passwords don't match. Please try again", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// The mismatched entry above registered nothing, so "cat" is still free here.
		a = signUp("cat@mail.example", "cat", "secret", "secret");
		assertSignedIn(a, "cat");
		assertTrue(Application.getInstance().getSession() != null);

		// A new email with an already-used user name is refused as taken, and the screen ends
		// cancelled.
		a = signUp("cat2@mail.example", "cat", "secret", "secret");
		assertEquals("Username is already taken", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		// The sign-up screen's login button starts GTokenSigninActivity with a plain start, so the
		// intent is read from the application rather than from mPlugin.
		a.findViewById(R.id.gtoken_login).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GTokenSigninActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void profileAndPaidPurchaseWithSavedSessionReachUnity() {
		signUp("eve@mail.example", "eve", "secret", "secret");

		mPlugin.getGTokenProfile();
		// getGTokenProfile uses the session sign-up saved; idling delivers its reply.
		shadowOf(Looper.getMainLooper()).idle();
		String profile = lastToUnity();
		assertTrue(profile, profile.startsWith("Main Camera.GTokenProfileResult: {"));
		assertTrue(profile, profile.contains("\"nickname\":\"eve\"") && profile.contains("\"success\":true"));

		// a fresh account holds no GTokens: the exchange is refused and grants nothing
		mPlugin.buyGTokenProduct("dragongemgt_2299");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Main Camera.GTokenPurchaseResult: {\"success\":false,\"message\":\"Not enough GTokens\"}", lastToUnity());

		// GTokens are bought with money, so only a test gives them
		GTokenServer.sGTokens.put("eve", 30.0);
		mPlugin.buyGTokenProduct("dragongemgt_2299");
		shadowOf(Looper.getMainLooper()).idle();
		String purchase = lastToUnity();
		assertTrue(purchase, purchase.startsWith("Main Camera.GTokenPurchaseResult: {"));
		assertTrue(purchase, purchase.contains("\"exchange_option_identifier\":\"dragongemgt_2299\"")
				&& purchase.contains("\"gtoken_value\":22.99") && purchase.contains("\"success\":true"));
		// 30 - 22.99 = 7.01, and the 0.001 tolerance absorbs double rounding.
		assertEquals(30 - 22.99, GTokenServer.sGTokens.get("eve"), 0.001);
	}
}
