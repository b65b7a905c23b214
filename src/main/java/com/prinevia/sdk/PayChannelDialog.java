/*
 * The dialog fragment shows an order's price header, a wallet balance row, a row of payment
 * channel icons and an inline card form, and hands the chosen channel to the hosting main activity
 * to start payment. onCreate reads the action code, order and preorder from the arguments.
 * onCreateView binds the views and fills the channels from the preorder's categories.
 * onActivityCreated may then pay at once by first channel, by an id from the order's product
 * detail, or by a saved channel, keeping the dialog invisible unless that attempt falls back to
 * the list. Balance counts are shared in currentGenies and currentCents and are updated from the
 * preorder, a combined-balance request, and a wallet refresh on every resume. combinePayment and
 * hasActivityCreated survive recreation through the saved-state bundle.
 */
package com.prinevia.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.channel.easy2pay.Easy2PayActivity;
import com.prinevia.paysdk.channel.fortumo.FortumoActivity;
import com.prinevia.paysdk.topup.TopUpFragmentActivity;
import com.prinevia.paysdk.usercenter.ui.UserCenterActivity;
import com.prinevia.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that lets the user choose a payment channel and pay with it.
 */
public class PayChannelDialog extends ChannelDialogFragment implements
		OnCancelListener, OnTouchListener {
	private static final String TAG = PayChannelDialog.class.getName();

	/**
	 * channel codes that are only used for easy pay when the channel is
	 * available in the order's country.
	 */
	private static final ArrayList<String> easyPayChannelCodes;
	static {
		// Filled once by the static block and compared as strings. In the ACTION_CODE_PAY branch
		// of onActivityCreated, a saved channel type found here is only auto-paid when
		// ChannelAvailability accepts the order's country; otherwise the channel list is shown.
		easyPayChannelCodes = new ArrayList<String>() {
			{
				add(String.valueOf(79));
				add(String.valueOf(71));
				add(String.valueOf(80));
				add(String.valueOf(17));
			}
		};
	}
	/**
	 * Holds exactly the codes for which onChannelChosen builds an in-dialog pay flow.
	 * payWithChannel keeps the dialog open for these, because the flow is drawn into channelsArea.
	 */
	private static final ArrayList<String> noDismissChannelCodes = new ArrayList<String>() {
		{
			add(String.valueOf(46));
			add(String.valueOf(13));
			add(String.valueOf(12));
			add(String.valueOf(91));
			add(String.valueOf(90));
			add(String.valueOf(15));
			add(String.valueOf(43));
			add(String.valueOf(41));
			add(String.valueOf(42));
			add(String.valueOf(40));
			add(String.valueOf(10));
		}
	};

	/**
	 * Two-digit month strings for the month spinner; the selected string goes unchanged into the
	 * "month" field of the card JSON.
	 */
	private static final String[] monthNames = { "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12" };

	private LinearLayout channelsContainer;
	private TextView categoryToggleText;
	private TextView currencyText;
	private TextView amountText;
	private TextView productNameText;
	private View channelsInfoView;
	private LoadingDialog loadingDialog;
	private View userCenterLayout;
	private View balanceRoot;
	private View topUpRoot;
	private TextView balanceText;
	private ImageView balanceArrow;
	private TextView clickToPayText;
	private CheckBox useBalanceCheckbox;
	/**
	 * Last result of the combined-balance request, or null until loadBalance succeeds. While it is
	 * set and the checkbox is checked, its price and categories replace the preorder's.
	 */
	private BalanceResult balanceResult;
	private TextView userNameText;
	/** pay with card. like credit card. */
	private View creditCardView;
	private Button payButton;
	private List<PaymentChannel> channelList;
	private ImageLoader imageLoader;
	/**
	 * Set by onChannelChosen and read by the back-key handler. It is cleared when a back press
	 * hands valid input to the flow.
	 */
	private PayFlowController activeChannelHandler;
	private View channelsArea;
	private View dialogView;
	/** dialog action code */
	private int actionCode;
	private Order order;
	private PreOrder preorder;
	/** genies amount in the wallet of user */
	private int currentGenies = 0;
	/** money value of the balance */
	private double currentCents = 0;

	/** whether to combine balance with other payment channel. */
	private boolean combinePayment = false;
	private EditText ccNumberEdit;
	private EditText cvvEdit;
	private Spinner monthSpinner;
	private Spinner yearSpinner;
	private View otherInfoView;

	/**
	 * Attached to payButton, whose tag fillChannelList sets to the card channel. Only non-empty
	 * number and CVV are checked before the card JSON is stored as extra data. Stored extra data
	 * is what keeps payWithChannel from dismissing the dialog for code 65.
	 */
	private View.OnClickListener payClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (validateCardInput()) {
				PaymentChannel channel = (PaymentChannel) view.getTag();
				JSONObject object = new JSONObject();
				try {
					object.put("cc_no", ccNumberEdit.getText().toString());
					object.put("cvv", cvvEdit.getText().toString());
					object.put("month", monthSpinner.getSelectedItem()
							.toString());
					object.put("year", yearSpinner.getSelectedItem().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				channel.setExtraData(object.toString());
				channel.setSource("user_click");
				payWithChannel(channel);
			}
		}
	};
	/**
	 * Handles only back-key ACTION_DOWN, which is always consumed. Any other key or action returns
	 * false so the dialog's default handling runs. With a flow active, valid input and no direct
	 * pay, back submits through the flow; otherwise it cancels the whole payment.
	 */
	private OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean consume = true;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (activeChannelHandler != null
						&& activeChannelHandler.isInputValid()
						&& actionCode != PrineVia.ACTION_CODE_DIRECT_PAY) {
					activeChannelHandler.notifyListener();
					activeChannelHandler = null;
				} else {
					cancelPayment();
				}
			} else {
				consume = false;
			}
			return consume;
		}

	};
	/**
	 * False on a fresh instance and restored from saved state. onActivityCreated sets it to true,
	 * so the automatic payment attempts run only on the first creation and not after a recreation.
	 */
	private boolean hasActivityCreated = false;

	/**
	 * Each channel icon carries its channel as its tag. The "user_click" source makes
	 * payWithChannel skip its price-mismatch check and pay even when the channel price differs
	 * from the order amount.
	 */
	private OnClickListener channelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			PaymentChannel channel = (PaymentChannel) v.getTag();
			channel.setSource("user_click");
			payWithChannel(channel);
		}
	};

	/**
	 * Dismisses first, then opens the user center with mode 0. The login button of the
	 * insufficient-balance dialog opens it with mode 1.
	 */
	private OnClickListener userCenterClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			UserCenterActivity.launch(activity,
					preorder.getPreOrderData().getSessionId(), preorder.getPreOrderData().getUserId() + "",
					preorder.getPreOrderData().getUserName(), 0, order.getCountry(),
					preorder.getPreOrderData().getUserType(), preorder.getPreOrderData().getUserLevel(), order);
		}

	};
	/**
	 * Opens the about page with an ACTION_VIEW intent, so a browser or other handler app shows it.
	 */
	private OnClickListener aboutUsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Uri uri = Uri.parse("http://cypayments.com/"); //about us_link
			Intent in = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(in);
		}
	};

	private OnClickListener dismissClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cancelPayment();
		}
	};
	private OnClickListener topUpListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			openTopUp();
		}
	};
	/**
	 * Example with a price of 100 genies and a minimum of 10. A balance of 120 asks for
	 * confirmation. A balance of 40 with combining allowed toggles combined payment. A balance of
	 * 10 or less, or any shortfall when combining is off, dismisses and shows the
	 * insufficient-balance dialog. The minimum test is strict, so a balance equal to the minimum
	 * cannot combine.
	 */
	private OnClickListener balanceClickListener = new OnClickListener() {
		/**
		 * genies enough or not enough.
		 */
		@Override
		public void onClick(View v) {
			PaymentChannel balanceChannel = (PaymentChannel) v.getTag();
			double genies = preorder.getPreOrderData().getGeniesPrice();
			boolean balanceAllowed = preorder.getPreOrderData().isBalanceCombinable();
			int minimusGenies = preorder.getPreOrderData().getMinimumGenies();
			if (currentGenies >= genies) {
				// ask before paying with the balance channel.
				showConfirmDialog(balanceChannel);
			} else {
				if (balanceAllowed && currentGenies > minimusGenies) {
					useBalanceCheckbox.setVisibility(View.VISIBLE);
					balanceArrow.setVisibility(View.GONE);
					clickToPayText.setVisibility(View.GONE);
					// The click lands on the row rather than the checkbox, so the check state is
					// flipped here. combinePayment mirrors it so that onSaveInstanceState keeps
					// the choice.
					useBalanceCheckbox.setChecked(!useBalanceCheckbox
							.isChecked());
					combinePayment = !combinePayment;
					if (useBalanceCheckbox.isChecked()) {
						// Checking fetches the combined price asynchronously. Unchecking redraws
						// the channels and header from the preorder's own price at once.
						loadBalance();
					} else {
						fillChannelList(preorder.getPriceInfo().getCategories());
						updateHeader(preorder.getPriceInfo().getCurrency(), preorder.getPriceInfo().getAmount());
					}
				} else {
					dismiss();
					showInsufficientBalance();
				}
			}

		}
	};

	/**
	 * Formats the credit card number while it is typed.
	 */
	private TextWatcher ccTextWatcher = new TextWatcher() {

		// Strips spaces and regroups the digits. setText re-enters this method; on the second pass
		// the text is already formatted, so the else branch only moves the cursor to the end,
		// which ends the recursion. Example: typing "12345" sets "1234 5", then the next call sees
		// no change and puts the cursor at 6. Empty text formats to null and also takes the else
		// branch.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String originText = s.toString();
			String formatedStr = formatCardNumber(originText.replaceAll(" ", ""));
			if (formatedStr != null && !formatedStr.equals(originText)) {
				ccNumberEdit.setText(formatedStr);
			} else {
				ccNumberEdit.setSelection(originText.length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Returns false so the spinner still handles the touch and opens after the keyboard is hidden.
	 */
	private OnTouchListener hideKeyboardListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// hide keyboard when click the spinner
			Utils.hideSoftInput(getActivity());
			v.requestFocus();
			return false;
		}
	};

	/**
	 * The image loader is created first because onResume and createChannelIcon use it. The
	 * arguments must hold "action_code", "order" and "preorder". Saved state restores only the two
	 * flags written by onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageLoader();
		actionCode = getArguments().getInt("action_code");
		order = (Order) getArguments().getSerializable("order");
		preorder = (PreOrder) getArguments().getSerializable("preorder");
		hasActivityCreated = false;
		if (savedInstanceState != null) {
			hasActivityCreated = savedInstanceState
					.getBoolean("mHasActivityCreated");
			combinePayment = savedInstanceState.getBoolean("isCombinePayment");
		}
	}

	/**
	 * Channel logos use a PNG cache named "thumbs", limited to a quarter of the memory cache
	 * budget, with fade-in off. The cache is registered with the activity's support fragment
	 * manager.
	 */
	private ImageLoader createChannelImageLoader() {
		ImageLoader imageLoader = new ImageLoader(getActivity(),
				Utils.getLogoSize(getActivity()));
		ImageCache.Builder builder = new ImageCache.Builder(getActivity(),
				"thumbs");
		builder.compressFormat = Bitmap.CompressFormat.PNG;
		builder.setMemCacheSizePercent(0.25f);
		imageLoader.setImageFadeIn(false);
		imageLoader.addImageCache(getActivity().getSupportFragmentManager(), builder);
		return imageLoader;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the loader run tasks again. The wallet balance is refreshed on every resume, so
		// returning from top-up or the user center redraws it.
		imageLoader.setExitTasksEarly(false);
		refreshUserBalance();
		String userName = PreferenceHelper.getInstance(activity).getUserName();
		if (!TextUtils.isEmpty(userName)) {
			userNameText.setText(userName);
		}
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");
		super.onDestroy();
		// Closes the logo cache created in onCreate; the loader is not used after this.
		imageLoader.closeCache();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	private void initImageLoader() {
		imageLoader = createChannelImageLoader();
	}

	/**
	 * Must run before updateHeader, fillChannelList and loadBalanceState, since those write into
	 * the fields bound here. Each view is found by its resource name through ResourceUtils.
	 */
	protected void bindViews(View rootView) {
		currencyText = (TextView) rootView
				.findViewById(ResourceUtils.getViewId(activity,
						"com_prinevia_paysdk_currency"));
		amountText = (TextView) rootView
				.findViewById(ResourceUtils.getViewId(activity,
						"com_prinevia_paysdk_amount"));
		productNameText = (TextView) rootView
				.findViewById(ResourceUtils.getViewId(activity,
						"com_prinevia_paysdk_product_name"));
		channelsInfoView = rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_paysdk_channels_info"));
		channelsArea = rootView.findViewById(ResourceUtils.getViewId(activity,
				"com_prinevia_paysdk_channels_area"));
		userCenterLayout = rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_paysdk_user_center_layout"));
		userNameText = (TextView) rootView.findViewById(ResourceUtils
				.getViewId(activity, "com_prinevia_paysdk_user_name"));
		balanceRoot = rootView.findViewById(ResourceUtils.getViewId(activity,
				"com_prinevia_paysdk_banlance_root"));
		topUpRoot = rootView.findViewById(ResourceUtils.getViewId(activity,
				"com_prinevia_paysdk_topup_root"));
		balanceText = (TextView) rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_paysdk_banlenth"));
		balanceArrow = (ImageView) rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_paysdk_banlenth_right_arrow"));
		clickToPayText = (TextView) rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_paysdk_click_to_pay"));
		useBalanceCheckbox = (CheckBox) rootView.findViewById(ResourceUtils
				.getViewId(activity, "com_prinevia_paysdk_checkbox"));
		creditCardView = rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_paysdk_credit_card"));
		ccNumberEdit = (EditText) rootView.findViewById(ResourceUtils
				.getViewId(activity, "com_prinevia_paysdk_cc"));
		otherInfoView = rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_paysdk_other_info"));
		monthSpinner = (Spinner) rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_prinevia_paysdk_spinner_month"));
		yearSpinner = (Spinner) rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_prinevia_paysdk_spinner_year"));
		monthSpinner.setOnTouchListener(hideKeyboardListener);
		yearSpinner.setOnTouchListener(hideKeyboardListener);
		yearSpinner.setFocusable(true);
		yearSpinner.setFocusableInTouchMode(true);
		// The later request wins, so the month spinner ends up holding focus. The card number
		// field getting focus is what later calls showCreditCardForm.
		yearSpinner.requestFocus();
		yearSpinner.requestFocusFromTouch();
		monthSpinner.setFocusable(true);
		monthSpinner.setFocusableInTouchMode(true);
		monthSpinner.requestFocus();
		monthSpinner.requestFocusFromTouch();
		fillMonths();
		fillYears();
		cvvEdit = (EditText) rootView
				.findViewById(ResourceUtils.getViewId(activity,
						"com_prinevia_paysdk_cvv"));
		payButton = (Button) rootView.findViewById(ResourceUtils.getViewId(
				activity, "com_prinevia_paysdk_buy"));
		payButton.setOnClickListener(payClickListener);
		ccNumberEdit.addTextChangedListener(ccTextWatcher);
		// Focusing the card number collapses the channel icons and shows the expiry and CVV area.
		ccNumberEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showCreditCardForm();
				}
			}
		});

		rootView.findViewById(
				ResourceUtils.getViewId(activity,
						"com_prinevia_paysdk_about_us")).setOnClickListener(
				aboutUsListener);
		rootView.findViewById(
				ResourceUtils.getViewId(activity,
						"com_prinevia_paysdk_dialog_dismiss")).setOnClickListener(
				dismissClickListener);
		// Both listeners are set on the row. onTouch returns false, so the click listener still
		// fires after the pressed background is drawn.
		userCenterLayout.setOnClickListener(userCenterClickListener);
		userCenterLayout.setOnTouchListener(this);
	}

	private void showCreditCardForm() {
		// The container and toggle text are only set by fillChannelList when it meets a group of
		// type 2. Before that, this method does nothing.
		if (channelsContainer == null || categoryToggleText == null) {
			return;
		}
		otherInfoView.setVisibility(View.VISIBLE);
		categoryToggleText.setCompoundDrawablesWithIntrinsicBounds(
				ResourceUtils.getDrawableId(activity,
						"com_prinevia_paysdk_expand"), 0, 0, 0);
		channelsContainer.setVisibility(View.GONE);
	}

	private void showChannelList() {
		if (channelsContainer == null || categoryToggleText == null) {
			return;
		}
		otherInfoView.setVisibility(View.GONE);
		categoryToggleText.setCompoundDrawablesWithIntrinsicBounds(
				ResourceUtils.getDrawableId(activity,
						"com_prinevia_paysdk_collapse"), 0, 0, 0);
		channelsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips between the icon list and the card details, based on the container's current
	 * visibility.
	 */
	private void toggleChannelList() {
		if (channelsContainer == null || categoryToggleText == null) {
			return;
		}

		if (channelsContainer.getVisibility() == View.VISIBLE) {
			showCreditCardForm();
		} else {
			showChannelList();
		}
	}

	/**
	 * Checks only that the fields are non-empty, card number first; the shake plays on the first
	 * empty field only. Example: empty number with empty CVV shakes just the number field. The
	 * spinners always have a selection, so they are not checked.
	 */
	private boolean validateCardInput() {
		boolean valid = false;
		Animation shake = AnimationUtils.loadAnimation(activity,
				ResourceUtils.getAnimId(activity, "com_prinevia_paysdk_shake"));
		String cardNum = ccNumberEdit.getText().toString();
		String cvv = cvvEdit.getText().toString();
		if (TextUtils.isEmpty(cardNum)) {
			ccNumberEdit.startAnimation(shake);
		} else if (TextUtils.isEmpty(cvv)) {
			cvvEdit.startAnimation(shake);
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Outside touches and the default back handling cannot cancel the dialog; back is routed
		// through keyListener instead.
		setCancelable(false);
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setOnKeyListener(keyListener);
		}
		dialogView = inflater.inflate(ResourceUtils.getLayoutId(activity,
				"com_prinevia_paysdk_dialog_channels"), container);
		// Views are bound before the header and channel list are filled, because both write into
		// the bound views.
		bindViews(dialogView);
		/** add amount and product info on the header. */
		updateHeader(preorder.getPriceInfo().getCurrency(), preorder.getPriceInfo().getAmount());
		// fill the channel list.
		LogEvent event = new LogEvent(102);
		if (preorder == null || preorder.getPriceInfo() == null) {
			event.putParam(ParamKey.ExceptionMsg, "fillChannelList exception");
			finishWithError(PaymentErrorCode.PAYMENT_FAILED);
		} else {
			// Uses the combined price only when a balance result is already held. Otherwise the
			// preorder's categories are shown, and if combinePayment was restored, loadBalance
			// below fetches the combined price again.
			if (preorder.getPreOrderData().isBalanceCombinable() && useBalanceCheckbox != null && useBalanceCheckbox.isChecked() && balanceResult != null) {
				fillChannelList(balanceResult.getPriceInfo().getCategories());
				updateHeader(balanceResult.getCurrency(), balanceResult.getAmount());
			} else {
				fillChannelList(preorder.getPriceInfo().getCategories());
			}
		}
		// The log record is added in both cases; the exception message is set only when the price
		// info is missing.
		OperationLogger.getInstance().addRecord(event);
		// Sets the balance row from the preorder's counts. A later loadBalance or refresh call
		// overwrites these counts asynchronously.
		loadBalanceState();
		if (combinePayment) {
			loadBalance();
		}
		return dialogView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG, "onSaveInstanceState");
		outState.putBoolean("mHasActivityCreated", hasActivityCreated);
		outState.putBoolean("isCombinePayment", combinePayment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(TAG, "onActivityCreated mHasActivityCreated==" + hasActivityCreated);
		// For ACTION_CODE_MOBILE, the first show on a fresh instance hides the dialog and tries
		// the first channel. selectChannelByIndex makes the dialog visible again when it cannot
		// pay.
		if (actionCode == PrineVia.ACTION_CODE_MOBILE) {
			// need to check first channel.
			boolean firstShow = getArguments().getBoolean("first_show");
			if (!hasActivityCreated && firstShow) {
				dialogView.setVisibility(View.INVISIBLE);
				selectChannelByIndex(0);
			}
		} else if (actionCode == PrineVia.ACTION_CODE_DIRECT_PAY) {
			// Action code 4 takes the channel id from the order's product detail JSON. After
			// recreation it does not retry and ends as a user cancel. A missing channelId yields
			// "", which matches no channel and fails; a detail that is not JSON fails too.
			dialogView.setVisibility(View.INVISIBLE);
			try {
				if (!hasActivityCreated) {
					JSONObject extension = new JSONObject(
							order.getProductDetail());
					String channel = extension.optString("channelId");
					selectChannelById(channel);
				} else {
					finishWithError(PaymentErrorCode.USER_CANCELED);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				finishWithError(PaymentErrorCode.PAYMENT_FAILED);
			}
		} else if (actionCode == PrineVia.ACTION_CODE_PAY) {
			// For ACTION_CODE_PAY, a saved channel is used only on the first show and only when
			// both the saved channel id and the saved type are non-empty.
			boolean firstShow = getArguments().getBoolean("first_show");
			Log.v(TAG, "firstShow=" + firstShow);
			if (firstShow) {// only handle the first show.
				String chosenChannelId = PreferenceHelper
						.getInstance(activity).getChannelId();
				String easyPayChannelCode = PreferenceHelper.getInstance(
						activity).getChannelType();
				if (!TextUtils.isEmpty(chosenChannelId)
						&& !TextUtils.isEmpty(easyPayChannelCode)) {
					// Example: a saved type "79" when the country check fails shows the list. A
					// saved type "46", which is not in easyPayChannelCodes, pays by the saved id
					// when the instance is fresh.
					if (easyPayChannelCodes.contains(easyPayChannelCode)
							&& !ChannelAvailability.isAvailable(activity,
									order.getCountry())) {
						// the saved channel can't be used here, show the
						// channel list.
						dialogView.setVisibility(View.VISIBLE);
					} else {
						if (!hasActivityCreated) {
							dialogView.setVisibility(View.INVISIBLE);
							selectChannelById(chosenChannelId);
						}
					}
				}
			}
		}
		// Set after every branch, so later calls on this instance and recreated instances skip the
		// automatic payment.
		hasActivityCreated = true;
	}

	/**
	 * Builds the header as the amount, two spaces, the currency and a newline, then the genies
	 * line unless the action is direct pay. The size span starts after the amount digits. Example:
	 * if the amount formats to "4.99", the span covers index 4 onward, so only "4.99" keeps the
	 * view's own size. currencyText is hidden because the currency already appears inside
	 * amountText.
	 */
	private void updateHeader(String currencyValue, double amount) {
		currencyText.setText(currencyValue);
		currencyText.setVisibility(View.GONE);
		String priceValue = Utils.formatAmount(amount);
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.valueOf(priceValue)).append("  ")
				.append(currencyValue).append(" \n");
		String genesNeed = getString(ResourceUtils.getStringId(activity,
				"com_prinevia_paysdk_genies_need"));
		if (actionCode != PrineVia.ACTION_CODE_DIRECT_PAY) {
			// The genies price is cast to int before formatting, which truncates it; for example,
			// 99.7 shows as 99.
			buffer.append(String.format(genesNeed,
					(int) preorder.getPreOrderData().getGeniesPrice()));
		}
		SpannableString span = new SpannableString(buffer.toString());

		span.setSpan(new AbsoluteSizeSpan(14, true), String.valueOf(priceValue)
				.length(), buffer.toString().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		amountText.setText(span);
		productNameText.setText(order.getProductName());
		String userName = PreferenceHelper.getInstance(this.activity)
				.getUserName();
		if (!TextUtils.isEmpty(userName)) {
			userNameText.setText(userName);
		}
	}

	/**
	 * Only groups of type 2 build the list; other types are ignored. Each type-2 group clears the
	 * container and replaces channelList, so with several such groups the last one wins. An empty
	 * list changes nothing.
	 */
	@SuppressLint("NewApi")
	private void fillChannelList(List<ChannelGroup> result) {
		View channelListView = null;
		for (final ChannelGroup channelGroup : result) {
			if (channelGroup.getGroupType() == 2) {
				channelList = channelGroup.getChannels();
				channelListView = channelsInfoView.findViewById(ResourceUtils
						.getViewId(activity,
								"com_prinevia_paysdk_channel_list"));
				channelsContainer = (LinearLayout) channelListView
						.findViewById(ResourceUtils
								.getViewId(activity,
										"com_prinevia_paysdk_channels_1"));
				channelsContainer.removeAllViews();
				categoryToggleText = (TextView) channelListView
						.findViewById(ResourceUtils
								.getViewId(activity,
										"com_prinevia_paysdk_category_info"));
				categoryToggleText.setText(channelGroup.getName());
				categoryToggleText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(activity,
						"com_prinevia_paysdk_collapse"), 0, 0, 0);
				categoryToggleText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						toggleChannelList();
					}
				});
				PaymentChannel creditCardChannel = null;
				PaymentChannel balanceChannel = null;
				for (PaymentChannel channel : channelList) {
					String channelCode = channel.getChannelCode();
					// The channel with code "-1" is the wallet balance. It becomes the tag of the
					// balance row instead of an icon.
					if (channelCode.equals(String.valueOf(-1))) {
						balanceChannel = channel;
					} else {
						// The branches below drop channels whose country check fails or whose
						// required class is missing. A code matched by none of them falls through
						// and gets an icon.
						if (channelCode.equals(String
								.valueOf(17))) {
							boolean isPayable = FortumoActivity.isSupported(activity,
									order.getCountry());
							if (!isPayable) {
								// fortumo payment not supported
								continue;
							}
						} else if (channelCode.equals(String
								.valueOf(63))) {
							if (!Utils.isClassAvailable("net.metaps.sdk.Offer")) {
								// Metaps support not added.
								continue;
							}

						} else if (channelCode.equals(String
								.valueOf(64))) {
							if (!Utils
									.isClassAvailable("com.tapjoy.TapjoyConnect")) {
								// Tapjoy support not added.
								continue;
							}
						} else if (channelCode.equals(String
								.valueOf(62))) {
							if (!Utils
									.isClassAvailable("com.sponsorpay.publisher.ofw.SPOfferWallActivity")) {
								// sponsorpay support not added.
								continue;
							}
						} else if (channelCode.equals(String
								.valueOf(1))) {
							if (!Utils.isClassAvailable("com.mopay.android.api.MopayActivity")) {
								// Mopay support not added.
								continue;
							}
						} else if (channelCode.equals(String
								.valueOf(13))
								|| channelCode.equals(String
										.valueOf(12))
								|| channelCode.equals(String
										.valueOf(91))
								|| channelCode.equals(String
										.valueOf(90))
								|| channelCode.equals(String
										.valueOf(15))) {
							// mimopay support not added.
							if (!(Utils
									.isClassAvailable("com.mimopay.Mimopay") && Utils
									.isClassAvailable("com.mimopay.merchant.Merchant"))) {
								continue;
							}
						} else if (channelCode
								.equals(String
										.valueOf(3))) {
							if (!Utils
									.isClassAvailable("com.paypal.android.sdk.payments.PaymentActivity")) {
								// paypal is not supported
								continue;
							}
						} else if (channelCode.equals(String
								.valueOf(66))) {
							boolean payVia = Easy2PayActivity
									.isSupported(activity,
											order.getCountry());
							if (!payVia) {
								continue;
							}
						} else if (channelCode.equals(String
								.valueOf(79))) {
							boolean payVia = ChannelAvailability.isAvailable(activity,
									order.getCountry());
							if (!payVia) {
								continue;
							}
						} else if (channelCode.equals(String
								.valueOf(80))) {
							boolean payVia = ChannelAvailability.isAvailable(activity,
									order.getCountry());
							if (!payVia) {
								continue;
							}
						} else if (channelCode.equals(String
								.valueOf(71))) {
							boolean payVia = ChannelAvailability.isAvailable(activity,
									order.getCountry());
							if (!payVia) {
								continue;
							}
						} else if (channelCode
								.equals(String.valueOf(65))
								&& channel.getPayMode() == 1) {
							// The card form below is this channel's entry; an icon would pay it
							// with no card typed.
							creditCardChannel = channel;
							continue;
						}
						// Reached only by channels that passed their branch's check.
						ImageView channelIcon = createChannelIcon(channel);
						channelsContainer.addView(channelIcon);
					}
				}
				// With a balance channel present, a click on the row runs balanceClickListener
				// with that channel as the tag.
				if (balanceChannel == null) {
					balanceRoot.setVisibility(View.GONE);
				} else {
					balanceRoot.setTag(balanceChannel);
					balanceRoot.setOnClickListener(balanceClickListener);
				}
				// hide top up.
				topUpRoot.setVisibility(View.GONE);
				// The card form appears only when a code-65, pay-mode-1 channel was found and the
				// preorder does not disable cards. payButton's tag carries that channel to
				// payClickListener.
				if (creditCardChannel != null && !preorder.getPreOrderData().isCreditCardDisabled()) {
					creditCardView.setVisibility(View.VISIBLE);
					payButton.setTag(creditCardChannel);
				} else {
					creditCardView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The icon's tag, description and click listener come from the channel; the icon is a square
	 * of the configured width.
	 */
	private ImageView createChannelIcon(PaymentChannel channel) {
		// prepare the channel icon.
		ImageView channelIcon = new ImageView(activity);
		channelIcon.setBackgroundResource(ResourceUtils.getDrawableId(activity,
				"com_mobogenie_paysdk_bg_pressed"));
		channelIcon.setTag(channel);
		channelIcon.setContentDescription(channel.getName());
		channelIcon.setOnClickListener(channelClickListener);
		channelIcon.setScaleType(ScaleType.FIT_CENTER);
		int iconWidth = getResources().getDimensionPixelSize(
				ResourceUtils.getDimenId(getActivity(),
						"com_prinevia_paysdk_channel_image_width"));
		channelIcon.setLayoutParams(new LinearLayout.LayoutParams(iconWidth,
				iconWidth));
		// The cache key is the logo URL's last path segment in lowercase, or "" when there is
		// none. Example: a path ending in "Logo_A.PNG" gives "logo_a.png".
		Uri logoUrl = Uri.parse(channel.getLogoUrl());
		String cacheKey = null;
		if (logoUrl != null && !TextUtils.isEmpty(logoUrl.getLastPathSegment())) {
			cacheKey = logoUrl.getLastPathSegment().toLowerCase(Locale.US);
		} else {
			cacheKey = "";
		}
		int resId = 0;
		// A bundled drawable is chosen first by file name, then by channel code. Only when neither
		// mapping resolves to a resource is the logo loaded from the URL.
		String logoName = ChannelLogos.BY_FILE_NAME.get(cacheKey);
		if (!TextUtils.isEmpty(logoName)) {
			resId = ResourceUtils.getDrawableId(activity, logoName);
		} else {
			logoName = ChannelLogos.BY_CHANNEL_CODE.get(channel.getChannelCode());
			if (!TextUtils.isEmpty(logoName)) {
				resId = ResourceUtils.getDrawableId(activity, logoName);
			}
		}

		if (resId == 0) {
			imageLoader.loadImage(channel.getLogoUrl(), channelIcon);
		} else {
			channelIcon.setImageResource(resId);
		}
		return channelIcon;
	}

	private void loadBalanceState() {
		// The genies count is cast to int, so any fractional part is dropped.
		currentGenies = (int) preorder.getPreOrderData().getGenies();
		currentCents = preorder.getPreOrderData().getCents();
		updateAmountDisplay();
	}

	/**
	 * Draws the balance text and picks which control the balance row shows. Example with a price
	 * of 100 and a minimum of 10: 50 genies with combining allowed shows the checkbox. 5 genies
	 * shows only the arrow. 150 genies shows the arrow and the click-to-pay text.
	 */
	private void updateAmountDisplay() {
		String genies = activity.getResources().getString(
				ResourceUtils.getStringId(activity,
						"com_prinevia_paysdk_genies"));
		String geniesCount = String.valueOf(currentGenies);
		SpannableString span;
		// Cents appear in parentheses only when positive. When the balance equals the genies price
		// exactly, the order amount is shown in place of the cents.
		if (currentCents > 0) {
			if (currentGenies == preorder.getPreOrderData().getGeniesPrice()) {
				currentCents = preorder.getPriceInfo().getAmount();
			}
			span = new SpannableString(geniesCount + " " + genies + " ("
					+ currentCents + " " + preorder.getPriceInfo().getCurrency() + ")");
		} else {
			span = new SpannableString(geniesCount + " " + genies);
		}
		// A positive count is drawn red and bold over its digits only.
		if (currentGenies > 0) {
			span.setSpan(new ForegroundColorSpan(Color.RED), 0,
					geniesCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new StyleSpan(Typeface.BOLD), 0, geniesCount.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (balanceText != null) {
			balanceText.setText(span);
		}
		double price = preorder.getPreOrderData().getGeniesPrice();
		if (currentGenies >= price
				|| (currentGenies <= 0 || !preorder.getPreOrderData().isBalanceCombinable() || currentGenies <= preorder
						.getPreOrderData().getMinimumGenies())) {
			useBalanceCheckbox.setVisibility(View.GONE);
			balanceArrow.setVisibility(View.VISIBLE);
			if (currentGenies >= price) {
				clickToPayText.setVisibility(View.VISIBLE);
			} else {
				clickToPayText.setVisibility(View.GONE);
			}
		} else {
			useBalanceCheckbox.setVisibility(View.VISIBLE);
			clickToPayText.setVisibility(View.GONE);
			balanceArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * An automatic pick (not "user_click") of a state-0 channel whose price differs from the order
	 * amount shows the list during ACTION_CODE_PAY and does not pay.
	 */
	private void payWithChannel(PaymentChannel channel) {
		// an easy pay that the user didn't pick and whose price differs from
		// the order shows the channel list instead.
		if (channel.getState() == 0 && channel.getPrice() != preorder.getPriceInfo().getAmount()
				&& actionCode == PrineVia.ACTION_CODE_PAY
				&& !channel.getSource().equals("user_click")) {
			dialogView.setVisibility(View.VISIBLE);
		} else {
			PrineViaMainActivity prineViaActivity = ((PrineViaMainActivity) activity);
			// The channel price becomes the amount. The combined amount is added only while the
			// checkbox is checked, a balance result exists and the preorder allows combining.
			channel.setAmount(channel.getPrice());
			if (useBalanceCheckbox.isChecked() && balanceResult != null
					&& preorder.getPreOrderData().isBalanceCombinable()) {
				channel.setCombinedAmount(balanceResult.getAmount());
			}
			// The third argument tells the activity whether the balance is combined.
			prineViaActivity.startChannelPayment(channel, preorder,
					useBalanceCheckbox.isChecked());
			String channelCode = channel.getChannelCode();
			// && binds tighter than ||. The dialog is dismissed when the pay mode is not 1, or
			// when the code is outside noDismissChannelCodes and is not code 65 with extra data.
			// Example: a card payment (code 65, pay mode 1, card JSON) stays open; code 46 with
			// pay mode 2 is dismissed.
			if (!noDismissChannelCodes.contains(channelCode)
					&& !(channelCode.equals(String.valueOf(65)) && !TextUtils
							.isEmpty(channel.getExtraData())) || channel.getPayMode() != 1) {

				dismiss();
			}
		}
	}

	private void selectChannelById(String channelId) {
		// Falls back to the first category's channels when fillChannelList has not set
		// channelList, for example when no type-2 group existed.
		if (channelList == null) {
			List<ChannelGroup> result = preorder.getPriceInfo().getCategories();
			if (result != null && result.size() > 0) {
				channelList = result.get(0).getChannels();
			}
		}
		if (channelList == null || channelList.size() <= 0) {
			finishWithError(PaymentErrorCode.PAYMENT_FAILED);
		} else {
			PaymentChannel easyPayChannel = null;
			// The first channel whose id equals the given one is used.
			for (PaymentChannel channel : channelList) {
				if (channel.getChannelId().equals(channelId)) {
					easyPayChannel = channel;
					break;
				}
			}
			// An unknown id shows the list for ACTION_CODE_PAY and ends with PAYMENT_FAILED for
			// other action codes.
			if (easyPayChannel == null) {
				if (actionCode == PrineVia.ACTION_CODE_PAY) {
					dialogView.setVisibility(View.VISIBLE);
				} else {
					finishWithError(PaymentErrorCode.PAYMENT_FAILED);
				}
			} else {
				// The source is "easy_pay" for ACTION_CODE_PAY and "top_up" for every other action
				// code, including direct pay.
				easyPayChannel
						.setSource(actionCode == PrineVia.ACTION_CODE_PAY ? "easy_pay"
								: "top_up");
				payWithChannel(easyPayChannel);
			}
		}
	}

	/**
	 * try to pay with the channel on the position of {@code index}.
	 */
	private void selectChannelByIndex(int index) {
		if (channelList == null) {
			List<ChannelGroup> result = preorder.getPriceInfo().getCategories();
			if (result != null && result.size() > 0) {
				channelList = result.get(0).getChannels();
			}
		}
		// An index past the end of the list, or no list at all, ends the payment with
		// PAYMENT_FAILED.
		if (channelList == null || channelList.size() <= index) {
			finishWithError(PaymentErrorCode.PAYMENT_FAILED);
		} else {
			// The channel must be in state 0 and priced at the order amount; otherwise the list is
			// shown. Because both hold, payWithChannel's own price check passes later.
			if (channelList.get(index).getState() != 0
					|| channelList.get(index).getPrice() != preorder.getPriceInfo().getAmount()) {
				dialogView.setVisibility(View.VISIBLE);
			} else {
				PaymentChannel firstChannel = channelList.get(index);
				// Codes 17, 79, 80, 66 and 71 also need their country check to pass before paying.
				// Other codes pay directly with source "easy_pay".
				if (firstChannel.getChannelCode().equals(
						String.valueOf(17))) {
					boolean supported = FortumoActivity.isSupported(
							activity, order.getCountry());
					if (!supported) {
						dialogView.setVisibility(View.VISIBLE);
					} else {
						firstChannel.setSource("easy_pay");
						payWithChannel(firstChannel);
					}
				} else if (firstChannel.getChannelCode()
						.equals(String
								.valueOf(79))) {
					boolean supported = ChannelAvailability.isAvailable(activity,
							order.getCountry());
					if (!supported) {
						dialogView.setVisibility(View.VISIBLE);
					} else {
						firstChannel.setSource("easy_pay");
						payWithChannel(firstChannel);
					}
				} else if (firstChannel.getChannelCode().equals(
						String.valueOf(80))) {
					boolean supported = ChannelAvailability.isAvailable(activity,
							order.getCountry());
					if (!supported) {
						dialogView.setVisibility(View.VISIBLE);
					} else {
						firstChannel.setSource("easy_pay");
						payWithChannel(firstChannel);
					}
				} else if (firstChannel.getChannelCode().equals(
						String.valueOf(66))) {
					boolean supported = Easy2PayActivity
							.isSupported(activity, order.getCountry());
					if (!supported) {
						dialogView.setVisibility(View.VISIBLE);
					} else {
						firstChannel.setSource("easy_pay");
						payWithChannel(firstChannel);
					}
				} else if (firstChannel.getChannelCode().equals(
						String.valueOf(71))) {
					boolean supported = ChannelAvailability.isAvailable(activity,
							order.getCountry());
					if (!supported) {
						dialogView.setVisibility(View.VISIBLE);
					} else {
						firstChannel.setSource("easy_pay");
						payWithChannel(firstChannel);
					}
				} else {
					firstChannel.setSource("easy_pay");
					payWithChannel(firstChannel);
				}
			}

		}
	}

	/**
	 * Makes the dialog visible and disables the user-center row while a channel flow runs. The
	 * flow class is chosen by the "channel" entry's code.
	 */
	public void onChannelChosen(Bundle bundle) {
		// process the channel.
		dialogView.setVisibility(View.VISIBLE);
		setPayEnabled(false);
		PaymentChannel channel = (PaymentChannel) bundle
				.getSerializable("channel");
		String channelCode = channel.getChannelCode();
		if (channelCode.equals(String
				.valueOf(46))) {
			// View.findViewById matches the view's own id first, so this lookup yields
			// channelsArea itself when the id is its own.
			activeChannelHandler = new Code46PayFlow(activity,
					channelsArea.findViewById(ResourceUtils.getViewId(activity,
							"com_prinevia_paysdk_channels_area")), bundle);
		} else if (channelCode.equals(String
				.valueOf(13))
				|| channelCode.equals(String
						.valueOf(12))
				|| channelCode.equals(String
						.valueOf(91))
				|| channelCode.equals(String
						.valueOf(90))
				|| channelCode.equals(String
						.valueOf(15))) {
			activeChannelHandler = new MimopayPayFlow(activity,
					channelsArea.findViewById(ResourceUtils.getViewId(activity,
							"com_prinevia_paysdk_channels_area")), bundle);
		} else if (channelCode.equals(String
				.valueOf(40))
				|| channelCode.equals(String
						.valueOf(42))
				|| channelCode.equals(String
						.valueOf(41))
				|| channelCode.equals(String
						.valueOf(43))) {
			activeChannelHandler = new Code40To43PayFlow(activity,
					channelsArea.findViewById(ResourceUtils.getViewId(activity,
							"com_prinevia_paysdk_channels_area")), bundle);
		} else if (channelCode.equals(String
				.valueOf(10))) {
			activeChannelHandler = new Code10PayFlow(activity,
					channelsArea.findViewById(ResourceUtils.getViewId(activity,
							"com_prinevia_paysdk_channels_area")), bundle);
		}
		// The finish callback re-enables the user-center row once the flow reports completion.
		if (activeChannelHandler != null) {
			activeChannelHandler
					.setListener(new PayFlowController.FinishCallback() {

						@Override
						public void onFinish() {
							setPayEnabled(true);
						}
					});
		}
	}

	/**
	 * Only the user-center row is toggled; channel icons and the card form stay clickable.
	 */
	private void setPayEnabled(boolean enabled) {
		userCenterLayout.setEnabled(enabled);
	}

	/**
	 * Used by the back key and the dismiss button. It logs event 106 before reporting the cancel
	 * to the activity.
	 */
	private void cancelPayment() {
		LogEvent event = new LogEvent(106);
		OperationLogger.getInstance().addRecord(event);
		finishWithError(PaymentErrorCode.USER_CANCELED);

	}

	/**
	 * bring up the top up page.
	 */
	private void openTopUp() {
		// The top-up result returns to the activity through REQUEST_TOP_UP_CODE, not to this
		// dialog. The current orientation and the order go along as extras.
		dismiss();
		Intent intent = new Intent();
		intent.setClass(activity, TopUpFragmentActivity.class);
		intent.putExtra("action_code", PrineVia.ACTION_CODE_TOPUP);
		intent.putExtra("orientation", activity.getResources()
				.getConfiguration().orientation);
		intent.putExtra("order", order);
		activity.startActivityForResult(intent,
				PrineVia.REQUEST_TOP_UP_CODE);
	}

	private String formatGenies(int genies) {
		// Example: 120 becomes "120 " followed by the localized genies label.
		return new StringBuilder().append(genies).append(" ")
				.append(getString(ResourceUtils.getStringId(activity,
						"com_prinevia_paysdk_genies"))).toString();
	}

	/**
	 * A separate platform dialog on top of this one. OK pays with the balance channel and no
	 * combining; cancel only closes.
	 */
	private void showConfirmDialog(final PaymentChannel balanceChannel) {
		final Dialog dialog = new Dialog(activity,
				ResourceUtils.getStyleId(activity,
						"com_mobogenie_paysdk_dialog_payment_channels"));
		dialog.setContentView(ResourceUtils.getLayoutId(activity,
				"com_prinevia_paysdk_makesure_dialog"));
		((TextView) dialog.findViewById(ResourceUtils.getViewId(activity,
				"com_prinevia_paysdk_text"))).setText(ResourceUtils.getStringId(
				activity, "com_prinevia_paysdk_string_wallet_make_sure"));
		final Button okButton = (Button) dialog.findViewById(ResourceUtils
				.getViewId(activity, "com_mobogenie_mimo_btn_ok"));
		Button cancelButton = (Button) dialog.findViewById(ResourceUtils
				.getViewId(activity, "com_mobogenie_mimo_btn_cancel"));
		TextView all = (TextView) dialog.findViewById(ResourceUtils.getViewId(
				getActivity(), "current_all_cents"));
		TextView require = (TextView) dialog.findViewById(ResourceUtils
				.getViewId(getActivity(), "require_cents"));
		require.setText(formatGenies(currentGenies));
		all.setText(formatGenies((int) preorder.getPreOrderData().getGeniesPrice()));
		dialog.show();
		okButton.setTag(balanceChannel);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PaymentChannel balanceChannel = (PaymentChannel) v.getTag();
				((PrineViaMainActivity) activity).startChannelPayment(balanceChannel,
						preorder, false);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Cancel and the close icon call cancel(), which runs the cancel listener and re-shows the
	 * payment fragment. Login calls dismiss(), which skips that listener and opens the user center
	 * in mode 1. Top-up opens top-up and re-shows the payment fragment itself.
	 */
	private void showInsufficientBalance() {
		final Dialog dialog = new Dialog(activity,
				ResourceUtils.getStyleId(activity,
						"com_mobogenie_paysdk_dialog_payment_channels"));
		dialog.setContentView(ResourceUtils.getLayoutId(activity,
				"com_prinevia_paysdk_insufficient_balance"));
		Button loginButton = (Button) dialog.findViewById(ResourceUtils
				.getViewId(activity, "com_mobogenie_mimo_btn_login"));
		Button topupButton = (Button) dialog.findViewById(ResourceUtils
				.getViewId(activity, "com_mobogenie_mimo_btn_topup"));
		Button cancelButton = (Button) dialog.findViewById(ResourceUtils
				.getViewId(activity, "cancel_btn"));
		TextView needTextView = (TextView) dialog.findViewById(ResourceUtils
				.getViewId(activity, "com_prinevia_paysdk_need_genies"));
		TextView balanceTextView = (TextView) dialog.findViewById(ResourceUtils
				.getViewId(activity, "com_prinevia_paysdk_balance"));
		ImageView closeButton = (ImageView) dialog.findViewById(ResourceUtils
				.getViewId(activity, "com_prinevia_paysdk_dialog_dismiss"));
		needTextView.setText(getString(ResourceUtils.getStringId(activity,
				"com_prinevia_paysdk_available_balance"))
				+ formatGenies(currentGenies));
		balanceTextView.setText(getString(ResourceUtils.getStringId(activity,
				"com_prinevia_paysdk_need_genies"))
				+ formatGenies((int) preorder.getPreOrderData().getGeniesPrice()));
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UserCenterActivity.launch(activity,
						preorder.getPreOrderData().getSessionId(), preorder.getPreOrderData().getUserId() + "",
						preorder.getPreOrderData().getUserName(), 1,
						order.getCountry(),
						preorder.getPreOrderData().getUserType(), preorder.getPreOrderData().getUserLevel(), order);
			}
		});
		topupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTopUp();
				dialog.dismiss();
				if (activity instanceof PrineViaMainActivity) {
					((PrineViaMainActivity) activity).showPaymentFragment();
				}
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (activity instanceof PrineViaMainActivity) {
					((PrineViaMainActivity) activity).showPaymentFragment();
				}
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * The cast needs the host activity to be a PrineViaMainActivity; any other host throws
	 * ClassCastException.
	 */
	private void finishWithError(PaymentErrorCode errorCode) {
		((PrineViaMainActivity) activity).finishWithErrorCode(errorCode);
	}

	protected void showLoading() {
		showLoading(null);
	}

	/**
	 * The loading dialog is created once and reused. A null or empty message becomes the localized
	 * loading string, and show is called only when the dialog is not already visible.
	 */
	protected void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity, "");
			loadingDialog.setCancelable(false);
			loadingDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					hideLoading();
				}
			});
		}
		if (TextUtils.isEmpty(message)) {
			message = getString(ResourceUtils.getStringId(activity,
					"com_prinevia_paysdk_loading"));
		}
		loadingDialog.setMessage(message);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();

		}
	}

	/**
	 * Cancels rather than dismisses, so the cancel listener set in showLoading also runs.
	 */
	protected void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Does nothing without a stored user id, and then the checkbox stays in its toggled state. The
	 * request carries the preorder's price and payment id plus device data, and pay type 1.
	 */
	private void loadBalance() {
		BalanceRequest request = new BalanceRequest();
		String userId = PreferenceHelper.getInstance(activity).getUserId();
		if (!TextUtils.isEmpty(userId)) {
			request.setUserId(userId);
			request.setAppId(Utils.getAppId(activity));
			request.setAmount(preorder.getPriceInfo().getAmount());
			request.setCurrency(preorder.getPriceInfo().getCurrency());
			request.setPaymentId(preorder.getPriceInfo().getPaymentId());
			// The operation id links this request to the logger's current operation.
			request.setOperateId(OperationLogger.getInstance().operateId);
			request.setLogoSize(Utils.getLogoSize(activity));
			request.setPayType(1);
			request.setPhoneNumber(Utils.getPhoneNumber(activity));
			request.setVersionType("8");
			request.setVersionName("PRO-2.2.6.2951");
			request.setMccMnc(Utils.getMCCMNC(activity));
			request.setAppSecret(order.getAppSecret());
			new CombineBalanceTask(activity) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoading();
				}

				// A balance that covers the genies price only redraws the balance row. A shortfall
				// also redraws the channels and the header from the combined price info.
				@Override
				protected void onSuccess(BalanceResult result) {
					super.onSuccess(result);
					hideLoading();
					balanceResult = result;
					if (result != null) {
						currentGenies = (int) result.getGenies();
						currentCents = result.getCents();
						if (currentGenies >= preorder.getPreOrderData().getGeniesPrice()) {
							updateAmountDisplay();
						} else {
							if (currentGenies != preorder.getPreOrderData().getGeniesPrice()) {
								updateAmountDisplay();
							}
							fillChannelList(result.getPriceInfo().getCategories());
							updateHeader(result.getCurrency(), result.getAmount());
						}
					}
				}

				@Override
				protected void onError(ErrorResult errorResult) {
					super.onError(errorResult);
					hideLoading();
					// On failure the combined mode is turned off in both the checkbox and the
					// saved flag, so the display stays on the preorder price.
					useBalanceCheckbox.setChecked(false);
					combinePayment = false;
				}
			}.execute(request);
		}
	}

	/**
	 * get balance state.
	 */
	private void refreshUserBalance() {
		// Runs only when a user id is stored, and asks for the wallet balance in the preorder's
		// currency.
		final TokenRequest request = new TokenRequest();
		String userId = PreferenceHelper.getInstance(activity).getUserId();
		if (!TextUtils.isEmpty(userId)) {
			request.setUserId(userId);
			request.setCurrency(preorder.getPriceInfo().getCurrency());
			new RequestBalanceTask(activity) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onSuccess(WalletBalance result) {
					super.onSuccess(result);
					// The counts are always stored, but the views are redrawn only while the
					// fragment is visible. When the balance covers the price, the header goes back
					// to the preorder's own price.
					if (activity != null) {
						currentGenies = result.getGenies();
						currentCents = result.getCents();
						if (isVisible()) {
							updateAmountDisplay();
							if (currentGenies >= preorder.getPreOrderData().getGeniesPrice()) {
								updateHeader(preorder.getPriceInfo().getCurrency(), preorder.getPriceInfo().getAmount());
							}
						}

					}
				}

				@Override
				protected void onError(ErrorResult errorResult) {
					super.onError(errorResult);
				}
			}.execute(request);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shows the pressed background on ACTION_DOWN and clears it on ACTION_UP. Returning false
		// lets the click listener fire.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			userCenterLayout
					.setBackgroundResource(ResourceUtils.getDrawableId(
							activity,
							"com_prinevia_paysdk_usericon_clicked_bg"));
			break;
		case MotionEvent.ACTION_UP:
			userCenterLayout.setBackgroundResource(0);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * format the card number with " " insert.
	 * 
	 * @param cardNumber
	 * @return
	 */
	public String formatCardNumber(String cardNumber) {
		// Returns null for empty input, and input of up to four characters unchanged. Callers
		// strip spaces first. Example: "1234567890" gives num 2 and mode 2, so the result is "1234
		// 5678 90".
		String result = cardNumber;
		if (TextUtils.isEmpty(cardNumber)) {
			result = null;
		} else if (cardNumber.length() > 4) {
			int num = cardNumber.length() / 4;
			int mode = cardNumber.length() % 4;
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < num; i++) {
				builder.append(cardNumber.substring(i * 4, (i + 1) * 4))
						.append(" ");
				// After the last full group, the remainder is appended. With no remainder, the
				// trailing space is removed instead, so "12345678" becomes "1234 5678".
				if (i == num - 1) {
					if (mode != 0) {// cardNumber.length()%4 != 0
						builder.append(cardNumber.subSequence(num * 4,
								cardNumber.length()));
					} else {
						// remove the trailing space
						builder.delete(builder.toString().length() - 1,
								builder.toString().length());
					}
				}
			}
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Each month string is an item shown with the spinner text layout.
	 */
	private void fillMonths() {
		ArrayAdapter<String> monthsAdapter = new ArrayAdapter<String>(activity,
				ResourceUtils.getLayoutId(activity,
						"com_prinevia_paysdk_spinner_text"));
		for (String month : monthNames) {
			monthsAdapter.add(month);
		}
		monthSpinner.setAdapter(monthsAdapter);
	}

	private void fillYears() {
		ArrayAdapter<String> yearsAdapter = new ArrayAdapter<String>(activity,
				ResourceUtils.getLayoutId(activity,
						"com_prinevia_paysdk_spinner_text"));
		// Fourteen years are listed, from the current year Y through Y + 13.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = year; i < year + 14; i++) {
			yearsAdapter.add(String.valueOf(i));
		}
		yearSpinner.setAdapter(yearsAdapter);
	}
}
