/*
 * Drives Google Play purchases through PluginActivity and PluginInterface, running
 * InAppBillingService's BuyActivity as the purchase screen and reading outcomes from messages
 * logged under UnityPlayer.TAG. An unpaid purchase must end in the error callback. A paid one
 * signed by the key PluginInterface checks must reach Unity as signature, "[SPLIT]" and purchase
 * JSON, and one signed by another key must be refused. Every wait goes through await, which pumps
 * the main looper until its check returns non-null.
 */
package com.garsario.dragonpuzzlequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginInterfaceTest {
	private static final String ERROR = "QQShopBuyStoneView.GoogleServicePurchaseErrorCallback: null";
	private static final String DATA = "QQShopBuyStoneView.GoogleServicePurchaseDataCallback: ";

	/**
	 * setPaid is static, so clearing it after each test leaves the next test unpaid unless it sets
	 * a key itself.
	 */
	@After
	public void unpaid() {
		InAppBillingService.setPaid(null);
	}

	@Test
	public void buyingGemsUnpaidEndsInErrorCallback() throws Exception {
		PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
		activity.buyDragonGems("dpq_gem_99");
		ShadowActivity screen = runPurchaseScreen(activity);
		activity.onActivityResult(PluginInterface.RC_REQUEST, screen.getResultCode(), screen.getResultIntent());
		// await fails the test unless the ERROR message shows up.
		await(() -> unityMessage(ERROR));
	}

	@Test
	public void paidPurchaseIsConsumedAndSentToUnity() throws Exception {
		KeyPair play = keys();
		InAppBillingService.setPaid(play.getPrivate());
		ShadowActivity screen = buyPaid(play);
		String json = screen.getResultIntent().getStringExtra("INAPP_PURCHASE_DATA");
		String signature = screen.getResultIntent().getStringExtra("INAPP_DATA_SIGNATURE");
		// The expected text is the DATA prefix, then the signature, "[SPLIT]" and the purchase
		// JSON, exactly as the purchase screen returned them.
		assertEquals(DATA + signature + "[SPLIT]" + json, await(() -> unityMessage(DATA)));
	}

	@Test
	public void purchaseFailingTheKeyCheckIsRefused() throws Exception {
		// The purchase is signed with one fresh pair but checked against a second pair's public
		// half, since each keys() call makes its own pair.
		InAppBillingService.setPaid(keys().getPrivate());
		buyPaid(keys());
		await(() -> unityMessage(ERROR));
		assertNull(unityMessage(DATA));
	}

	// buys dpq_gem_99 through a PluginInterface that checks signatures with the given key's public half
	private static ShadowActivity buyPaid(KeyPair key) throws Exception {
		Activity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
		// The one-element array lets the lambda passed to the constructor reach the
		// PluginInterface it is being passed to.
		final PluginInterface[] billing = new PluginInterface[1];
		billing[0] = new PluginInterface(activity, Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP),
				() -> billing[0].onBuyDragonGemsOffer("dpq_gem_99"));
		ShadowActivity screen = runPurchaseScreen(activity);
		billing[0].handleActivityResult(PluginInterface.RC_REQUEST, screen.getResultCode(), screen.getResultIntent());
		return screen;
	}

	private static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	// plays Android's part: runs the purchase screen the activity started through the billing service
	private static ShadowActivity runPurchaseScreen(Activity activity) throws Exception {
		// Waits for the activity's next started intent, builds BuyActivity from it and returns its
		// shadow, from which the caller reads the result.
		return shadowOf(Robolectric.buildActivity(InAppBillingService.BuyActivity.class,
				await(() -> shadowOf(activity).getNextStartedActivity())).setup().get());
	}

	private static String unityMessage(String prefix) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			if (item.msg.startsWith(prefix))
				return item.msg;
		return null;
	}

	// runs the main looper while the billing threads work, until the check gives a value
	private static <T> T await(Callable<T> check) throws Exception {
		// 500 rounds with a 10 ms sleep each give about five seconds, plus looper time, before
		// fail.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			if (value != null)
				return value;
			Thread.sleep(10);
		}
		fail("timed out");
		return null;
	}
}
