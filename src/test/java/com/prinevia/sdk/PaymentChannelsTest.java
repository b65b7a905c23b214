package com.prinevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.channel.easy2pay.Easy2PayActivity;
import com.prinevia.paysdk.channel.fortumo.FortumoActivity;
import com.prinevia.server.PaymentServer;
import com.prinevia.ui.WebPagePaymentUI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The channels (job P5), chosen in the channel list of PrineVia.pay. */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest {

	private final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void setUp() {
		PaymentServerRule.start();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setSimCountryIso("th");
	}

	@Test
	public void inlineFlowRefusesEmptyInputThenPollsAndEndsPending() throws Exception {
		PrineViaMainActivity main = openChannelList("TH");
		choose(main, "10");
		View dialog = channelDialog(main).getView();
		View pay = dialog.findViewById(id(main, "com_prinevia_paysdk_pay_btn"));
		pay.performClick();
		run(0);
		assertEquals(main.getString(ResourceUtils.getStringId(main, "com_mobogenie_paysdk_channels_mycard_input_null")),
				toastText());
		assertFalse(main.isFinishing());

		((EditText) dialog.findViewById(id(main, "com_prinevia_paysdk_edit"))).setText("1234567890");
		((EditText) dialog.findViewById(id(main, "com_prinevia_paysdk_edit_with_paybtn"))).setText("secret");
		pay.performClick();
		runUntilFinished(main);
		assertUnpaidAtCaller(main, 13);
	}

	@Test
	public void smsGoesToTheChannelsShortCodeAndEndsUnpaidAfterItsRetries() throws Exception {
		PrineViaMainActivity main = openChannelList("TH");
		choose(main, "80");
		ShadowSmsManager.TextSmsParams sms = sentSms();
		assertEquals("9000", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("PV_SN"));
		sms.getSentIntent().send();
		runUntilFinished(main);
		assertUnpaidAtCaller(main, 13);
	}

	@Test
	public void webPageChannelOpensThePageOfItsTrace() throws Exception {
		PrineViaMainActivity main = openChannelList("TH");
		choose(main, "20");
		WebPagePaymentUI page = null;
		for (Object fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof WebPagePaymentUI) {
				page = (WebPagePaymentUI) fragment;
			}
		}
		assertNotNull(page);
		WebView web = (WebView) page.getView().findViewById(id(main, "webpage"));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(System.getProperty("prinevia.host")));
		assertTrue(url, url.contains("channelId=ch20"));
	}

	@Test
	public void fortumoAndEasy2PayReachTheirProviderAndComeBackUnpaid() throws Exception {
		String[][] cases = { { "17", FortumoActivity.class.getName(), "Fortumo" },
				{ "66", Easy2PayActivity.class.getName(), "Easy2Pay" } };
		for (String[] c : cases) {
			PrineViaMainActivity main = openChannelList("TH");
			choose(main, c[0]);
			Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(c[1], started.getComponent().getClassName());
			Activity provider = Robolectric.buildActivity(Class.forName(c[1]).asSubclass(Activity.class), started)
					.setup().get();
			assertTrue(provider.isFinishing());
			assertFalse(ShadowLog.getLogsForTag(c[2]).isEmpty());
			shadowOf(main).receiveResult(started, shadowOf(provider).getResultCode(),
					shadowOf(provider).getResultIntent());
			run(0);
			assertEquals(main.getString(ResourceUtils.getStringId(main, "com_mobogenie_paysdk_pay_error")), toastText());
			assertTrue(channelDialog(main).isAdded());
		}
	}

	@Test
	public void bluePayAndFortumoApiSendTheirSms() throws Exception {
		String[][] cases = { { "71", "bluePayAPI", BluePayPaymentFragment.class.getName() },
				{ "79", "fortumoAPI", FortumoPaymentFragment.class.getName() } };
		for (String[] c : cases) {
			PrineViaMainActivity main = openChannelList("TH");
			choose(main, c[0]);
			assertEquals(c[2], main.getSupportFragmentManager().findFragmentByTag(c[1]).getClass().getName());
			assertEquals("9000", sentSms().getDestinationAddress());
		}
	}

	@Test
	public void channelsOfCountriesTheSimIsNotFromAreLeftOut() throws Exception {
		List<String> shown = channelCodes(openChannelList("MY"));
		for (String code : new String[] { "17", "66", "71", "79", "80" }) {
			assertFalse(code, shown.contains(code));
		}
		assertTrue(shown.contains("10"));
		assertTrue(channelCodes(openChannelList("TH")).contains("17"));
	}

	private PrineViaMainActivity openChannelList(String country) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Order order = new Order();
		order.setOrderID("order-" + System.nanoTime());
		order.setAppSecret("secret");
		order.setCpOrderTime("2026-12-17 18:00:00");
		order.setProductName("100 gems");
		order.setAmount(0.99);
		order.setCurrency("USD");
		order.setCountry(country);
		PrineVia.pay(game, order);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		PrineViaMainActivity main = Robolectric.buildActivity(PrineViaMainActivity.class, intent).setup().get();
		run(0);
		assertNotNull(channelDialog(main));
		return main;
	}

	private static PayChannelDialog channelDialog(PrineViaMainActivity main) {
		return (PayChannelDialog) main.getSupportFragmentManager().findFragmentByTag("payment");
	}

	private List<String> channelCodes(PrineViaMainActivity main) {
		ViewGroup icons = (ViewGroup) channelDialog(main).getView().findViewById(id(main, "com_prinevia_paysdk_channels_1"));
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < icons.getChildCount(); i++) {
			codes.add(((PaymentChannel) icons.getChildAt(i).getTag()).getCode());
		}
		return codes;
	}

	private void choose(PrineViaMainActivity main, String code) {
		ViewGroup icons = (ViewGroup) channelDialog(main).getView().findViewById(id(main, "com_prinevia_paysdk_channels_1"));
		for (int i = 0; i < icons.getChildCount(); i++) {
			if (((PaymentChannel) icons.getChildAt(i).getTag()).getCode().equals(code)) {
				icons.getChildAt(i).performClick();
				run(0);
				return;
			}
		}
		throw new AssertionError("no channel " + code);
	}

	private ShadowSmsManager.TextSmsParams sentSms() throws InterruptedException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(20); // sent on a thread of its own
		}
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		sms.clearLastSentTextMessageParams();
		return params;
	}

	/** The caller (the game) got 201 PAYMENT_FAILED and the server the cancel report with the reason. */
	private static void assertUnpaidAtCaller(PrineViaMainActivity main, int reason) throws Exception {
		assertEquals(201, shadowOf(main).getResultCode());
		assertEquals(PaymentErrorCode.PAYMENT_FAILED, shadowOf(main).getResultIntent().getSerializableExtra("ec"));
		List<Object> orders = PaymentServer.records("order");
		JSONObject order = (JSONObject) orders.get(orders.size() - 1);
		assertEquals(0, order.getInt("status"));
		assertEquals(reason, order.getInt("reason"));
	}

	private static String toastText() {
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(ResourceUtils.getViewId(view.getContext(), "com_prinevia_paysdk_toast_content")))
				.getText().toString();
	}

	private static int id(Activity activity, String name) {
		return ResourceUtils.getViewId(activity, name);
	}

	/** Runs the queued tasks and the main looper, moving the clock on by the given seconds. */
	private void run(int seconds) {
		for (int i = 0; i < 5; i++) {
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (seconds > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		}
	}

	private void runUntilFinished(Activity activity) {
		for (int i = 0; i < 120 && !activity.isFinishing(); i++) {
			run(1);
		}
		run(0);
		assertTrue(activity.isFinishing());
	}
}
