/*
 * Drives purchases end to end from the game's PluginActivity under Robolectric. Each test starts a
 * payment through the game or through PrineVia.pay or payWithMobile. It then builds the payment
 * screen from the intent the game started, and checks three things: what the screen shows, what
 * PaymentServer records for the order, and what the game passes to Unity. SDK background tasks
 * queue on a paused executor, so nothing runs until setup or idle() drains it together with the
 * main looper. The helpers are used in a fixed order: started() picks up the screen, shown() waits
 * for a dialog fragment, and toGame() feeds the finished screen's result back to the game and
 * reads the last Unity log line.
 */
package com.prinevia.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsario.dragonpuzzlequest.PluginActivity;
import com.prinevia.server.PaymentServer;
import com.prinevia.server.Wallets;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** PrineVia.pay and payWithMobile from the game's PluginActivity, against the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrineViaPayTest {

	/**
	 * Paused, so AsyncTask work runs only when a test calls runAll. Any helper that waits must
	 * drain it, or server calls never happen and polling loops stall.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();
	private PluginActivity game;

	@Before
	public void startGame() {
		// Must come before the activity is built, so tasks the game starts in onCreate land on
		// this executor rather than on a real thread.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		game = Robolectric.buildActivity(PluginActivity.class).setup().get();
		// Drains what the game queued at startup, so each test begins with that work done.
		tasks.runAll();
	}

	@Test
	public void buyShowsThePreOrdersPriceAndChannelsAndBackCancels() throws Exception {
		// a logo the server sends that is no image gives its icon none
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Buying by product name: the assertions below expect geniegem_499 to become 4.99 USD,
		// both on screen and in the pre-order stored on the server.
		game.buyPrineViaProduct("geniegem_499");
		PrineViaMainActivity pay = started();
		DialogFragment list = shown(pay, "payment");
		View view = list.getView();
		assertEquals("geniegem_499", text(view, R.id.com_prinevia_paysdk_product_name));
		// startsWith, because the amount text may carry more after the currency.
		assertTrue(text(view, R.id.com_prinevia_paysdk_amount).startsWith("4.99  USD"));
		assertEquals(4.99, PaymentServer.find("order", "cyOrderId", pay.prePlaceOrder.getPreOrderData().getCyOrderId()).getDouble("amount"), 0);
		// A fresh install's wallet holds nothing, hence 0 genies.
		assertEquals("0 genies", text(view, R.id.com_prinevia_paysdk_banlenth));
		List<String> channels = new ArrayList<String>();
		LinearLayout icons = (LinearLayout) view.findViewById(R.id.com_prinevia_paysdk_channels_1);
		// Channel icons load after the dialog shows, so this waits until the last icon has a
		// drawable before every icon is checked.
		idle(() -> ((ImageView) icons.getChildAt(icons.getChildCount() - 1)).getDrawable() != null);
		for (int i = 0; i < icons.getChildCount(); i++) {
			channels.add(icons.getChildAt(i).getContentDescription().toString());
			assertNotNull(((ImageView) icons.getChildAt(i)).getDrawable());
		}
		assertTrue(channels.toString(), channels.contains("Credit card") && channels.contains("Online banking"));
		// These two must not appear among the channel icons.
		assertFalse(channels.contains("Wallet") || channels.contains("Card form"));

		// Back on the channel dialog cancels the purchase, and the game hears it as USER_CANCELED.
		list.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("QQShopBuyStoneView.PrineViaPurchaseErrorCallback: USER_CANCELED", toGame(pay));
	}

	@Test
	public void invalidOrderEndsWithCheckOrderFailed() throws Exception {
		// An amount of 0 makes the order fail the SDK's check, so the screen finishes with
		// CHECK_ORDER_FAILED.
		Order order = order("player-" + UUID.randomUUID(), "USD");
		order.setAmount(0);
		PrineVia.pay(game, order);
		assertEquals("QQShopBuyStoneView.PrineViaPurchaseErrorCallback: CHECK_ORDER_FAILED", toGame(started()));
	}

	@Test
	public void preOrderErrorCodeEndsWithPrePlaceOrderFailed() throws Exception {
		// Currency ZZZ makes the server answer the pre-order with an error code, which the screen
		// reports as PRE_PLACE_ORDER_FAILED.
		PrineVia.pay(game, order("player-" + UUID.randomUUID(), "ZZZ"));
		assertEquals("QQShopBuyStoneView.PrineViaPurchaseErrorCallback: PRE_PLACE_ORDER_FAILED", toGame(started()));
	}

	@Test
	public void walletPaysAFundedOrderAndAnUnfundedOneStaysUnpaid() throws Exception {
		// A new player id per test keeps wallet balances funded by other tests out of this one.
		String player = "player-" + UUID.randomUUID();
		PrineVia.pay(game, order(player, "USD"));
		PrineViaMainActivity unfunded = started();
		// With 0 genies, tapping the wallet opens the insufficient-balance dialog instead of
		// paying, and the order stays at status 0.
		shown(unfunded, "payment").getView().findViewById(R.id.com_prinevia_paysdk_banlance_root).performClick();
		Dialog insufficient = ShadowDialog.getLatestDialog();
		assertTrue(insufficient.isShowing());
		assertTrue(((TextView) insufficient.findViewById(R.id.com_prinevia_paysdk_need_genies)).getText().toString().endsWith("0 genies"));
		assertEquals(0, PaymentServer.find("order", "cyOrderId", unfunded.prePlaceOrder.getPreOrderData().getCyOrderId()).getInt("status"));

		// Once 99 genies are funded, the second order shows the wallet confirmation rather than
		// the insufficient dialog.
		Wallets.fund(player, 99);
		PrineVia.pay(game, order(player, "USD"));
		PrineViaMainActivity funded = started();
		shown(funded, "MakeSureWalletPayment").getDialog().findViewById(R.id.com_mobogenie_mimo_btn_ok).performClick();
		// The wallet payment takes server round trips and main-looper posts, so the test idles
		// until the screen finishes.
		idle(() -> funded.isFinishing());
		assertEquals(PrineVia.RESULT_PAY_CODE_SUCCESS, shadowOf(funded).getResultCode());
		PaymentResult result = (PaymentResult) shadowOf(funded).getResultIntent().getSerializableExtra("result");
		assertEquals(PaymentState.STATUS_FULL, result.getPaymentState());
		// The paid order's status on the server is 2, where the unfunded one stayed 0.
		assertEquals(2, PaymentServer.find("order", "cyOrderId", result.getCyOrderId()).getInt("status"));
		// The game joins the product name and cyOrderId with [SPLIT] before handing them to Unity.
		assertEquals("QQShopBuyStoneView.PrineViaPurchaseDataCallback: geniegem_99[SPLIT]" + result.getCyOrderId(),
				toGame(funded));
	}

	@Test
	public void payWithMobileWithoutSimFallsBackToTheChannelList() throws Exception {
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM, payWithMobile cannot send an SMS and shows the normal channel list instead.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		PrineVia.payWithMobile(game, order("player-" + UUID.randomUUID(), "USD"));
		PrineViaMainActivity pay = started();
		DialogFragment list = shown(pay, "payment");
		// One extra round lets any queued work run before checking that the screen is still open.
		idle(() -> true);
		assertEquals(View.VISIBLE, list.getView().getVisibility());
		assertFalse(pay.isFinishing());
		// The order record never gained a serialNumber.
		assertFalse(PaymentServer.find("order", "cyOrderId", pay.prePlaceOrder.getPreOrderData().getCyOrderId()).has("serialNumber"));
	}

	/**
	 * Builds an order the SDK accepts for the given player; tests change the currency or amount to
	 * reach each failure.
	 */
	private static Order order(String player, String currency) {
		Order order = new Order();
		order.setOrderID(UUID.randomUUID().toString());
		order.setProductName("geniegem_99");
		order.setAmount(0.99);
		order.setCurrency(currency);
		order.setCountry("US");
		order.setAppSecret("secret");
		order.setCpOrderTime("2026-12-17 18:00:00");
		order.setCpUserId(player);
		return order;
	}

	/** The payment screen PrineVia asked for, started as the system would. */
	private PrineViaMainActivity started() {
		// Intents for other activities are skipped until the payment screen's. If none is queued,
		// intent becomes null and the loop throws a NullPointerException.
		Intent intent = shadowOf(game).getNextStartedActivity();
		while (!PrineViaMainActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(game).getNextStartedActivity();
		}
		// setup runs create through resume with the game's intent.
		return Robolectric.buildActivity(PrineViaMainActivity.class, intent).setup().get();
	}

	private DialogFragment shown(final PrineViaMainActivity pay, final String tag) throws Exception {
		// Dialog fragments are added only after server replies, so this waits instead of looking
		// once.
		idle(() -> pay.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Runs the SDK's tasks and the main looper (with its delayed polls) until done holds. */
	private void idle(Callable<Boolean> done) throws Exception {
		// 200 rounds of 500 ms give up to 100 s of looper time. Tasks run first in each round, so
		// the posts they make are idled in the same round.
		for (int i = 0; i < 200; i++) {
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (done.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** Hands the payment screen's result to the game and returns what the game tells Unity. */
	private String toGame(final PrineViaMainActivity pay) throws Exception {
		// A result exists only once the screen has called finish.
		idle(() -> pay.isFinishing());
		ShadowActivity shadow = shadowOf(pay);
		// Delivers the result to the game's onActivityResult, with the screen's own intent as the
		// request.
		shadowOf(game).receiveResult(pay.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		// The last line under Unity's tag is the game's most recent message.
		return logs.get(logs.size() - 1).msg;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
