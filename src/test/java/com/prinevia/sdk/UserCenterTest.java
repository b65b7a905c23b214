/*
 * Drives the SDK's user center under Robolectric, starting from the game's channel list. Each test
 * opens the list, clicks into the user center, builds the started activity from its recorded
 * intent, then clicks through its screens. The helpers share the current activity and its
 * controller, so openUserCenter, or the explicit build in the log-in test, must run before click,
 * text or type. Each test sets its own ANDROID_ID first. Server records (wallet genies, accounts,
 * orders) are set up and checked through PaymentServer and Wallets.
 */
package com.prinevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.R;
import com.prinevia.paysdk.usercenter.ui.UserCenterActivity;
import com.prinevia.server.PaymentServer;
import com.prinevia.server.Wallets;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user center and the log-in of the wallet's insufficient balance. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends ChannelListScreens {

	/**
	 * The activity every helper reads and clicks; reassigned whenever the user center is opened
	 * again or recreated.
	 */
	private UserCenterActivity userCenter;
	/**
	 * Kept so a test can recreate the same activity, which rebuilds it from its saved state as a
	 * device turn would.
	 */
	private ActivityController<UserCenterActivity> controller;
	// a device of its own for each test, so its user, orders and account are its own on the server
	private final String deviceId = "d" + System.nanoTime();

	/**
	 * Runs before each test, so the channel list and server calls see this test's device id.
	 */
	@Before
	public void ownDevice() {
		onDevice(deviceId);
	}

	/**
	 * Writes the id as ANDROID_ID in the game's secure settings; the log-in test calls it mid-test
	 * to act as a second device.
	 */
	private void onDevice(String id) {
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	/** The header of the game's channel list opens the user center. */
	private void openUserCenter(PrineViaMainActivity main) {
		// getNextStartedActivityForResult removes the recorded start from the queue, so each open
		// needs a fresh click on the header.
		channelDialog(main).getView().findViewById(R.id.com_prinevia_paysdk_user_center_layout).performClick();
		// setup takes the activity through create, start and resume, so its views exist for the
		// helpers.
		controller = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(main).getNextStartedActivityForResult().intent)
				.setup();
		userCenter = controller.get();
		run(0);
	}

	private void click(int id) {
		userCenter.findViewById(id).performClick();
		run(0);
	}

	private String text(int id) {
		return ((TextView) userCenter.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no click and no run, so nothing is submitted until a button is
	 * clicked.
	 */
	private void type(int id, String text) {
		((TextView) userCenter.findViewById(id)).setText(text);
	}

	/**
	 * Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the month passes through
	 * unchanged.
	 */
	private void pickDate(int field, Calendar date) {
		click(field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.dpPicker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));
		// Confirms the picked date into the field; without this the field keeps its old value.
		dialog.findViewById(R.id.sure).performClick();
	}

	/** The text of the latest toast the SDK showed in its own toast view. */
	private static String toastText() {
		// The SDK's toast carries its text in its own view, so the text is read from that view
		// rather than through getTextOfLatestToast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.com_prinevia_paysdk_toast_content)).getText()
				.toString();
	}

	@Test
	public void showsTheBalanceAndTheQuestionsAndSearchesARangeForTheOrdersAndTheirDetail() throws Exception {
		// The list is opened twice; the search below expects two orders, and only the later
		// activity is kept.
		openChannelList();
		PrineViaMainActivity main = openChannelList();
		String user = PreferenceHelper.getInstance(game).getUserId();
		Wallets.fund(user, 500);
		openUserCenter(main);
		// The device is new, so its user starts at zero and the funded 500 is the whole balance.
		assertEquals("500", text(R.id.amount_tv));
		assertEquals(user, text(R.id.user_name));
		// The later order's id, which the detail screen of the second row must show.
		String second = lastOrder().getString("cyOrderId");

		click(R.id.question_iv);
		TextView question = (TextView) userCenter.findViewById(R.id.question_tv);
		assertEquals(userCenter.getString(R.string.com_mobogenie_paysdk_pay_safe), question.getText().toString());
		// The question's row sits two levels below a container that holds three entries.
		assertEquals(3, ((ViewGroup) question.getParent().getParent()).getChildCount());
		click(R.id.back_linear);

		click(R.id.transaction_iv);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// A start date of tomorrow is in the future, so the search is refused with a toast and no
		// adapter is ever set.
		pickDate(R.id.start_edt, tomorrow);
		click(R.id.search_btn);
		assertEquals(userCenter.getString(R.string.com_prinevia_paysdk_string_transactionserachfragment_choose_correct_time),
				toastText());
		ListView list = (ListView) userCenter.findViewById(R.id.data_list);
		assertNull(list.getAdapter());

		pickDate(R.id.start_edt, Calendar.getInstance());
		click(R.id.search_btn);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second row, the order saved in second.
		list.performItemClick(null, 1, 1);
		run(0);
		assertEquals(second, text(R.id.orderid_tv));
		assertEquals("geniegem_99", text(R.id.goodsname_tv));
		assertEquals("Unpaid", text(R.id.paymentstate_tv));
	}

	@Test
	public void afterATurnBackClosesTheOpenScreenThenTheUserCenterAndTheBalanceLoadingGoesWithTheOldScreen() throws Exception {
		openUserCenter(openChannelList());
		click(R.id.question_iv);
		// the device turns: the user center is made again from its saved state
		userCenter = controller.recreate().get();
		run(0);
		assertNotNull(userCenter.findViewById(R.id.question_tv));
		// The first back closes only the question screen; the second back finishes the activity.
		click(R.id.back_linear);
		assertNull(userCenter.findViewById(R.id.question_tv));
		assertFalse(userCenter.isFinishing());
		click(R.id.back_linear);
		assertTrue(userCenter.isFinishing());

		// back from the top-up the balance is fetched again, and the device turns meanwhile
		openUserCenter(openChannelList());
		click(R.id.charge_iv);
		// Feeding back a cancelled top-up result is enough to start fetching the balance again,
		// which shows the loading dialog.
		shadowOf(userCenter).receiveResult(shadowOf(userCenter).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		userCenter = controller.recreate().get();
		// The dialog belongs to the old activity and closes with it instead of leaking into the
		// new one.
		assertFalse(loading.isShowing());
	}

	/** Fills the manage icon's account form and registers; returns the latest toast's text. */
	private String register(String name, String email, String password, String again) {
		type(R.id.username_edt, name);
		type(R.id.email_edt, email);
		type(R.id.password_edt, password);
		type(R.id.reenter_password, again);
		click(R.id.submit_btn);
		return ShadowToast.getTextOfLatestToast();
	}

	private String updatePassword(String password, String again) {
		type(R.id.new_password, password);
		type(R.id.reenter_password, again);
		click(R.id.update_btn);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registersFromTheManageIconWhichThenLeadsToTheSecurityCenterToBindAnEmailAndUpdateThePassword() throws Exception {
		String name = "player-" + deviceId;
		openUserCenter(openChannelList());
		click(R.id.manage_amount_iv);
		// Mismatched passwords are refused before any account is made.
		assertEquals(userCenter.getString(R.string.com_prinevia_paysdk_string_twopassword_not_match),
				register(name, "", "old123", "old124"));
		register(name, "", "old123", "old123");
		// the next purchase is the account's, no longer a temporary user's
		openUserCenter(openChannelList());
		assertEquals(name, text(R.id.user_name));
		click(R.id.manage_amount_iv);

		// the bind row is hidden: find password opens bind email while no email is bound
		click(R.id.find_pwd);
		type(R.id.email_edt, "not-an-email");
		click(R.id.bind_btn);
		assertEquals(userCenter.getString(R.string.com_prinevia_paysdk_string_email_not_match), ShadowToast.getTextOfLatestToast());
		type(R.id.email_edt, "player@example.com");
		click(R.id.bind_btn);
		// The returned object is the live server record, so the password check at the end sees the
		// update made through the screens.
		JSONObject account = PaymentServer.find("user", "userId", name);
		assertEquals("player@example.com", account.getString("email"));
		click(R.id.find_pwd);
		assertEquals("player@example.com", text(R.id.email_tv));

		click(R.id.back_linear);
		click(R.id.reset_pwd);
		type(R.id.old_password, "old123");
		// A correct old password but a new password of "abc" is refused with the password rule
		// message.
		assertEquals(userCenter.getString(R.string.com_prinevia_paysdk_string_password_not_match), updatePassword("abc", "abc"));
		assertEquals(userCenter.getString(R.string.com_prinevia_paysdk_string_twopassword_not_match), updatePassword("abc123", "abc124"));
		updatePassword("abc123", "abc123");
		assertEquals("abc123", account.getString("password"));
	}

	@Test
	public void logsInFromTheInsufficientBalanceDialogOnlyWithTheRightPasswordAndTheListShowsTheAccountsBalance() throws Exception {
		// an account registered on another device, and funded
		String name = "player-" + deviceId;
		// The account is registered from another device, so this device holds no session for it.
		onDevice("other-" + deviceId);
		openUserCenter(openChannelList());
		click(R.id.manage_amount_iv);
		register(name, "player@example.com", "abc123", "abc123");
		Wallets.fund(name, 500);

		onDevice(deviceId);
		PrineViaMainActivity main = openChannelList();
		// The balance row opens the insufficient balance dialog, whose log-in button starts the
		// user center for a result.
		channelDialog(main).getView().findViewById(R.id.com_prinevia_paysdk_banlance_root).performClick();
		run(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.com_mobogenie_mimo_btn_login).performClick();
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		userCenter = Robolectric.buildActivity(UserCenterActivity.class, login).setup().get();
		run(0);
		type(R.id.username_edt, name);
		type(R.id.password_edt, "abc124");
		click(R.id.login_btn);
		assertEquals("Wrong user name or password.", toastText());
		// A wrong password leaves the log-in screen open.
		assertFalse(userCenter.isFinishing());

		type(R.id.password_edt, "abc123");
		click(R.id.login_btn);
		assertTrue(userCenter.isFinishing());
		// Even a cancelled result makes the channel list reload, and it now shows the account's
		// balance.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		run(0);
		TextView balance = (TextView) channelDialog(main).getView().findViewById(R.id.com_prinevia_paysdk_banlenth);
		assertTrue(balance.getText().toString(), balance.getText().toString().startsWith("500 genies"));

		// and the account's wallet pays
		channelDialog(main).getView().findViewById(R.id.com_prinevia_paysdk_banlance_root).performClick();
		run(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.com_mobogenie_mimo_btn_ok).performClick();
		run(0);
		// The payment takes 99 genies from the account: 500 − 99 = 401.
		assertEquals(401, PaymentServer.find("user", "userId", name).getLong("genies"));
	}
}
