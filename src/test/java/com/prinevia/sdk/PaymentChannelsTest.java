/*
 * Walks each kind of payment channel from the channel list: the prepaid card form, SMS to a short
 * code, the web page, provider screens and SMS-sending fragments. It also covers the SIM-country
 * filter and payWithMobile with a SIM. The SIM's country is set before each purchase through
 * openChannelList(simCountry). Channels left unpaid end by polling the order. runUntilFinished
 * moves the clock a second at a time until the screen finishes, and assertUnpaidAtCaller hands the
 * result to the game and checks the order record. sentSms collects SMS sent on another thread and
 * clears the record, so the next call sees only new messages.
 */
package com.prinevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.R;
import com.prinevia.paysdk.channel.easy2pay.Easy2PayActivity;
import com.prinevia.paysdk.channel.fortumo.FortumoActivity;
import com.prinevia.server.OrderRoutes;
import com.prinevia.server.PaymentServer;
import com.prinevia.ui.WebPagePaymentUI;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The channels, chosen in the channel list of PrineVia.pay. */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest extends ChannelListScreens {

	@Test
	public void prepaidCardRefusesEmptyInputThenReachesTheServerWithItsOrderAndPollsUntilUnpaid() throws Exception {
		PrineViaMainActivity main = openChannelList("us");
		// Channel 10 shows a card number and password form inside the list.
		choose(main, "10");
		View dialog = channelDialog(main).getView();
		View pay = dialog.findViewById(R.id.com_prinevia_paysdk_pay_btn);
		// With both fields empty, the screen shows a toast and stays open.
		pay.performClick();
		run(0);
		assertEquals(main.getString(R.string.com_mobogenie_paysdk_channels_mycard_input_null),
				toastText());
		assertFalse(main.isFinishing());

		((EditText) dialog.findViewById(R.id.com_prinevia_paysdk_edit)).setText("1234567890");
		((EditText) dialog.findViewById(R.id.com_prinevia_paysdk_edit_with_paybtn)).setText("secret");
		pay.performClick();
		// Nothing marks the order paid, so polling ends the screen unpaid.
		runUntilFinished(main);
		assertUnpaidAtCaller(main);
		List<Object> cards = PaymentServer.records("prepaid card");
		JSONObject card = (JSONObject) cards.get(cards.size() - 1);
		assertEquals("1234567890", card.getString("cardNumber"));
		assertEquals("secret", card.getString("password"));
		assertEquals(lastOrder().getString("cyOrderId"), card.getString("cyOrderId"));
		// The card request carries the order's cyOrderId and serialNumber as the server's order
		// record holds them.
		assertEquals(lastOrder().getString("serialNumber"), card.getString("serialNumber"));
	}

	@Test
	public void smsGoesToTheChannelsShortCodeAndEndsUnpaidAfterItsRetries() throws Exception {
		PrineViaMainActivity main = openChannelList("us");
		choose(main, "80");
		ShadowSmsManager.TextSmsParams sms = sentSms();
		assertEquals("9000", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("PV_SN"));
		// Firing the sent intent reports the SMS as sent, which starts the screen's polling.
		sms.getSentIntent().send();
		runUntilFinished(main);
		assertUnpaidAtCaller(main);
	}

	@Test
	public void smsSentBeforeTheScreenTurnsIsNotSentAgainAndTheTurnedScreenPolls() throws Exception {
		turnSmsScreenAfterTheSmsWasSent();
		runUntilFinished(screen.get());
		assertUnpaidAtCaller(screen.get());
	}

	@Test
	public void cancelOnTheSmsScreenDropsItsQueuedPollSoAPaymentAfterItShowsNoSuccess() throws Exception {
		PrineViaMainActivity main = turnSmsScreenAfterTheSmsWasSent();
		View sms = main.getSupportFragmentManager().findFragmentByTag("mopayAPI").getView();
		// Cancel then confirm shows the cancel notice. The order is marked paid only afterwards,
		// so a poll still queued would wrongly report success.
		run(4); // the next poll is a second away
		sms.findViewById(R.id.btn_cancel).performClick();
		sms.findViewById(R.id.btn_confirm).performClick();
		OrderRoutes.markPaid(lastOrder().getString("cyOrderId"));
		run(1);
		run(0);
		assertEquals(main.getString(R.string.com_prinevia_paysdk_string_dialog_cancel_notice),
				((TextView) sms.findViewById(R.id.notice_title)).getText().toString());
		// Past the poll interval, the screen is still open with the channel list.
		run(2);
		assertFalse(main.isFinishing());
		assertTrue(channelDialog(main).isAdded());
	}

	/** Channel 80: the SMS is sent and its first poll runs, then the screen turns; returns the new one. */
	private PrineViaMainActivity turnSmsScreenAfterTheSmsWasSent() throws Exception {
		choose(openChannelList("us"), "80");
		sentSms().getSentIntent().send();
		run(0);
		// Recreating the screen must not send the SMS again; sentSms returning null below shows
		// this.
		screen.recreate();
		run(0);
		assertNull(sentSms());
		return screen.get();
	}

	@Test
	public void webPageTurnedWhileItPollsLeavesTheOldScreenAloneAndBackPollsAgain() throws Exception {
		PrineViaMainActivity main = openChannelList("us");
		choose(main, "20");
		// Back on the web page starts polling; the screen is then recreated while a poll is
		// pending.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(0);
		screen.recreate();
		OrderRoutes.markPaid(lastOrder().getString("cyOrderId"));
		run(5);
		run(0);
		// Polls of the recreated screen must not finish the old instance, even though the order is
		// now paid.
		assertFalse(main.isFinishing());
		main = screen.get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runUntilFinished(main);
		// Back on the new screen polls again and finds the order paid, so the result is 200.
		assertEquals(200, shadowOf(main).getResultCode());
	}

	@Test
	public void webPageChannelOpensThePageOfItsTraceAndBackPollsTheOrder() throws Exception {
		PrineViaMainActivity main = openChannelList("us");
		choose(main, "20");
		WebPagePaymentUI page = null;
		for (Object fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof WebPagePaymentUI) {
				page = (WebPagePaymentUI) fragment;
			}
		}
		assertNotNull(page);
		WebView web = (WebView) page.getView().findViewById(R.id.webpage);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page comes from the host set in the system property prinevia.host.
		assertTrue(url, url.startsWith(System.getProperty("prinevia.host")));
		assertTrue(url, url.contains("cyOrderId=" + lastOrder().getString("cyOrderId")));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runUntilFinished(main);
		assertUnpaidAtCaller(main);
	}

	@Test
	public void fortumoAndEasy2PayReachTheirProviderAndComeBackUnpaid() throws Exception {
		String[][] cases = { { "17", FortumoActivity.class.getName(), "Fortumo" },
				{ "66", Easy2PayActivity.class.getName(), "Easy2Pay" } };
		for (String[] c : cases) {
			PrineViaMainActivity main = openChannelList("us");
			choose(main, c[0]);
			Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(c[1], started.getComponent().getClassName());
			// Each provider screen finishes at once and logs under its tag. Its result makes the
			// list show the pay-error toast and stay open.
			Activity provider = Robolectric.buildActivity(Class.forName(c[1]).asSubclass(Activity.class), started)
					.setup().get();
			assertTrue(provider.isFinishing());
			assertFalse(ShadowLog.getLogsForTag(c[2]).isEmpty());
			shadowOf(main).receiveResult(started, shadowOf(provider).getResultCode(),
					shadowOf(provider).getResultIntent());
			run(0);
			assertEquals(main.getString(R.string.com_mobogenie_paysdk_pay_error), toastText());
			assertTrue(channelDialog(main).isAdded());
		}
	}

	@Test
	public void bluePayAndFortumoApiSendTheirSms() throws Exception {
		String[][] cases = { { "71", "bluePayAPI", BluePayPaymentFragment.class.getName() },
				{ "79", "fortumoAPI", FortumoPaymentFragment.class.getName() } };
		for (String[] c : cases) {
			PrineViaMainActivity main = openChannelList("us");
			choose(main, c[0]);
			// Each channel adds its own fragment under its tag, and both send to the same short
			// code.
			assertEquals(c[2], main.getSupportFragmentManager().findFragmentByTag(c[1]).getClass().getName());
			assertEquals("9000", sentSms().getDestinationAddress());
		}
	}

	@Test
	public void payWithMobileOnAPhoneWithASimSendsTheSmsOfTheFirstCarrierChannel() throws Exception {
		// With a SIM operator set, payWithMobile goes straight to the first carrier channel's SMS.
		// It reuses the order of a list that was just opened.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
		PrineVia.payWithMobile(game, (Order) openChannelList("us").getIntent().getSerializableExtra("order"));
		Robolectric.buildActivity(PrineViaMainActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup();
		run(0);
		assertEquals("9000", sentSms().getDestinationAddress());
	}

	@Test
	public void channelsOfCountriesTheSimIsNotFromAreLeftOut() throws Exception {
		// A th SIM hides the carrier and SMS channels, while channel 10 stays. A us SIM, matching
		// the locale's country, brings channel 17 back.
		List<String> shown = channelCodes(openChannelList("th"));
		for (String code : new String[] { "17", "66", "71", "79", "80" }) {
			assertFalse(code, shown.contains(code));
		}
		assertTrue(shown.contains("10"));
		assertTrue(channelCodes(openChannelList("us")).contains("17"));
	}

	/** The game buys in its locale's country (US) on a phone whose SIM is of simCountry. */
	private PrineViaMainActivity openChannelList(String simCountry) {
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// Set before the purchase, so the channel list is built with this SIM.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setSimCountryIso(simCountry);
		return openChannelList();
	}

	private ShadowSmsManager.TextSmsParams sentSms() throws InterruptedException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Waits up to 100 × 20 ms, about 2 s.
		for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(20); // sent on a thread of its own
		}
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		// Cleared, so a later call returns null unless a new SMS was sent.
		sms.clearLastSentTextMessageParams();
		return params;
	}

	/** The game was told PAYMENT_FAILED, the order is unpaid and the server got the cancel report. */
	private void assertUnpaidAtCaller(PrineViaMainActivity main) throws Exception {
		// Delivers the screen's result to the game, as toGame does in the pay tests.
		shadowOf(game).receiveResult(main.getIntent(), shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
		List<ShadowLog.LogItem> toUnity = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		assertEquals("QQShopBuyStoneView.PrineViaPurchaseErrorCallback: PAYMENT_FAILED", toUnity.get(toUnity.size() - 1).msg);
		assertEquals(0, lastOrder().getInt("status"));
		// Status 0 keeps the order unpaid, and reason 13 is what the record holds after the cancel
		// report.
		assertEquals(13, lastOrder().getInt("reason"));
	}

	private static String toastText() {
		View view = ShadowToast.getLatestToast().getView();
		// SDK toasts use a custom view, so the text is read from its content TextView.
		return ((TextView) view.findViewById(R.id.com_prinevia_paysdk_toast_content)).getText().toString();
	}

	private void runUntilFinished(Activity activity) {
		// Up to 120 one-second steps of looper time; the assert fails if the screen still hasn't
		// finished.
		for (int i = 0; i < 120 && !activity.isFinishing(); i++) {
			run(1);
		}
		run(0);
		assertTrue(activity.isFinishing());
	}
}
