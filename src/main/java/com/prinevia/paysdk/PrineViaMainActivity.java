/*
 * Runs one payment session inside an activity: it reads an Order from the launching intent, picks
 * a price for the device country, validates the order, and sends a signed pre-place-order request
 * whose reply is kept in prePlaceOrder and preOrderData. That reply leads either to a
 * wallet-balance confirmation dialog or to the PayChannelDialog channel picker. A chosen channel
 * goes through startChannelPayment, which either runs makeTrace and dispatches on the numeric
 * channel code to a fragment, dialog or child activity, or opens a web payment page. Child
 * activities report back through onActivityResult and fragments through onPaymentError. Every exit
 * ends in finishWithErrorCode, finishWithFailedPayment or finishWithSuccess, which set the
 * activity result and, when a server order id is known, send a cancel request before calling
 * finish. The order, channel and pre-order fields are saved in onSaveInstanceState and restored in
 * onCreate.
 */
package com.prinevia.paysdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevia.bean.Price;
import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.channel.creditcard.CreditCardFragmentActivity;
import com.prinevia.paysdk.channel.easy2pay.Easy2PayActivity;
import com.prinevia.paysdk.channel.fortumo.FortumoActivity;
import com.prinevia.paysdk.questionnaire.QuestionnaireWebFragment;
import com.prinevia.paysdk.utils.Utils;
import com.prinevia.sdk.AnalyticsManager;
import com.prinevia.sdk.BalanceQueryRequest;
import com.prinevia.sdk.BalanceQueryResult;
import com.prinevia.sdk.BalanceQueryTask;
import com.prinevia.sdk.BluePayPaymentFragment;
import com.prinevia.sdk.CancelOrderRequest;
import com.prinevia.sdk.CardPaymentFragment;
import com.prinevia.sdk.ChannelGroup;
import com.prinevia.sdk.ChannelPayRequest;
import com.prinevia.sdk.ErrorReason;
import com.prinevia.sdk.ErrorResult;
import com.prinevia.sdk.FortumoPaymentFragment;
import com.prinevia.sdk.LoadingDialog;
import com.prinevia.sdk.LogEvent;
import com.prinevia.sdk.MakeTraceTask;
import com.prinevia.sdk.NetworkFileUtils;
import com.prinevia.sdk.OperationLogger;
import com.prinevia.sdk.ParamKey;
import com.prinevia.sdk.PayChannelDialog;
import com.prinevia.sdk.PaymentChannel;
import com.prinevia.sdk.PaymentDialogFragment;
import com.prinevia.sdk.PaymentFragment;
import com.prinevia.sdk.PaymentRequest;
import com.prinevia.sdk.PreOrder;
import com.prinevia.sdk.PreOrderData;
import com.prinevia.sdk.PrePlaceOrderRequest;
import com.prinevia.sdk.PrePlaceOrderTask;
import com.prinevia.sdk.PreferenceHelper;
import com.prinevia.sdk.ReportTask;
import com.prinevia.sdk.ResourceUtils;
import com.prinevia.sdk.SendParamsRequest;
import com.prinevia.sdk.SendParamsTask;
import com.prinevia.sdk.SmsVerifyFragment;
import com.prinevia.sdk.ToastUtils;
import com.prinevia.sdk.TraceInfo;
import com.prinevia.sdk.VerifyPaymentFragment;
import com.prinevia.sdk.WalletPaymentFragment;
import com.prinevia.ui.WebPagePaymentUI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentErrorListener so that payment fragments can report failures back through
 * onPaymentError, which decides whether to reopen the channel picker or end the session.
 */
public class PrineViaMainActivity extends FragmentActivity implements PaymentDialogFragment.PaymentErrorListener {

	private static final String TAG = PrineViaMainActivity.class.getName();
	/**
	 * Channel picker dialog, created by createPaymentFragment and reshown by showPaymentFragment;
	 * it is null after the activity is recreated, so updatePaymentFragment looks it up again under
	 * the "payment" tag.
	 */
	private PayChannelDialog paymentFragment;

	/**
	 * These four fields carry the session across steps and are the only state written to the
	 * saved-instance bundle.
	 */
	protected Order order;
	protected PaymentChannel currentChannel;
	protected PreOrderData preOrderData;
	protected PreOrder prePlaceOrder;
	private LoadingDialog loadingDialog;
	/**
	 * Once true, shouldReturnDirectly returns true, so the next finish call sets the result and
	 * closes at once instead of going through the balance query or questionnaire again.
	 */
	private boolean userCanceled = false;
	/**
	 * Set between onPause and onResume; while it is set, onPaymentError ends the session instead
	 * of showing the picker again.
	 */
	private boolean paused = false;
	/**
	 * Taken from the intent in onCreate and passed to every fragment bundle; a MOBILE value can be
	 * lowered to PAY when no SIM is present or the order country is "ID".
	 */
	private int actionCode;
	/**
	 * Static, so the latest onCreate of any instance overwrites both sizes.
	 */
	public static int screenHeight;
	public static int screenWidth;

	/**
	 * Only logs; the new intent is not stored, so getIntent() keeps returning the one that first
	 * started the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v(TAG, "onNewIntent:" + intent);
	}

    /**
     * Sets up the layout, screen size and orientation, then picks a flow by action code: the
     * pay-type codes run the order flow, VERIFY_ORDER shows the verification fragment, and any
     * other code leaves the activity with only its layout.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate savedInstanceState == null?" + (savedInstanceState == null));
		// Resource ids are looked up by name at runtime through ResourceUtils, here and throughout
		// this class.
		setContentView(ResourceUtils.getLayoutId(this, "com_prinevia_paysdk_layout_cypaymain"));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		userCanceled = false;
		// Any value other than the portrait constant, including a landscape or undefined
		// orientation from the caller, locks the screen to landscape.
		final int orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
		setRequestedOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		actionCode = getIntent().getIntExtra("action_code", PrineVia.ACTION_CODE_PAY);
		if (actionCode == PrineVia.ACTION_CODE_PAY || actionCode == PrineVia.ACTION_CODE_MOBILE || actionCode == PrineVia.ACTION_CODE_DIRECT_PAY) {
			// After recreation the saved pre-order is reused, so the server request is not sent a
			// second time.
			if (savedInstanceState != null) {
				restoreFromBundle(savedInstanceState);
			} else {
				order = (Order) getIntent().getSerializableExtra("order");
				// Runs before validation and before the MOBILE check, so the country and amount
				// tested below are already the ones taken from the price list.
				applyPriceList(order);
				if (actionCode == PrineVia.ACTION_CODE_MOBILE && (!Utils.isSimCardAvailable(this) || order.getCountry().equals("ID"))) {
					actionCode = PrineVia.ACTION_CODE_PAY;
				}
				// Starts a fresh log session; the operate id is a random UUID with its dashes
				// removed, giving 32 hex characters.
				OperationLogger.getInstance().clearRecords();
				OperationLogger.getInstance().operateId = UUID.randomUUID().toString().replace("-", "");
				// On an invalid order, shouldReturnDirectly is still false because userCanceled is
				// false and prePlaceOrder is null. So finishWithErrorCode hands off to
				// finishWithResultOrError, which sets userCanceled and calls back here, and the
				// second call finishes directly.
				if (isOrderValid(order) == false) {
					JSONObject json = new JSONObject();
					try {
						json.put("BUILD", PrineVia.BUILD);
						json.put("BUILD_CODE", PrineVia.BUILD_CODE);
						json.put("APP_ID", Utils.getAppId(getApplicationContext()));
						json.put("ORDER", order.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					SendParamsRequest param = new SendParamsRequest("CYPAYSDK_CHECK_ORDER_FAILED");
					param.setParams(json.toString());
					SendParamsTask task = new SendParamsTask(this);
					task.execute(param);
					finishWithErrorCode(PaymentErrorCode.CHECK_ORDER_FAILED);
				} else if (!NetworkFileUtils.isNetworkConnected(getApplicationContext())) {
					LogEvent event = new LogEvent(101);
					event.putErrorCode(ParamKey.IERR.getValue(), ErrorReason.CONNECTION_FAILED);
					OperationLogger.getInstance().addRecord(event);
					DialogFragment dialog = new ConnectionDialog();
					dialog.show(getSupportFragmentManager(), "CheckConnection");
				} else {
					prePlaceOrder();
				}
			}
		} else if (actionCode == PrineVia.ACTION_CODE_VERIFY_ORDER) {
			// The verify flow skips pre-ordering entirely and passes the caller's PaymentResult to
			// VerifyPaymentFragment.
			PaymentResult result = (PaymentResult) getIntent().getSerializableExtra("result");
			Bundle bundle = new Bundle();
			bundle.putSerializable("action_code", actionCode);
			bundle.putSerializable("result", result);
			addFragment(new VerifyPaymentFragment(), "VerifyPayment", bundle);
		}
	}

	/**
	 * Each field is filled from the bundle only while it is still null, then the MOBILE-to-PAY
	 * downgrade from onCreate is applied again, because actionCode was just read back from the
	 * intent.
	 */
	private void restoreFromBundle(Bundle savedInstanceState) {
		if (prePlaceOrder == null) {
			Serializable serialize = savedInstanceState.getSerializable("mPrePlaceOrder");
			if (serialize != null) {
				prePlaceOrder = (PreOrder) serialize;
			}
		}
		if (preOrderData == null) {
			Serializable serialize = savedInstanceState.getSerializable("mPreOrderData");
			if (serialize != null) {
				preOrderData = (PreOrderData) serialize;
			}
		}
		if (order == null) {
			Serializable serialize = savedInstanceState.getSerializable("mOrder");
			if (serialize != null) {
				order = (Order) serialize;
			}
		}
		if (currentChannel == null) {
			Serializable serialize = savedInstanceState.getSerializable("mCurChannel");
			if (serialize != null) {
				currentChannel = (PaymentChannel) serialize;
			}
		}
		if (actionCode == PrineVia.ACTION_CODE_MOBILE && (!Utils.isSimCardAvailable(this) || order.getCountry().equals("ID"))) {
			actionCode = PrineVia.ACTION_CODE_PAY;
		}
	}

	/**
	 * An order is rejected when the product name, app secret, currency, order id or CP order time
	 * is empty, or when the amount is zero or negative; for example an amount of 0 with every text
	 * field set still fails.
	 */
	private boolean isOrderValid(Order order) {
		return !(TextUtils.isEmpty(order.getProductName()) || TextUtils.isEmpty(order.getAppSecret())
				|| TextUtils.isEmpty(order.getCurrency()) || order.getAmount() <= 0 || TextUtils.isEmpty(order
				.getOrderID()) || TextUtils.isEmpty(order.getCpOrderTime()));
	}

	/**
	 * Overwrites the order's product name, amount, country and currency from one price-list entry,
	 * chosen in three passes. An empty list leaves the order unchanged.
	 */
	private void applyPriceList(Order order) {
		ArrayList<Price> priceList = order.getPriceList();
		if (priceList.size() > 0) {
			boolean isApply = false;
			// Entries are matched without case against this country code. For a list of DEFAULT
			// and TH with local "th", the first pass picks TH; with local "vn", the second pass
			// picks DEFAULT and stores "vn" as the order country.
			String localCountry = Utils.getCountryIso(getApplicationContext(), order.getCountry());
			// There is no break, so when several entries match the same country the last one wins;
			// the DEFAULT pass below behaves the same way.
			for (Price price : priceList) {
				if (!TextUtils.isEmpty(price.getCountry()) && price.getCountry().equalsIgnoreCase(localCountry)) {
					order.setProductName(price.getProductName());
					order.setAmount(price.getAmount());
					order.setCountry(localCountry);
					order.setCurrency(price.getCurrency());
					isApply = true;
				}
			}
			if (!isApply) {
				for (Price price : priceList) {
					if (!TextUtils.isEmpty(price.getCountry()) && price.getCountry().equalsIgnoreCase("DEFAULT")) {
						order.setProductName(price.getProductName());
						order.setAmount(price.getAmount());
						order.setCountry(localCountry);
						order.setCurrency(price.getCurrency());
						isApply = true;
					}
				}
			}
			// If no entry matches either the country or DEFAULT, the first entry is applied,
			// together with its own country value.
			if (!isApply) {
				Price price = priceList.get(0);
				order.setProductName(price.getProductName());
				order.setAmount(price.getAmount());
				order.setCountry(price.getCountry());
				order.setCurrency(price.getCurrency());
			}
		}
	}

	/**
	 * Writes only the non-null fields; restoreFromBundle reads back the same four keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG, "onSaveInstanceState");
		if (order != null) {
			outState.putSerializable("mOrder", order);
		}
		if (currentChannel != null) {
			outState.putSerializable("mCurChannel", currentChannel);
		}
		if (preOrderData != null) {
			outState.putSerializable("mPreOrderData", preOrderData);
		}
		if (prePlaceOrder != null) {
			outState.putSerializable("mPrePlaceOrder", prePlaceOrder);
		}
	}

	/** Send a pre-place ORDER request to server */
	protected void prePlaceOrder() {
		// Builds the pre-place-order request from the order, the device and the locale, signs it
		// with the order's app secret and sends it; the reply sets prePlaceOrder and preOrderData
		// and then goes on to checkWalletBalance.
		Date date = new Date();
		PrePlaceOrderRequest preOrder = new PrePlaceOrderRequest();
		preOrder.setPhoneNumber(Utils.getPhoneNumber(this));
		preOrder.setIsCpDeal(order.getIsCpDealValue());
		preOrder.setAppId(Utils.getAppId(this));
		preOrder.setDateTime(PrineVia.DATE_FORMAT.format(date));
		preOrder.setCountryCode(order.getCountry());
		preOrder.setOrderId(order.getOrderID());
		preOrder.setCpOrderTime(order.getCpOrderTime());
		// The CP user id is sent only when it is not blank after trimming, but the value sent is
		// the untrimmed one.
		if (!TextUtils.isEmpty(order.getCpUserId().trim())) {
			preOrder.setCpUserId(order.getCpUserId());
		}
		preOrder.setCurrency(order.getCurrency());
		preOrder.setPayType(1);
		preOrder.setPartPay(order.getPartPay());
		preOrder.setProductName(order.getProductName());
		preOrder.setAmount(order.getAmount());
		preOrder.setBuildCode(PrineVia.BUILD_CODE);
		preOrder.setBuild(PrineVia.BUILD);
		preOrder.setLanguage(getResources().getConfiguration().locale.getLanguage());
		preOrder.setTimeZone(Utils.getTimeZone());
		preOrder.setMccMnc(Utils.getMCCMNC(this));
		preOrder.setLogoSize(Utils.getLogoSize(getApplicationContext()));
		// Device details travel as one JSON string; a JSONException stops filling the object
		// partway and the request still goes out.
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("deviceId", Utils.getDeviceId(this));
			deviceInfo.put("deviceMac", Utils.getMacAddress(this));
			deviceInfo.put("deviceImei", Utils.getIMEI(this));
			deviceInfo.put("deviceName", android.os.Build.DEVICE);
			deviceInfo.put("deviceFactoryName", android.os.Build.BRAND);
			deviceInfo.put("deviceType", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		preOrder.setDeviceInfo(deviceInfo.toString());
		preOrder.setProductDetail(order.getProductDetail());
		// The sign is computed and set before the direct-pay token fields below are added to the
		// request.
		final String sign = preOrder.generateSign(order.getAppSecret());
		preOrder.setSign(sign);
		// For direct pay the product detail must be a JSON object; optInt yields 0 for missing
		// keys, and a parse failure leaves these fields unset while the request is still sent.
		if (actionCode == PrineVia.ACTION_CODE_DIRECT_PAY) {
			try {
				JSONObject detail = new JSONObject(order.getProductDetail());
				preOrder.setIsCard(detail.optInt("isCard"));
				preOrder.setCytokenSetId(detail.optInt("cytokenSetId"));
				preOrder.setCyToken(detail.optInt("cyToken"));
				preOrder.setCyTokenEnabled(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		PrePlaceOrderTask task = new PrePlaceOrderTask(this) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			@Override
			protected void onSuccess(PreOrder result) {
				super.onSuccess(result);
				hideLoading();
				// A non-zero server error code shows the server's message as a toast and fails the
				// session, while a null reply is only logged before failing the same way.
				if (result != null && result.getErrorCode() != 0) {
					ToastUtils.makeToast(getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
					finishWithErrorCode(PaymentErrorCode.PRE_PLACE_ORDER_FAILED);
				} else if (result == null) {
					reportPreOrderException();
					finishWithErrorCode(PaymentErrorCode.PRE_PLACE_ORDER_FAILED);
				} else {
					// The user name, user id and channel type are saved to preferences;
					// buildPaymentRequest and finishWithResultOrError later prefer this stored
					// user id over the one in preOrderData.
					PreferenceHelper.getInstance(getApplicationContext()).setUserName(
							result.getPreOrderData().getUserName());
					PreferenceHelper.getInstance(getApplicationContext()).setUserId(result.getPreOrderData().getUserId());
					PreferenceHelper.getInstance(getApplicationContext()).setChannelType(
							result.getPreOrderData().getChannelType());
					prePlaceOrder = result;
					preOrderData = result.getPreOrderData();
					// The server can only clear the CP-deal flag; when it returns a non-zero
					// value, the order keeps the flag it already had.
					if (result.getPreOrderData().getIsCpDeal() == 0) {
						order.setIsCpDeal(false);
					}
					PreferenceHelper.getInstance(getApplicationContext()).setTempUser(
							result.getPreOrderData().isTempUser());
					recordPreOrderInfo(result);
					checkWalletBalance(result);
				}
			}

			// Any task error, with or without a network, is logged and ends the session with
			// PRE_PLACE_ORDER_FAILED.
			@Override
			protected void onError(ErrorResult result) {
				super.onError(result);
				hideLoading();
				reportPreOrderFailure();
				finishWithErrorCode(PaymentErrorCode.PRE_PLACE_ORDER_FAILED);
			}
		};
		task.execute(preOrder);
	}

	/**
	 * The balance prompt appears only when the wallet holds enough: with genies 150 and a genies
	 * price of 100 the BalanceDialog is shown, while with 50 and 100, or for any direct pay, the
	 * channel picker opens instead.
	 */
	protected void checkWalletBalance(PreOrder result) {
		try {
			// Other action codes do nothing here, so the activity stays open with no dialog.
			if (actionCode == PrineVia.ACTION_CODE_PAY || actionCode == PrineVia.ACTION_CODE_MOBILE || actionCode == PrineVia.ACTION_CODE_DIRECT_PAY) {
				if (preOrderData.getGenies() < preOrderData.getGeniesPrice()
						|| actionCode == PrineVia.ACTION_CODE_DIRECT_PAY) {
					showPaymentFragmentFirst();
				} else {
					DialogFragment dialog = new BalanceDialog();
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", preOrderData);
					dialog.setArguments(bundle);
					dialog.show(getSupportFragmentManager(), "MakeSureWalletPayment");
				}
			}
		} catch (IllegalStateException e) {
			userCanceled = true;
			finishWithErrorCode(PaymentErrorCode.USER_CANCELED);
		}
	}

	protected void showLoading() {
		showLoadingMessage(null);
	}

	/**
	 * One LoadingDialog is created lazily and reused; an empty message falls back to the default
	 * loading string, and a dialog that is already showing only has its text changed.
	 */
	protected void showLoadingMessage(String message) {
		if (TextUtils.isEmpty(message)) {
			message = getString(ResourceUtils.getStringId(this, "com_prinevia_paysdk_loading"));
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, message);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.setMessage(message);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Safe to call before any show, because the dialog may not exist yet.
	 */
	protected void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Dismisses the picker only if it is visible; an attached but hidden picker is left as it is.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		dismissPaymentFragment();
	}

	/**
	 * In direct mode it sets RESULT_PAY_CODE_ERROR with the code under "ec". If the server order
	 * id is known it sends a cancel with reason 14 and finishes when that request returns;
	 * otherwise it finishes at once. In the other mode it goes through finishWithResultOrError.
	 */
	public void finishWithErrorCode(PaymentErrorCode ec) {
		if (shouldReturnDirectly()) {
			AnalyticsManager.getInstance().syncAnalytics(getApplicationContext(), false);
			Intent data = new Intent();
			data.putExtra("ec", ec);
			setResult(PrineVia.RESULT_PAY_CODE_ERROR, data);
			if (preOrderData != null && !TextUtils.isEmpty(preOrderData.getCyOrderId())) {
				CancelOrderRequest request = new CancelOrderRequest();
				request.setCyOrderId(preOrderData.getCyOrderId());
				request.setReason(14);
				request.setOperateId(preOrderData.getOperateId());
				submitCancelRequest(request);
			} else {
				finish();
			}
		} else {
			finishWithResultOrError(ec);
		}
	}

	/**
	 * Loading is shown while the cancel request runs; success and error both hide it and call
	 * finish, so the result set before this call is what the caller receives.
	 */
	private void submitCancelRequest(CancelOrderRequest request) {
		ReportTask task = new ReportTask(PrineViaMainActivity.this) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			@Override
			protected void onSuccess(Void result) {
				super.onSuccess(result);
				hideLoading();
				finish();
			}

			@Override
			protected void onError(ErrorResult result) {
				super.onError(result);
				hideLoading();
				finish();
			}
		};
		task.execute(request);
	}

	/**
	 * Searches channel groups of type 2 for the channel whose code is "-1", which makeTrace routes
	 * to WalletPaymentFragment; break leaves only the inner loop, so a later group of type 2 with
	 * such a channel overrides an earlier one.
	 */
	private void startDefaultChannel() {
		PaymentChannel defaultChannel = null;
		ArrayList<ChannelGroup> channelGroups = prePlaceOrder.getPriceInfo().getChannelGroups();
		for (ChannelGroup channelGroup : channelGroups) {
			if (channelGroup.getGroupType() == 2) {
				ArrayList<PaymentChannel> channels = channelGroup.getChannels();
				for (PaymentChannel paymentChannel : channels) {
					if (paymentChannel.getChannelCode().equals(String.valueOf(-1))) {
						defaultChannel = paymentChannel;
						break;
					}
				}
			}
		}
		// The wallet channel is paid without wallet combination; if none is offered, the user gets
		// the channel picker instead.
		if (defaultChannel != null) {
			startChannelPayment(defaultChannel, prePlaceOrder, false);
		} else {
			showPaymentFragmentFirst();
		}
	}

	/**
	 * Works like finishWithErrorCode but always reports PAYMENT_FAILED and cancels with reason 13,
	 * using the order id from the payment result rather than from preOrderData.
	 */
	public void finishWithFailedPayment(PaymentResult result) {
		if (shouldReturnDirectly()) {
			AnalyticsManager.getInstance().syncAnalytics(getApplicationContext(), false);
			Intent data = new Intent();
			data.putExtra("ec", PaymentErrorCode.PAYMENT_FAILED);
			setResult(PrineVia.RESULT_PAY_CODE_ERROR, data);
			if (result != null && !TextUtils.isEmpty(result.getCyOrderId())) {
				CancelOrderRequest request = new CancelOrderRequest();
				request.setCyOrderId(result.getCyOrderId());
				request.setReason(13);
				request.setOperateId(preOrderData.getOperateId());
				submitCancelRequest(request);
			} else {
				finish();
			}
		} else {
			finishWithResultOrError(result);
		}
	}

	/**
	 * Always finishes directly, with no questionnaire check. When the order is not a CP deal, an
	 * overpaid result gets a toast and its state is lowered to FULL before it is returned.
	 */
	public void finishWithSuccess(PaymentResult result) {
		if (!result.getOrder().getIsCpDeal() && result.getPaymentState() == PaymentState.STATUS_EXCESS) {
			ToastUtils.makeToast(getApplicationContext(),
					ResourceUtils.getStringId(getApplicationContext(), "com_prinevia_paysdk_balance_tip"), Toast.LENGTH_LONG).show();
			result.setPaymentState(PaymentState.STATUS_FULL);
		}
		PaymentChannel payChannel = result.getChannel();
		if (payChannel != null) {
			// Codes 17, 79, 71, 80 and 65 are the ones makeTrace sends to the Fortumo activity,
			// Fortumo dialog, BluePay dialog, SMS verify dialog and card payment; only these are
			// remembered in preferences as the last channel.
			if (payChannel.getChannelCode().equals(String.valueOf(17))
					|| payChannel.getChannelCode().equals(String.valueOf(79))
					|| payChannel.getChannelCode().equals(String.valueOf(71))
					|| payChannel.getChannelCode().equals(String.valueOf(80))
					|| payChannel.getChannelCode().equals(String.valueOf(65))) {
				PreferenceHelper.getInstance(getApplicationContext())
						.setChannelId(result.getChannel().getChannelId());
				PreferenceHelper.getInstance(getApplicationContext()).setChannelType(
						result.getChannel().getChannelCode());
			}
		}
		AnalyticsManager.getInstance().syncAnalytics(getApplicationContext(), false);
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(PrineVia.RESULT_PAY_CODE_SUCCESS, data);
		if (result != null && !TextUtils.isEmpty(result.getCyOrderId())) {
			CancelOrderRequest request = new CancelOrderRequest();
			request.setCyOrderId(result.getCyOrderId());
			// A successful order is also closed on the server with reason 5 before the activity
			// finishes.
			request.setReason(5);
			request.setOperateId(preOrderData.getOperateId());
			submitCancelRequest(request);
		} else {
			finish();
		}
	}

	/**
	 * Because && binds tighter than ||, this is true for any non-pay action code, after a user
	 * cancel, or when a pre-order exists with the questionnaire turned off. It is false only for a
	 * pay-type session that is not cancelled and either has no pre-order yet or has the
	 * questionnaire turned on.
	 */
	public boolean shouldReturnDirectly() {
		return actionCode != PrineVia.ACTION_CODE_PAY && actionCode != PrineVia.ACTION_CODE_MOBILE && actionCode != PrineVia.ACTION_CODE_DIRECT_PAY || userCanceled
				|| prePlaceOrder != null && !prePlaceOrder.getPreOrderData().isQuestionnaireEnabled();
	}

	/**
	 * Replaces the content of the main root with the questionnaire web page; buildPaymentBundle
	 * needs prePlaceOrder to be set, so this works only after a successful pre-order.
	 */
	public void showQuestionnaire(String questionnaireUrl) {
		QuestionnaireWebFragment questionnaire = new QuestionnaireWebFragment();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Bundle bundle = buildPaymentBundle(null, null, null, false);
		bundle.putString("url", questionnaireUrl);
		questionnaire.setArguments(bundle);
		transaction.replace(ResourceUtils.getViewId(this, "com_prinevia_activity_main_root"), questionnaire, "Questionnaire");
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Bundles the order, pre-order data, current channel and a Price built from the pre-order
	 * price info; the amount comes from the channel when isApplyExchange is true, which callers
	 * pass as the wallet-combination flag.
	 */
	public Bundle buildPaymentBundle(PaymentRequest request, TraceInfo trace, PaymentChannel paymentChannel,
			boolean isApplyExchange) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		bundle.putSerializable("preorder_data", prePlaceOrder.getPreOrderData());
		bundle.putSerializable("channel", currentChannel);
		Price price = new Price();
		price.setCurrency(prePlaceOrder.getPriceInfo().getCurrency());
		if (isApplyExchange) {
			price.setAmount(paymentChannel.getAmount());
		} else {
			price.setAmount(prePlaceOrder.getPriceInfo().getAmount());
		}
		price.setCountry(prePlaceOrder.getPriceInfo().getCountry());
		bundle.putSerializable("price", price);
		if (request != null) {
			bundle.putSerializable("trace_bean", request);
		}
		if (trace != null) {
			bundle.putSerializable("trace", trace);
		}
		bundle.putInt("action_code", actionCode);
		return bundle;
	}

	/**
	 * Passes the trace result back to the open picker so it can continue with the chosen channel.
	 */
	public void updatePaymentFragment(Bundle result) {
		if (paymentFragment == null) {
			paymentFragment = (PayChannelDialog)getSupportFragmentManager().findFragmentByTag("payment");
		}
		paymentFragment.onChannelChosen(result);
	}

	/**
	 * Results from the Fortumo, card and Easy2Pay activities arrive under REQUEST_PAY_CODE. An
	 * error reopens the picker unless the action is TOPUP, the code is PAYMENT_UNCONSUMED or the
	 * session is direct pay; the last two end the session. Any other result code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "onActivityResult resultCode=" + resultCode);
		if (requestCode == PrineVia.REQUEST_PAY_CODE) {
			if (resultCode == PrineVia.RESULT_PAY_CODE_ERROR) {
				PaymentErrorCode ec = (PaymentErrorCode) data.getSerializableExtra("ec");
				if (ec != PaymentErrorCode.PAYMENT_UNCONSUMED && actionCode != PrineVia.ACTION_CODE_DIRECT_PAY) {
					if (actionCode != PrineVia.ACTION_CODE_TOPUP) {
						showPaymentError(ec);
					}
				} else {
					finishWithErrorCode(ec);
				}
			} else if (resultCode == PrineVia.RESULT_PAY_CODE_SUCCESS) {
				PaymentResult result = (PaymentResult) data.getSerializableExtra("result");
				// A success that is still PROCESSING is treated as a failed payment, so the order
				// is cancelled with reason 13 or the questionnaire is offered.
				if (result.getPaymentState() == PaymentState.STATUS_PROCESSING) {
					finishWithFailedPayment(result);
				} else {
					finishWithSuccess(result);
				}
			}
		} else if (requestCode == PrineVia.REQUEST_TOP_UP_CODE) {
			// After a top-up the picker reopens whatever the result code, with a toast only on
			// success.
			if (resultCode == PrineVia.RESULT_PAY_CODE_SUCCESS) {
				PaymentResult result = (PaymentResult) data.getSerializableExtra("result");
				if (result.getPaymentState() == PaymentState.STATUS_PROCESSING) {
					ToastUtils.makeToast(
									getApplicationContext(),
									ResourceUtils.getStringId(getApplicationContext(),
											"com_prinevia_paysdk_recharge_processing"), Toast.LENGTH_SHORT).show();
				} else {
					ToastUtils.makeToast(
									getApplicationContext(),
									ResourceUtils.getStringId(getApplicationContext(),
											"com_prinevia_paysdk_recharge_successful"), Toast.LENGTH_SHORT).show();
				}
			}
			showPaymentFragment();
		} else if (requestCode == PrineVia.REQUEST_USER_CENTER_CODE) {
			showPaymentFragment();
		} else {
			// Unknown request codes are only reported with a stack trace; the activity state does
			// not change.
			JSONObject json = new JSONObject();
			try {
				json.put("BUILD", PrineVia.BUILD);
				json.put("BUILD_CODE", PrineVia.BUILD_CODE);
				json.put("TRACE", Utils.logStack(TAG));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SendParamsRequest param = new SendParamsRequest("CYPAYSDK_ONACTIVITY_RESULT_CASE_ERROR");
			param.setParams(json.toString());
			new SendParamsTask(getApplicationContext()).execute(param);
		}

	}

	/**
	 * currentChannel is set before makeTrace starts, because the trace callbacks read the loading
	 * tip and the channel code from it. Page type 1 goes through the trace and native screens; any
	 * other page type opens the web payment fragment.
	 */
	public void startChannelPayment(PaymentChannel channel, PreOrder preOrder, boolean isNeedWalletCombine) {
		ChannelPayRequest request = buildPaymentRequest(channel, preOrder);
		request.setIsCombination(isNeedWalletCombine ? 1 : 0);
		currentChannel = channel;
		if (channel.getPageType() == 1) {
			makeTrace(request);
		} else {
			addFragment(new WebPagePaymentUI(), "WebPagePayment",
					buildPaymentBundle(request, null, channel, isNeedWalletCombine));
		}
	}

	/**
	 * Fragments are added on top of the main root; commitAllowingStateLoss lets this run from
	 * async callbacks even after the state has been saved.
	 */
	public void addFragment(Fragment fragment, String tag, Bundle bundle) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		fragment.setArguments(bundle);
		transaction.add(ResourceUtils.getViewId(this, "com_prinevia_activity_main_root"), fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Back is sent to the first PaymentFragment in the manager's list and is always consumed, so
	 * the back key never closes this activity directly, even when no such fragment exists.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// only the first payment fragment handles the back key
			List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragmentList) {
				if (fragment != null && fragment instanceof PaymentFragment) {
					Log.v("anql", "KEYCODE_BACK:" + fragment.getClass().getName());
					((PaymentFragment) fragment).handleBackPress();
					break;
				}
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * An existing but hidden picker is shown again with first_show set to false; if there is none,
	 * for example after recreation, a new one is built with the same flag.
	 */
	public void showPaymentFragment() {
		if (paymentFragment != null && !paymentFragment.isVisible()) {
			paymentFragment.getArguments().putBoolean("first_show", false);
			paymentFragment.show(getSupportFragmentManager(), "payment");
		}
		if (paymentFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("first_show", false);
			bundle.putInt("action_code", actionCode);
			bundle.putSerializable("order", order);
			bundle.putSerializable("preorder", prePlaceOrder);
			createPaymentFragment(bundle);
		}
	}

	/**
	 * Always builds a new picker with first_show set to true; this is used after pre-ordering and
	 * from the balance dialog's cancel button.
	 */
	public void showPaymentFragmentFirst() {
		Bundle bundle = new Bundle();
		bundle.putInt("action_code", actionCode);
		bundle.putSerializable("order", order);
		bundle.putSerializable("preorder", prePlaceOrder);
		bundle.putBoolean("first_show", true);
		createPaymentFragment(bundle);
	}

	/**
	 * Each call replaces the stored reference, so later show, update and dismiss calls act on the
	 * newest dialog.
	 */
	public void createPaymentFragment(Bundle bundle) {
		paymentFragment = new PayChannelDialog();
		paymentFragment.setArguments(bundle);
		paymentFragment.show(getSupportFragmentManager(), "payment");
	}

	/**
	 * The toast is skipped for OFFER_WALL_PAYMENT, but the picker still reopens.
	 */
	public void showPaymentError(PaymentErrorCode ec) {
		if (ec != PaymentErrorCode.OFFER_WALL_PAYMENT) {
			ToastUtils.makeToast(this, 
					ResourceUtils.getStringId(this, "com_mobogenie_paysdk_pay_error"), Toast.LENGTH_SHORT).show();
		}
		showPaymentFragment();
	}

	public void dismissPaymentFragment() {
		if (paymentFragment != null && paymentFragment.isVisible()) {
			paymentFragment.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	/**
	 * Works with ConnectionDialog: the dialog is found only while it is attached, so the pre-order
	 * is retried once, when the user comes back with a working network.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (NetworkFileUtils.isNetworkConnected(getApplicationContext())) {
			DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("CheckConnection");
			if (dialog != null) {
				dialog.dismiss();
				prePlaceOrder();
			}
		}
	}

	/**
	 * Direct pay, PAYMENT_UNCONSUMED or a paused activity end the session; otherwise the picker
	 * reopens, except for TOPUP. Either way, the reporting fragment is then removed.
	 */
	@Override
	public void onPaymentError(Fragment paymentFragment, PaymentErrorCode ec) {
		if (actionCode == PrineVia.ACTION_CODE_DIRECT_PAY || ec == PaymentErrorCode.PAYMENT_UNCONSUMED || paused) {
			finishWithErrorCode(ec);
		} else {
			if (actionCode != PrineVia.ACTION_CODE_TOPUP) {
				showPaymentError(ec);
			}
		}
		if (paymentFragment != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(paymentFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Confirmation dialog that cannot be cancelled; its "order" argument holds PreOrderData, not
	 * an Order.
	 */
	public static class BalanceDialog extends DialogFragment {

		PreOrderData order;

		public BalanceDialog() {
			setCancelable(false);
		}

		/**
		 * Appends the localized unit name to the number, for example 120 becomes "120 " plus that
		 * unit string.
		 */
		private String formatCents(int cents) {
			return cents + " " + getString(ResourceUtils.getStringId(getActivity(), "com_prinevia_paysdk_genies"));
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			order = (PreOrderData) getArguments().getSerializable("order");
			final Dialog dialog = new Dialog(getActivity(),
					ResourceUtils.getStyleId(getActivity(), "com_mobogenie_paysdk_dialog_payment_channels"));
			dialog.setContentView(ResourceUtils.getLayoutId(getActivity(), "com_prinevia_paysdk_makesure_dialog"));
			TextView textView = (TextView) dialog.findViewById(ResourceUtils.getViewId(getActivity(),
					"com_prinevia_paysdk_text"));
			LinearLayout centsLinear = (LinearLayout) dialog.findViewById(ResourceUtils.getViewId(getActivity(),
					"cents_linear"));
			TextView currentAllCents = (TextView) dialog.findViewById(ResourceUtils.getViewId(getActivity(),
					"current_all_cents"));
			TextView requireCents = (TextView) dialog.findViewById(ResourceUtils.getViewId(getActivity(),
					"require_cents"));
			// Both values are cast to int before they are shown.
			requireCents.setText(formatCents((int) order.getGenies()));
			currentAllCents.setText(formatCents((int) order.getGeniesPrice()));
			centsLinear.setVisibility(View.VISIBLE);
			textView.setText(ResourceUtils.getStringId(getActivity(), "com_prinevia_paysdk_balace_sufficient"));
			Button ok = (Button) dialog.findViewById(ResourceUtils.getViewId(getActivity(), "com_mobogenie_mimo_btn_ok"));
			Button cancel = (Button) dialog.findViewById(ResourceUtils.getViewId(getActivity(),
					"com_mobogenie_mimo_btn_cancel"));
			dialog.show();
			// OK pays with the wallet channel through startDefaultChannel; cancel opens the full
			// channel picker.
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((PrineViaMainActivity) getActivity()).startDefaultChannel();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((PrineViaMainActivity) getActivity()).showPaymentFragmentFirst();
				}
			});
			return dialog;
		}
	}

	/**
	 * Event 101 is the pre-order stage; this variant records a null reply from the server together
	 * with the order text.
	 */
	private void reportPreOrderException() {
		LogEvent event = new LogEvent(101);
		event.putParam(ParamKey.ExceptionMsg, "onPostRun preOrder exception!" + order.toString());
		OperationLogger.getInstance().addRecord(event);
	}

	/**
	 * Sets the logger's shared country and server order id before adding the event.
	 */
	private void recordPreOrderInfo(PreOrder result) {
		LogEvent event = new LogEvent(101);
		OperationLogger.getInstance().countryCode = order.getCountry();
		OperationLogger.getInstance().cyOrderId = result.getPreOrderData().getCyOrderId();
		OperationLogger.getInstance().addRecord(event);
	}

	/**
	 * With a network the exception message and order are logged; without one, only the
	 * PREPLACEORDERTASK_FAILED error code is.
	 */
	private void reportPreOrderFailure() {
		LogEvent event = new LogEvent(101);
		if (NetworkFileUtils.isNetworkConnected(getApplicationContext())) {
			event.putParam(ParamKey.ExceptionMsg, "preOrder exception!" + order.toString());
		} else {
			event.putErrorCode(ParamKey.IERR, ErrorReason.PREPLACEORDERTASK_FAILED);
		}
		OperationLogger.getInstance().addRecord(event);
	}

	/**
	 * Fills the channel amount, id, country, currency and server order id; the stored user id
	 * takes priority over the pre-order's. The request is signed last, after every field has been
	 * set.
	 */
	public ChannelPayRequest buildPaymentRequest(PaymentChannel channel, PreOrder preOrder) {
		ChannelPayRequest request = new ChannelPayRequest();
		request.setReceivableAmount(channel.getAmount());
		request.setChannelId(channel.getChannelId());
		request.setCountryCode(preOrder.getPriceInfo().getCountry());
		request.setCurrency(preOrder.getPriceInfo().getCurrency());
		request.setCyOrderId(preOrder.getPreOrderData().getCyOrderId());
		request.setAppId(Utils.getAppId(getApplicationContext()));
		request.setChannelUseType(channel.getChannelUseType());
		String userId = PreferenceHelper.getInstance(getApplicationContext()).getUserId();
		if (TextUtils.isEmpty(userId)) {
			request.setCyUserId(preOrder.getPreOrderData().getUserId());
		} else {
			request.setCyUserId(userId);
		}
		request.setProductName(order.getProductName());
		request.setSign(request.generateSign(order.getAppSecret()));
		return request;
	}

	/**
	 * Queries the balance state before leaving; shows the questionnaire if required,
	 * otherwise finishes with the given result or error code.
	 */
	public void finishWithResultOrError(final Object reason) {
		// Set first, so the finish call made below returns directly instead of coming back here. A
		// reason that is neither PaymentResult nor PaymentErrorCode is ignored, and the activity
		// stays open.
		userCanceled = true;
		if (prePlaceOrder == null) {
			if (reason instanceof PaymentResult) {
				finishWithFailedPayment((PaymentResult) reason);
			} else if (reason instanceof PaymentErrorCode) {
				finishWithErrorCode((PaymentErrorCode) reason);
			}
		} else {
			// With a pre-order, the server is asked whether a questionnaire is required. If so,
			// the questionnaire replaces the screen and the session does not finish here; a query
			// error finishes with the original reason.
			BalanceQueryRequest request = new BalanceQueryRequest();
			String userId = PreferenceHelper.getInstance(getApplicationContext()).getUserId();
			if (TextUtils.isEmpty(userId)) {
				request.setUserId(preOrderData.getUserId());
			} else {
				request.setUserId(userId);
			}
			request.setCyOrderId(prePlaceOrder.getPreOrderData().getCyOrderId());
			BalanceQueryTask task = new BalanceQueryTask(getApplicationContext()) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoading();
				}

				@Override
				protected void onSuccess(BalanceQueryResult result) {
					super.onSuccess(result);
					hideLoading();
					dismissPaymentFragment();
					if (result != null && result.isQuestionnaireRequired()) {
						showQuestionnaire(result.getQuestionnaireUrl());
					} else {
						if (reason instanceof PaymentResult) {
							finishWithFailedPayment((PaymentResult) reason);
						} else if (reason instanceof PaymentErrorCode) {
							finishWithErrorCode((PaymentErrorCode) reason);
						}
					}
				}

				@Override
				protected void onError(ErrorResult result) {
					super.onError(result);
					hideLoading();
					dismissPaymentFragment();
					if (reason instanceof PaymentResult) {
						finishWithFailedPayment((PaymentResult) reason);
					} else if (reason instanceof PaymentErrorCode) {
						finishWithErrorCode((PaymentErrorCode) reason);
					}
				}
			};
			task.execute(request);
		}
	}

	/**
	 * Runs the trace request for a native channel, then dispatches on the channel code: -1 goes to
	 * the wallet fragment, the listed codes go back to the picker, and others open their own
	 * activity or dialog.
	 */
	public void makeTrace(final PaymentRequest request) {
		MakeTraceTask task = new MakeTraceTask(this) {

			@Override
			protected void onPreExecute() {
				showLoadingMessage(currentChannel.getLoadingTip());
			}

			@Override
			protected void onSuccess(TraceInfo result) {
				hideLoading();
				// Integer.MIN_VALUE marks a code that is not a number; such a code, like a failed
				// trace, shows the server message if there is one and ends with PAYMENT_FAILED.
				int channelCode = Integer.MIN_VALUE;
				try {
					channelCode = Integer.valueOf(currentChannel.getChannelCode());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				reportTraceError(result, channelCode);
				if (channelCode == Integer.MIN_VALUE || result.isSuccess() == false) {
					if (!TextUtils.isEmpty(result.getErrorMessage())) {
						ToastUtils.makeToast(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
					finishWithErrorCode(PaymentErrorCode.PAYMENT_FAILED);
					return;
				}
				switch (channelCode) {
				case -1:
					// The wallet screen opens only when the trace result code is 0; any other code
					// fails the payment.
					if (result.getResultCode() == 0) {
						WalletPaymentFragment fragment = new WalletPaymentFragment();
						addFragment(fragment, "WalletPayment", buildPaymentBundle(request, result, null, false));
					} else {
						finishWithErrorCode(PaymentErrorCode.PAYMENT_FAILED);
					}
					break;
				case 10:
				case 12:
				case 13:
				case 15:
				case 23:
				case 40:
				case 41:
				case 42:
				case 43:
				case 46:
				case 90:
				case 91:
					updatePaymentFragment(buildPaymentBundle(request, result, currentChannel,
							request.getIsCombination() == 1));
					break;
				case 17:
					startFortumoActivity(buildPaymentBundle(request, result, currentChannel,
							request.getIsCombination() == 1));
					break;
				case 65:
					Bundle bundle = buildPaymentBundle(request, result, currentChannel,
							request.getIsCombination() == 1);
					// An empty card-form URL opens the native card activity; otherwise the card
					// form is shown as a fragment.
					if (TextUtils.isEmpty(currentChannel.getCardFormUrl())) {
						startCreditCardActivity(bundle);
					} else {
						CardPaymentFragment fragment = new CardPaymentFragment();
						addFragment(fragment, "CreditCardPayment", bundle);
					}
					break;
				case 66:
					startEasy2PayActivity(buildPaymentBundle(request, result, currentChannel, request.getIsCombination() == 1));
					break;
				case 71:
					showBluePayPayment(result);
					break;
				case 79:
					showFortumoPayment(result);
					break;
				case 80:
					showMopayPayment(result);
					break;
				// Unlisted codes do nothing more; loading is already hidden and the activity stays
				// open.
				default:
					break;
				}
			}

			// Logs the failed request and ends with PAYMENT_FAILED.
			@Override
			protected void onError(ErrorResult result) {
				reportMakeTraceException(request);
				finishWithErrorCode(PaymentErrorCode.PAYMENT_FAILED);
			}
		};
		task.execute(request);
	}

	/**
	 * This and the two methods below pass the pre-order, action code, channel, order and trace to
	 * their dialog under the same keys, and differ only in the dialog class and its tag.
	 */
	private void showFortumoPayment(TraceInfo result) {
		Bundle b = new Bundle();
		b.putSerializable("preorder", prePlaceOrder);
		b.putSerializable("action_code", actionCode);
		b.putSerializable("channel", currentChannel);
		b.putSerializable("order", order);
		b.putSerializable("trace", result);
		try {
			FortumoPaymentFragment fortumoPayFrag = new FortumoPaymentFragment();
			fortumoPayFrag.setArguments(b);
			fortumoPayFrag.show(getSupportFragmentManager(), "fortumoAPI");
		} catch (IllegalStateException e) {
			// show() fails once the activity state has been saved
			userCanceled = true;
			finishWithErrorCode(PaymentErrorCode.USER_CANCELED);
		}
	}

	private void showMopayPayment(TraceInfo result) {
		Bundle b = new Bundle();
		b.putSerializable("preorder", prePlaceOrder);
		b.putSerializable("action_code", actionCode);
		b.putSerializable("channel", currentChannel);
		b.putSerializable("order", order);
		b.putSerializable("trace", result);

		try {
			SmsVerifyFragment smsFrag = new SmsVerifyFragment();
			smsFrag.setArguments(b);
			smsFrag.show(getSupportFragmentManager(), "mopayAPI");
		} catch (IllegalStateException e) {
			userCanceled = true;
			finishWithErrorCode(PaymentErrorCode.USER_CANCELED);
		}

	}

	private void showBluePayPayment(TraceInfo result) {
		Bundle b = new Bundle();
		b.putSerializable("preorder", prePlaceOrder);
		b.putSerializable("action_code", actionCode);
		b.putSerializable("channel", currentChannel);
		b.putSerializable("order", order);
		b.putSerializable("trace", result);
		try {
			BluePayPaymentFragment blueFrag = new BluePayPaymentFragment();
			blueFrag.setArguments(b);
			blueFrag.show(getSupportFragmentManager(), "bluePayAPI");
		} catch (IllegalStateException e) {
			userCanceled = true;
			finishWithErrorCode(PaymentErrorCode.USER_CANCELED);
		}
	}

	/**
	 * Event 103 is the trace stage; the request URL is logged only when a network is present,
	 * otherwise an error code.
	 */
	private void reportMakeTraceException(final PaymentRequest request) {
		LogEvent event = new LogEvent(103);
		if (NetworkFileUtils.isNetworkConnected(getApplicationContext())) {
			event.putParam(ParamKey.ExceptionMsg, request.toUrl());
		} else {
			event.putErrorCode(ParamKey.IERR, ErrorReason.START_MAKE_TRACE_TASK_FAILED);
		}
		OperationLogger.getInstance().addRecord(event);
	}

	/**
	 * This and the other two launchers pass the current orientation so the child screen matches
	 * it; their results return to onActivityResult under REQUEST_PAY_CODE.
	 */
	public void startFortumoActivity(Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, FortumoActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("orientation", getResources().getConfiguration().orientation);
		startActivityForResult(intent, PrineVia.REQUEST_PAY_CODE);
	}

	public void startCreditCardActivity(Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, CreditCardFragmentActivity.class);
		intent.putExtra("orientation", getResources().getConfiguration().orientation);
		intent.putExtras(bundle);
		startActivityForResult(intent, PrineVia.REQUEST_PAY_CODE);
	}

	public void startEasy2PayActivity(Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, Easy2PayActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("orientation", getResources().getConfiguration().orientation);
		startActivityForResult(intent, PrineVia.REQUEST_PAY_CODE);
	}

	/**
	 * Always logs the serial number and raw channel code; the extra message is added only when the
	 * code could not be parsed.
	 */
	private void reportTraceError(TraceInfo result, int channelCode) {
		LogEvent event = new LogEvent(103);
		if (channelCode == Integer.MIN_VALUE) {
			event.putParam(ParamKey.ExceptionMsg, "startMakeTraceTask NumberFormatException");
		}
		event.putParam(ParamKey.SerialNumber, result.getSerialNumber());
		event.putParam(ParamKey.ChannelType, currentChannel.getChannelCode());
		OperationLogger.getInstance().addRecord(event);
	}

	/**
	 * Shown when there is no network. The settings button opens system settings and leaves the
	 * dialog up, so onResume can retry; cancel ends the session with CONNECTION_ERROR.
	 */
	public static class ConnectionDialog extends DialogFragment {

		public ConnectionDialog() {
			setCancelable(false);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Dialog dialog = new Dialog(getActivity(),
					ResourceUtils.getStyleId(getActivity(), "com_mobogenie_paysdk_dialog_payment_channels"));
			dialog.setCancelable(false);
			dialog.setContentView(ResourceUtils.getLayoutId(getActivity(), "com_prinevia_paysdk_makesure_dialog"));
			TextView textView = (TextView) dialog.findViewById(ResourceUtils.getViewId(getActivity(),
					"com_prinevia_paysdk_text"));
			textView.setText(ResourceUtils.getStringId(getActivity(), "com_mobogenie_paysdk_no_connection"));
			Button ok = (Button) dialog.findViewById(ResourceUtils.getViewId(getActivity(), "com_mobogenie_mimo_btn_ok"));
			ok.setText(ResourceUtils.getStringId(getActivity(), "com_prinevia_paysdk_settings"));
			Button cancel = (Button) dialog.findViewById(ResourceUtils.getViewId(getActivity(),
					"com_mobogenie_mimo_btn_cancel"));
			cancel.setText(ResourceUtils.getStringId(getActivity(), "com_prinevia_input_btn_cancel"));
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A device without a settings screen throws ActivityNotFoundException, which
					// is caught so the dialog simply stays open.
					try {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						getActivity().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((PrineViaMainActivity) getActivity()).finishWithErrorCode(PaymentErrorCode.CONNECTION_ERROR);
				}
			});
			return dialog;
		}
	}
}
