package com.prinevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevia.paysdk.R;
import com.prinevia.paysdk.usercenter.ui.UserCenterActivity;
import com.prinevia.server.PaymentServer;
import com.prinevia.server.UserRoutes;
import com.prinevia.server.Wallets;

import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private UserCenterActivity userCenter;
	// a new player for each test, so each sees only its own orders on the server
	private final String userId = "e-player-" + System.nanoTime();

	/** Pays as the pay flow does up to the pre-order, stores its user, then opens the user center. */
	@Before
	public void openUserCenter() throws Exception {
		// The user center's tasks run at once, so idling the main looper delivers their results.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		PreOrder2 account = preOrder("order-e1").getAccount();
		PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setUserName(account.getUserName());
		PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setUserId(account.getUserId());
		Wallets.fund(userId, 500);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		UserCenterActivity.launch(game, "cy", "0", "USD", 0, "TH", "", false, null);
		userCenter = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		idle();
	}

	private PreOrder preOrder(String orderId) throws Exception {
		PrePlaceOrderRequest request = new PrePlaceOrderRequest();
		request.setAppId("app");
		request.setOrderId(orderId);
		request.setCpUserId(userId);
		request.setProductName("Gems");
		request.setAmount(0.99);
		request.setCurrency("USD");
		request.setSign(request.generateSign("secret"));
		return new PrePlaceOrderTask(RuntimeEnvironment.getApplication()).execute(request).get(10, TimeUnit.SECONDS);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		userCenter.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) userCenter.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) userCenter.findViewById(id)).setText(text);
	}

	private void pickDate(int field, Calendar date) {
		click(field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.dpPicker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.sure).performClick();
	}

	@Test
	public void showsTheBalanceAndSearchesARangeForTheOrdersAndTheirDetail() throws Exception {
		assertEquals("500", text(R.id.amount_tv));
		assertEquals(userId, text(R.id.user_name));
		String second = preOrder("order-e2").getPreOrder2().getCyOrderId();

		click(R.id.transaction_iv);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		pickDate(R.id.start_edt, tomorrow);
		click(R.id.search_btn);
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.com_prinevia_paysdk_toast_content);
		assertEquals(userCenter.getString(R.string.com_prinevia_paysdk_string_transactionserachfragment_choose_correct_time),
				toast.getText().toString());
		ListView list = (ListView) userCenter.findViewById(R.id.data_list);
		assertNull(list.getAdapter());

		pickDate(R.id.start_edt, Calendar.getInstance());
		click(R.id.search_btn);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals(second, text(R.id.orderid_tv));
		assertEquals("Gems", text(R.id.goodsname_tv));
		assertEquals("Unpaid", text(R.id.paymentstate_tv));
	}

	private JSONObject serverUser() {
		for (Object user : PaymentServer.records("user")) {
			if (((JSONObject) user).optString("userId").equals(userId)) {
				return (JSONObject) user;
			}
		}
		return null;
	}

	private String updatePassword(String password, String again) {
		type(R.id.new_password, password);
		type(R.id.reenter_password, again);
		click(R.id.update_btn);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bindsAnEmailAndUpdatesThePasswordOnlyWhenTheyAreValid() throws Exception {
		PreferenceHelper.getInstance(userCenter).setTempUser(false);
		UserRoutes.setPassword(userId, "old123");
		click(R.id.manage_amount_iv);

		// the bind row is hidden: find password opens bind email while no email is bound
		click(R.id.find_pwd);
		type(R.id.email_edt, "not-an-email");
		click(R.id.bind_btn);
		assertEquals(userCenter.getString(R.string.com_prinevia_paysdk_string_email_not_match), ShadowToast.getTextOfLatestToast());
		type(R.id.email_edt, "player@example.com");
		click(R.id.bind_btn);
		assertEquals("player@example.com", serverUser().getString("email"));
		click(R.id.find_pwd);
		assertEquals("player@example.com", text(R.id.email_tv));

		click(R.id.back_linear);
		click(R.id.reset_pwd);
		type(R.id.old_password, "old123");
		assertEquals(userCenter.getString(R.string.com_prinevia_paysdk_string_password_not_match), updatePassword("abc", "abc"));
		assertEquals(userCenter.getString(R.string.com_prinevia_paysdk_string_twopassword_not_match), updatePassword("abc123", "abc124"));
		updatePassword("abc123", "abc123");
		assertEquals("abc123", serverUser().getString("password"));
	}
}
