/*
 * Runs an SMS payment inside a dialog: it sends a text made of the channel's SMS body and the
 * trace serial number, then polls the order status until the order is paid, fails or the retries
 * run out. The sent-SMS broadcast sets smsReceived and posts handler message 2, which runs
 * queryPayment; each unfinished answer posts it again after period milliseconds, at most maxTimes
 * times. Success, failure and processing each show a colored title, then after a delay remove the
 * fragment and report to PrineViaMainActivity. The finished, cancelMode, animating and resultSent
 * flags link button clicks, worker threads and the handler.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.PaymentResult;
import com.prinevia.paysdk.PaymentState;
import com.prinevia.paysdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifyFragment extends ChannelDialogFragment {

	/**
	 * Filled in onCreate from the arguments on first creation, or from the saved state after
	 * recreation; onSaveInstanceState writes them back under the same keys.
	 */
	private int actionCode;
	private Order order;
	private PreOrder preOrder;
	private PaymentChannel channel;
	private TraceInfo trace;
	
	private LinearLayout btnLinear;
	private LinearLayout infoLinear;
	private LinearLayout loadingLinear;
	private LinearLayout timeoutLayout;
	private ProgressBar progressBar;
	
	private TextView noticeTitle;
	private TextView noticeContent;
	private TextView infoLabel;
	private TextView infoText;
	private Button confirmButton;
	private Button cancelButton;
	private Button btnConfirm;
	private Button btnCancel;
	private TextView lightText;
	
	private LoadingDialog loadingDialog;
	private SmsSentReceiver smsReceiver = new SmsSentReceiver();
	String shortCode;
	String smsBody;
	

	/**
	 * Set by the cancel button, showFailure and showProcessing. Once it is true, scheduleRetry
	 * drops queued polls instead of posting new ones.
	 */
	private boolean finished = false;
	/**
	 * Set by SmsSentReceiver and kept across recreation, so onActivityCreated can skip sending the
	 * SMS again and go straight to polling.
	 */
	private boolean smsReceived = false;
	/**
	 * String resource ids that the tip thread cycles through as tipIndex % 3, so indexes 0, 1, 2,
	 * 3 show texts 0, 1, 2, 0.
	 */
	int[] tipTexts = new int[3];
	private int tipIndex = 0;
	private boolean animating = false;
	/**
	 * The first btnCancel press turns this on and relabels the pair; while it is on, btnConfirm
	 * confirms the cancel instead of starting the tips.
	 */
	private boolean cancelMode = false;
	/**
	 * Only the value "1" changes behaviour. With "-1", initSmsState sends the SMS at once, and
	 * after recreation onActivityCreated shows the timeout layout and polls.
	 */
	private String statusFlag = "-1";
	private boolean hasConfirmed = false;
	
	/**
	 * Built with no Looper argument, so it runs on the thread that creates the fragment. Message 2
	 * is the only one handled, and every poll goes through it.
	 */
	private Handler handler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				queryPayment();
				break;
			}
			}
		}
	};
	
	/**
	 * Cleared by each sendSms and set only when a consumed payment is found. The 10-second timer
	 * shows the timeout layout only while it is false.
	 */
	private boolean resultSent = false;

	private PrineViaMainActivity mainActivity;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The dialog can only end through its buttons or the result flow: it is not cancelable,
		// and the key listener consumes back presses.
		setCancelable(false);
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The width is three quarters of the screen width in integer math; for example, 1080
			// gives 810.
			dialog.getWindow().setLayout((PrineViaMainActivity.screenWidth*3)/4, LayoutParams.WRAP_CONTENT);
			dialog.setOnKeyListener(new OnKeyListener() {

                @Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						 return true;  
					}
					return false;
				}
			});
		}
		// The ids are resolved by name at runtime, which is why the array is filled here and not
		// at field initialization.
		tipTexts[0] = ResourceUtils.getStringId(mainActivity,"com_prinevia_paysdk_string_dialog_notice_txt1");
		tipTexts[1] = ResourceUtils.getStringId(mainActivity,"com_prinevia_paysdk_string_dialog_notice_txt2");
		tipTexts[2] = ResourceUtils.getStringId(mainActivity,"com_prinevia_paysdk_string_dialog_notice_txt3");
		
		rootView = inflater.inflate(ResourceUtils.getLayoutId(mainActivity, "com_prinevia_paysdk_loading_dialog_layout"), null);
    	progressBar = (ProgressBar) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "progressBar"));
    	noticeTitle = (TextView) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "notice_title"));
    	noticeContent = (TextView) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "notice_content"));
    	infoLabel = (TextView) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "info_label"));
    	infoText = (TextView) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "infos"));
    	confirmButton = (Button) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "confirm"));
    	cancelButton = (Button) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "cancel"));
    	btnLinear = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "btn_linear"));
    	infoLinear = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "info_linear"));
    	loadingLinear = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "loadinglinear"));
    	timeoutLayout= (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "timeout_dialog"));
    	btnConfirm = (Button) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "btn_confirm"));
    	btnCancel = (Button) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "btn_cancel"));
    	lightText = (TextView) rootView.findViewById(ResourceUtils.getViewId(mainActivity, "light_text"));
    	
    	// The title reads amount, currency and "?" until a result screen replaces it.
    	noticeTitle.setText(trace.getAmount()+" "+trace.getCurrency()+" ?");
    	noticeContent.setText(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_fortumo_api_loading")));

		// Marks the flow finished so pending polls stop, then fails with USER_CANCELED.
		cancelButton.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
            	finished = true;
				String msg = getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_fortumo_api_failed"));
				showFailure(PaymentErrorCode.USER_CANCELED, msg);
			}
		});
		
		btnConfirm.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
            	// Outside cancel mode, this starts one worker that posts the next tip to the UI
            	// thread every 3 seconds until animating is cleared. The animating guard keeps
            	// repeated clicks from starting a second worker.
            	if (!cancelMode) {
            		if(!animating){
    					animating = true;
    					new Thread(new Runnable() {

                            @Override
							public void run() {
								while (animating) {
									mainActivity.runOnUiThread(new Runnable() {

                                        @Override
										public void run() {
											lightText.setText(tipTexts[tipIndex%3]);
										}
									});
									try {
										Thread.sleep(3000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									tipIndex++;
								}
							}
						}).start();
    				}
                } else {
                	// In cancel mode this press confirms the cancel, so the animation stops and
                	// the flow fails with USER_CANCELED.
                	cancelMode = false;
                	animating = false;
                	String msg = getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_dialog_cancel_notice"));
    				showFailure(PaymentErrorCode.USER_CANCELED, msg);
                }
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
				// Each press stops the tips and toggles cancelMode, swapping the button labels and
				// the notice text between the cancel prompt and the normal prompt.
				animating = false;
            	if (!cancelMode) {
            		cancelMode = true;
        			btnConfirm.setText(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_dialog_confirm_btn_ok")));
        			btnCancel.setText(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_dialog_cancel_btn_back")));
        			lightText.setText(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_dialog_cancel_notice")));
            	} else {
            		cancelMode = false;
            		btnConfirm.setText(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_dialog_confirm_btn")));
        			btnCancel.setText(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_dialog_cancel_btn")));
        			lightText.setText(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_dialog_notice_txt")));
            	}
			}
		});

		// The view stays hidden until initSmsState or onActivityCreated makes it visible.
		rootView.setVisibility(View.GONE);
		return rootView;
	}
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be PrineViaMainActivity.
		this.mainActivity = (PrineViaMainActivity) activity;
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(SmsVerifyFragment.class.getName(), "onActivityCreated");
		
		// Without a received broadcast, the SMS flow starts fresh. After recreation with
		// smsReceived set, no SMS is sent again: the timeout layout is shown and a query is posted
		// at once, unless statusFlag is "1" and the user has not confirmed.
		if(!smsReceived){
			initSmsState();
		}else{
			if("1".equals(statusFlag)){
				if(hasConfirmed){
					loadingLinear.setVisibility(View.INVISIBLE);
					timeoutLayout.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(2);
				}else{
					loadingLinear.setVisibility(View.VISIBLE);
					timeoutLayout.setVisibility(View.INVISIBLE);
				}
			}else{
				loadingLinear.setVisibility(View.INVISIBLE);
				timeoutLayout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(2);
			}
			rootView.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(SmsVerifyFragment.class.getName(), "onSaveInstanceState");
		// These keys match the argument keys, so onCreate reads the same names from either bundle.
		outState.putInt("action_code", this.actionCode);
		outState.putBoolean("mHasConfirmed", hasConfirmed);
		outState.putBoolean("mSmsReceived", smsReceived);
		if (this.order != null) {
			outState.putSerializable("order", this.order);
		}
		if (this.preOrder != null) {
			outState.putSerializable("preorder", this.preOrder);
		}
		if (this.channel != null) {
			outState.putSerializable("channel", this.channel);
		}
		if(this.trace != null){
			outState.putSerializable("trace", this.trace);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(SmsVerifyFragment.class.getName(), "onCreate");
		// The flag is reset first and then overwritten from the saved state when there is one, so
		// a fresh creation always starts unconfirmed.
		this.hasConfirmed = false;
		if (savedInstanceState == null) {
			this.actionCode = getArguments().getInt("action_code");
			this.order = (Order) getArguments().getSerializable("order");
			this.preOrder = (PreOrder) getArguments()
					.getSerializable("preorder");
			this.channel = (PaymentChannel) getArguments().getSerializable(
					"channel");
			this.trace = (TraceInfo) getArguments().getSerializable("trace");
		} else {
			this.hasConfirmed = savedInstanceState.getBoolean("mHasConfirmed");
			this.smsReceived = savedInstanceState.getBoolean("mSmsReceived");
			this.actionCode = savedInstanceState.getInt("action_code");
			this.order = (Order) savedInstanceState.getSerializable("order");
			this.preOrder = (PreOrder) savedInstanceState
					.getSerializable("preorder");
			this.channel = (PaymentChannel) savedInstanceState
					.getSerializable("channel");
			this.trace = (TraceInfo) savedInstanceState.getSerializable("trace");
			savedInstanceState.getSerializable("result");
		}
		
		// Reset on each creation, so a recreated fragment gets the full maxTimes retries again.
		retryCount = 0;
		loadingDialog = new LoadingDialog(this.mainActivity,"");
		loadingDialog.setMessage(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_loading")));
		// The channel's other JSON supplies times and period. If parsing fails, both stay 0, and
		// the first unfinished answer goes straight to showProcessing. With times 5, there are
		// five retries (six queries) before processing is shown.
		String other = channel.getOther();
		JSONObject otherJson = null;
		try {
			otherJson = new JSONObject(other);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(otherJson == null){
			try {
				throw new Exception("Other is NULL");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			maxTimes = otherJson.optInt("times");
			period = otherJson.optInt("period");
		}
		
		// The action matches the PendingIntent built in sendSms. The receiver is registered here
		// and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.prinevia.sdk.sms.sended");
		this.mainActivity.registerReceiver(smsReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(SmsVerifyFragment.class.getName(), "onDestroy");
		// Drops queued polls and the delayed finish runnables, so nothing queries or reports after
		// the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		if(smsReceiver != null){
			this.mainActivity.unregisterReceiver(smsReceiver);
		}
	}

	/**
	 * Runs two workers. One sends body_serial, for example "PAY_123", with a broadcast for the
	 * sent-SMS action. The other waits 10 seconds and then shows the timeout layout unless a
	 * result has arrived.
	 */
	public void sendSms(final String shortCode, final String smsBody) {
		resultSent = false;

		new Thread(new Runnable() {

			@Override
			public void run() {
				SmsSender.sendTextMessage(shortCode, smsBody + "_" + trace.getSerialNumber(),
						PendingIntent.getBroadcast(mainActivity, 0, new Intent(
								"com.prinevia.sdk.sms.sended"), 0), null);
			}
		}).start();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(!resultSent){
							timeoutLayout.setVisibility(View.VISIBLE);
							loadingLinear.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		}).start();


	}

	private void initSmsState() {

		rootView.setVisibility(View.VISIBLE);
		
		// The parameters are pipe-separated, with the body at index 1 and the short code at index
		// 2. For example, "x|PAY|12345" gives body PAY and code 12345; fewer than three parts
		// throws.
		String smsParams = channel.getSmsParams();
		String[] parts = smsParams.split("\\|");
		shortCode = parts[2];
		smsBody = parts[1];
		// When statusFlag is "1", sending waits for confirmButton instead of happening here.
		if(!"1".equals(statusFlag)){
			progressBar.setVisibility(View.VISIBLE);
			btnLinear.setVisibility(View.GONE);
			infoLinear.setVisibility(View.GONE);

			sendSms(shortCode, smsBody);
		}
		infoLabel.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
			}
		});
		
		// Records the confirmation so that a recreated fragment polls instead of waiting, then
		// sends the SMS.
		confirmButton.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
				hasConfirmed = true;
				progressBar.setVisibility(View.VISIBLE);
				btnLinear.setVisibility(View.GONE);
				infoLinear.setVisibility(View.GONE);
				sendSms(shortCode, smsBody);
			}
		});
	}

	/**
	 * commitAllowingStateLoss lets the delayed result runnables remove the fragment even after the
	 * activity has saved its state.
	 */
	private void dismissSelf(){
        FragmentTransaction ft = mainActivity.getSupportFragmentManager()
                .beginTransaction();

        ft.remove(this);
        ft.commitAllowingStateLoss();
	}
	
	/**
	 * Counts the polls posted by scheduleRetry, compared against maxTimes.
	 */
	private int retryCount = 0;

	private int maxTimes;

	/**
	 * Delay in milliseconds between polls, passed to sendEmptyMessageDelayed.
	 */
	private long period;
	
	/**
	 * The query is signed with the order's app secret over the order id, app id and operate id.
	 * Its answer decides between success, failure and another retry.
	 */
	private void queryPayment() {
		OrderRequest request = new OrderRequest();
		request.setCyOrderId(preOrder.getPreOrderData().getCyOrderId());
		request.setAppId(Utils.getAppId(mainActivity));
		request.setOperateId(OperationLogger.getInstance().operateId);
		request.setSign(request.generateSign(order.getAppSecret()));
		new QueryOrderTask(mainActivity) {
			@Override
			protected void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(QueryResult response) {
				super.onSuccess(response);
				// Code -1 is logged as event 104 and ends the flow as PAYMENT_FAILED without
				// retrying.
				if (response.getCode() == -1) {
					LogEvent e = new LogEvent(104);
					e.putParam(ParamKey.ExceptionMsg, "Easy2Pay (code:-1)");
					OperationLogger.getInstance().addRecord(e);
					String msg = getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_fortumo_api_failed"));
					showFailure(PaymentErrorCode.PAYMENT_FAILED, msg);
				} else {
					Log.v("mRetryTimes", "mRetryTimes=" + retryCount);
					// Part, full and excess payments count as paid. Refund and charge-back states
					// fail at once, and any other state schedules another poll.
					if (response.getPaymentState() != PaymentState.STATUS_PART
							&& response.getPaymentState() != PaymentState.STATUS_FULL
							&& response.getPaymentState() != PaymentState.STATUS_EXCESS) {
						if (response.getPaymentState() == PaymentState.STATUS_REFUND
								|| response.getPaymentState() == PaymentState.STATUS_CHARGE_BACK
								|| response.getPaymentState() == PaymentState.STATUS_REFUND) {
							String msg = getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_fortumo_api_failed"));
							showFailure(PaymentErrorCode.PAYMENT_FAILED, msg);
						} else {
							scheduleRetry(response);
						}
						
					} else {
						// A paid but unconsumed order fails with PAYMENT_UNCONSUMED, which
						// showFailure turns into a toast and a direct error finish.
						if (!response.isConsumed()) {
							String msg = getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_fortumo_api_failed"));
							showFailure(PaymentErrorCode.PAYMENT_UNCONSUMED, msg);
						} else {
							// Set before showing success, so the 10-second timer no longer shows
							// the timeout layout.
							resultSent = true;
							PaymentResult result = new PaymentResult();
							result.setPaymentState(response.getPaymentState());
							result.setOrder(order);
							result.setRealAmount(response.getRealAmount());
							result.setRealCurrency(response.getRealCurrency());
							result.setCyOrderId(preOrder.getPreOrderData().getCyOrderId());
							result.setRate(response.getRate());
							showSuccess(result);
						}
					}
				}

			}

			@Override
			protected void onError(ErrorResult errorResult) {
				super.onError(errorResult);
				// A request error is treated like an unfinished answer and uses up one retry.
				scheduleRetry(null);
			}
		}.execute(request);
	}

	/**
	 * Reached when the retries run out. It stops further polls and, after 3 seconds, reports
	 * STATUS_PROCESSING with the order id through finishWithFailedPayment.
	 */
	private void showProcessing() {
		animating = false;
		finished = true;
		loadingLinear.setVisibility(View.VISIBLE);
		timeoutLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		noticeTitle.setTextColor(Color.YELLOW);
		noticeTitle.setText(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_fortumo_api_wait")));
		noticeContent.setVisibility(View.GONE);
		
		handler.postDelayed(new Runnable() {

            @Override
			public void run() {
				dismissSelf();
				PaymentResult result = new PaymentResult();
				result.setPaymentState(PaymentState.STATUS_PROCESSING);
				result.setOperateId(OperationLogger.getInstance().operateId);
				result.setOrder(order);
				result.setCyOrderId(preOrder.getPreOrderData().getCyOrderId());
				mainActivity.finishWithFailedPayment(result);
			}
		}, 3000);
	}
	
	/**
	 * Sets finished so scheduleRetry stops polling, and drops a queued poll. Shows the message in
	 * red, then after 2 seconds removes the dialog and reports the code.
	 */
	private void showFailure(final PaymentErrorCode code,final String errorMessage) {
		animating = false;
		finished = true;
		// The failure can come before the view was shown, since cancellation and query errors do
		// not depend on visibility.
		rootView.setVisibility(View.VISIBLE);
		loadingLinear.setVisibility(View.VISIBLE);
		timeoutLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		noticeTitle.setTextColor(Color.RED);
		noticeTitle.setText(errorMessage);
		noticeContent.setVisibility(View.GONE);
		handler.removeMessages(2);

		
		handler.postDelayed(new Runnable() {

            @Override
			public void run() {
				dismissSelf();
				// The toast runs only for PAYMENT_UNCONSUMED and comes after the fragment is
				// removed.
				if (code == PaymentErrorCode.PAYMENT_UNCONSUMED) {
					ToastUtils.makeToast(mainActivity,
							ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_unconfumed_tip"),
							Toast.LENGTH_LONG).show();
				}
				// Unconsumed payments and action code 4 finish with the error code directly
				if (code == PaymentErrorCode.PAYMENT_UNCONSUMED
						|| actionCode == PrineVia.ACTION_CODE_DIRECT_PAY) {
					mainActivity.finishWithErrorCode(code);
				} else {
					mainActivity.onPaymentError(SmsVerifyFragment.this, code);
				}
			}
		}, 2000);
	}

	/**
	 * Unlike the failure and processing paths, this does not set finished; the result reaches the
	 * activity with the channel attached after 3 seconds.
	 */
	private void showSuccess(final PaymentResult pResult) {
		animating = false;
		loadingLinear.setVisibility(View.VISIBLE);
		timeoutLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		noticeTitle.setTextColor(Color.GREEN);
		noticeTitle.setText(Html.fromHtml(getString(ResourceUtils.getStringId(mainActivity, "com_prinevia_paysdk_string_fortumo_api_success"))));
		noticeContent.setVisibility(View.GONE);
		
		handler.postDelayed(new Runnable() {

            @Override
			public void run() {
				dismissSelf();
				pResult.setChannel(channel);

				mainActivity.finishWithSuccess(pResult);
			}
		}, 3000);
	}
	
	/**
	 * Each call posts one more poll while retryCount is below maxTimes. For example, with maxTimes
	 * 2, calls post polls at counts 0 and 1, and the third call shows processing.
	 */
	private void scheduleRetry(QueryResult pResult) {
		if (finished) {
			handler.removeMessages(2);
		} else {
			if (retryCount <= maxTimes - 1) {
				retryCount++;
				handler.sendEmptyMessageDelayed(2, period);
			} else {
				handler.removeMessages(2);
				showProcessing();
			}
		}
	}
	
	/**
	 * Each broadcast with the sent-SMS action marks the SMS as received and starts the first query
	 * at once.
	 */
	class SmsSentReceiver extends BroadcastReceiver {

        @Override
		public void onReceive(Context context, Intent intent) {
			smsReceived = true;
			handler.sendEmptyMessage(2);
		}
		
	}

}
