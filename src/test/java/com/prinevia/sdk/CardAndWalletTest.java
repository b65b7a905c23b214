/*
 * Exercises the channel list's card, wallet, top-up, login and questionnaire paths, and the game's
 * purchase verification. The game and helpers come from ChannelListScreens. Each test opens the
 * channel list and clicks through views and sub-screens. It hands each sub-screen's result back to
 * the payment screen with receiveResult, then checks PaymentServer's order, card and user records.
 * Every card these tests send is declined, so card paths end with the order unpaid and the channel
 * list still open. Wallet funds and questionnaireEnabled are changed inside try/finally so they
 * are put back for other tests.
 */
package com.prinevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.garsario.dragonpuzzlequest.prinevia.Pricing;
import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.R;
import com.prinevia.paysdk.channel.creditcard.CreditCardFragmentActivity;
import com.prinevia.paysdk.topup.TopUpFragmentActivity;
import com.prinevia.paysdk.usercenter.ui.UserCenterActivity;
import com.prinevia.server.OrderRoutes;
import com.prinevia.server.PaymentServer;
import com.prinevia.server.Wallets;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The card channel 65, verifyOrder, and the wallet, top-up and questionnaire
 * around the channel list.
 */
@RunWith(RobolectricTestRunner.class)
public class CardAndWalletTest extends ChannelListScreens {

	/**
	 * The list is shared with other tests, so each test compares its size with a count taken
	 * before the click.
	 */
	private final List<Object> sent = PaymentServer.records("card payment");

	@Test
	public void cardScreenShakesOnMissingInputSendsTheCardAndReturnsItsCodeToTheChannelList() throws Exception {
		PrineViaMainActivity main = openChannelList();
		choose(main, "65");
		// Channel 65 starts the separate card screen for a result instead of paying inside the
		// list.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CreditCardFragmentActivity.class.getName(), intent.getComponent().getClassName());
		CreditCardFragmentActivity screen = Robolectric.buildActivity(CreditCardFragmentActivity.class, intent).setup().get();
		EditText number = (EditText) screen.findViewById(R.id.com_prinevia_paysdk_cc);
		EditText cvv = (EditText) screen.findViewById(R.id.com_prinevia_paysdk_cvv);
		View buy = screen.findViewById(R.id.com_prinevia_paysdk_buy);
		int before = sent.size();
		// With both fields empty, the number field shakes.
		buy.performClick();
		assertNotNull(number.getAnimation());
		number.setText("4111111111111111");
		// With a number but no CVV, the CVV field shakes instead.
		buy.performClick();
		assertNotNull(cvv.getAnimation());
		run(0);
		// Neither incomplete click reached the server.
		assertEquals(before, sent.size());

		cvv.setText("123");
		buy.performClick();
		run(0);
		assertCardSentAndDeclined(before);
		// Back after the decline finishes with 201 and USER_CANCELED. Given that result, the
		// payment screen keeps its channel list.
		screen.onBackPressed();
		assertEquals(201, shadowOf(screen).getResultCode());
		assertEquals(PaymentErrorCode.USER_CANCELED, shadowOf(screen).getResultIntent().getSerializableExtra("ec"));
		shadowOf(main).receiveResult(intent, 201, shadowOf(screen).getResultIntent());
		run(0);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("payment").isAdded());
	}

	@Test
	public void cardFormOfTheChannelListIsEncryptedAndSentInline() throws Exception {
		PrineViaMainActivity main = openChannelList();
		int before = payWithInlineCard(main);
		assertTrue(main.getSupportFragmentManager().getFragments().toString().contains(CardPaymentFragment.class.getSimpleName()));
		assertCardSentAndDeclined(before);
		// The server recorded the plain number, so what the inline form encrypted decrypted back
		// to what was typed.
		assertEquals("5555444433331111", ((JSONObject) sent.get(before)).getString("card"));
	}

	@Test
	public void bothCardFormsOfferExpiryYearsFromThisYearOn() {
		PrineViaMainActivity main = openChannelList();
		Spinner inline = (Spinner) channelList(main).findViewById(R.id.com_prinevia_prinevia_paysdk_spinner_year);
		choose(main, "65");
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		CreditCardFragmentActivity screen = Robolectric.buildActivity(CreditCardFragmentActivity.class, intent).setup().get();
		// Each spinner must list 14 years, from this year y at position 0 to y + 13 at position
		// 13.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (Spinner years : new Spinner[] { inline, (Spinner) screen.findViewById(R.id.com_prinevia_prinevia_paysdk_spinner_year) }) {
			assertEquals(14, years.getCount());
			assertEquals(String.valueOf(year), years.getItemAtPosition(0));
			assertEquals(String.valueOf(year + 13), years.getItemAtPosition(13));
		}
	}

	@Test
	public void cardFormPaysWhatTheWalletLeavesOfACombinedPayment() throws Exception {
		// The first open only yields the user id the SDK stored; the second open sees the funded
		// wallet.
		String userId = PreferenceHelper.getInstance(openChannelList()).getUserId();
		Wallets.fund(userId, 50);
		try {
			PrineViaMainActivity main = openChannelList();
			// Tapping the wallet with 50 genies against the 0.99 price selects a combined payment,
			// which leaves the card to pay the rest.
			channelList(main).findViewById(R.id.com_prinevia_paysdk_banlance_root).performClick();
			run(0);
			assertCardSentAndDeclined(payWithInlineCard(main));
		} finally {
			Wallets.fund(userId, -50); // the declined card leaves the wallet as it was
		}
	}

	/** Types a card into the channel list's form and pays; returns how many cards were sent before. */
	private int payWithInlineCard(PrineViaMainActivity main) {
		View list = channelList(main);
		((EditText) list.findViewById(R.id.com_prinevia_paysdk_cc)).setText("5555444433331111");
		((EditText) list.findViewById(R.id.com_prinevia_paysdk_cvv)).setText("321");
		// Counted before the click, so the caller can check that exactly one card was sent.
		int before = sent.size();
		list.findViewById(R.id.com_prinevia_paysdk_buy).performClick();
		run(0);
		return before;
	}

	/** The server decrypted the card; its processor declined it and the order stays unpaid. */
	private void assertCardSentAndDeclined(int before) throws Exception {
		assertEquals(before + 1, sent.size());
		// The toast and status 0 show that the decline left the order unpaid.
		assertEquals("The card was not charged.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lastOrder().getInt("status"));
	}

	@Test
	public void verifyOrderReportsUnpaidAsAnErrorAndPaidAsTheResult() throws Exception {
		openChannelList();
		// The latest order record is the one openChannelList just pre-placed.
		String cyOrderId = lastOrder().getString("cyOrderId");

		// Verifying the still-unpaid order comes back to the game as PAYMENT_FAILED.
		game.verifyPrineViaPurchase(Pricing.productNames[0], cyOrderId);
		assertEquals("QQShopBuyStoneView.PrineViaPurchaseErrorCallback: " + PaymentErrorCode.PAYMENT_FAILED, verify());
		// Once the server marks the order paid, the same call reports the product and cyOrderId
		// through the data callback.
		OrderRoutes.markPaid(cyOrderId);
		game.verifyPrineViaPurchase(Pricing.productNames[0], cyOrderId);
		assertEquals("QQShopBuyStoneView.PrineViaPurchaseDataCallback: " + Pricing.productNames[0] + "[SPLIT]" + cyOrderId,
				verify());
	}

	@Test
	public void walletShortOfThePriceOffersLoginAndTopUpThatComesBackToTheChannelList() throws Exception {
		PrineViaMainActivity main = openChannelList();
		channelList(main).findViewById(R.id.com_prinevia_paysdk_banlance_root).performClick();
		run(0);
		Dialog insufficient = ShadowDialog.getLatestDialog();
		// With an empty wallet, the insufficient dialog's login button starts the user center with
		// action_login 1.
		insufficient.findViewById(R.id.com_mobogenie_mimo_btn_login).performClick();
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(1, login.getIntExtra("action_login", 0));
		UserCenterActivity userCenter = Robolectric.buildActivity(UserCenterActivity.class, login).setup().get();
		run(0);
		assertTrue(userCenter.getSupportFragmentManager().getFragments().get(0) instanceof PrineviaServiceFragment);
		// Back on the user center, which is showing its service fragment, finishes it.
		userCenter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(userCenter.isFinishing());

		// A cancelled login returns to the list, where the wallet can be tapped again to reach the
		// top-up button.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		run(0);
		channelList(main).findViewById(R.id.com_prinevia_paysdk_banlance_root).performClick();
		run(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.com_mobogenie_mimo_btn_topup).performClick();
		Intent topUp = shadowOf(main).getNextStartedActivityForResult().intent;
		// Top-up is started with action_code 3.
		assertEquals(3, topUp.getIntExtra("action_code", 0));
		TopUpFragmentActivity topUpScreen = Robolectric.buildActivity(TopUpFragmentActivity.class, topUp).setup().get();
		run(0);
		// Dismissing the top-up screen's list finishes it with 201. Handed back, that result makes
		// the main screen show its payment dialog again.
		channelList(topUpScreen).findViewById(R.id.com_prinevia_paysdk_dialog_dismiss).performClick();
		run(0);
		assertTrue(topUpScreen.isFinishing());
		assertEquals(201, shadowOf(topUpScreen).getResultCode());
		shadowOf(main).receiveResult(topUp, 201, shadowOf(topUpScreen).getResultIntent());
		run(0);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("payment").isVisible());
	}

	@Test
	public void walletCombinedWithAChannelLeavesTheRestToPayAndGivesItsShareWhenTheOrderIsPaid() throws Exception {
		PrineViaMainActivity main = openChannelList();
		String userId = PreferenceHelper.getInstance(main).getUserId();
		// The first open only yields the user id; the list opened next sees 50 genies.
		Wallets.fund(userId, 50);
		main = openChannelList();
		channelList(main).findViewById(R.id.com_prinevia_paysdk_banlance_root).performClick();
		run(0);
		ViewGroup icons = (ViewGroup) channelList(main).findViewById(R.id.com_prinevia_paysdk_channels_1);
		// Each channel icon's amount is what the wallet leaves: 0.99 − 0.50 = 0.49.
		assertEquals(0.49, ((PaymentChannel) icons.getChildAt(0).getTag()).getAmount(), 0.001);
		choose(main, "10");
		// Paying the order through channel 10 takes the wallet's 50 genies, leaving 0.
		OrderRoutes.markPaid(lastOrder().getString("cyOrderId"));
		assertEquals(0, PaymentServer.find("user", "userId", userId).getLong("genies"));
	}

	@Test
	public void questionnaireShowsWhenTheBalanceQueryAsksForIt() throws Exception {
		// Makes the server's balance query ask for the questionnaire; reset in finally.
		OrderRoutes.questionnaireEnabled = true;
		try {
			PrineViaMainActivity main = openChannelList();
			// Dismissing the list shows the questionnaire page for this order instead of
			// finishing.
			channelList(main).findViewById(R.id.com_prinevia_paysdk_dialog_dismiss).performClick();
			run(0);
			ViewGroup page = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("Questionnaire").getView();
			assertEquals(PaymentServer.address + "/questionnaire.htm?cyOrderId=" + lastOrder().getString("cyOrderId"),
					shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
			// Back on the questionnaire finishes the screen with USER_CANCELED.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			run(0);
			assertTrue(main.isFinishing());
			assertEquals(PaymentErrorCode.USER_CANCELED, shadowOf(main).getResultIntent().getSerializableExtra("ec"));
		} finally {
			OrderRoutes.questionnaireEnabled = false;
		}
	}

	/** Runs the verify screen the game started and hands its result back; returns what Unity got. */
	private String verify() {
		// verifyPrineViaPurchase starts the payment screen for a result, and that screen finishes
		// on its own once the order is checked.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		PrineViaMainActivity main = Robolectric.buildActivity(PrineViaMainActivity.class, intent).setup().get();
		run(0);
		assertTrue(main.isFinishing());
		shadowOf(game).receiveResult(intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
		return logs.get(logs.size() - 1).msg;
	}

	private static View channelList(PrineViaMainActivity main) {
		return channelDialog(main).getView();
	}
}
