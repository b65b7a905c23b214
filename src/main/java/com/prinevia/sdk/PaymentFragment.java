/*
 * Polling runs through a PollHandler that posts delayed messages back to this fragment.
 * startPolling sets the retry limit and delay from the pre-order data, each message starts a
 * QueryOrderTask, and the task's callbacks either end the flow or schedule the next message.
 * Failures close the host in direct pay and go to the error listener otherwise; pending and
 * success results always close the host. retryCount and maxRetryTimes are shared by the handler
 * and the query callbacks, and onDestroy removes pending messages so no poll fires after the
 * fragment is gone.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.prinevia.bean.Price;
import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.PaymentResult;
import com.prinevia.paysdk.PaymentState;
import com.prinevia.paysdk.utils.DebugUtils;
import com.prinevia.paysdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Base for payment screens. It reads the order from its arguments, polls the server for payment
 * status and reports the outcome to the host. The finish paths require the host to be
 * PrineViaMainActivity.
 */
public abstract class PaymentFragment extends AbstractPaymentFragment {
	
	private static final String TAG = PaymentFragment.class.getName();
	
	public interface ActivityResultListener{
		public void onResult(int requestCode, Intent data);
	}
	
	/**
	 * Host captured in onAttach; queries, toasts, fragment removal and the finish paths all use
	 * it.
	 */
	protected Activity activity;
	
	protected Order order;
	protected Price price;
	protected PreOrderData preOrder;
	protected PaymentChannel channel;
	/**
	 * Public, unlike the other argument fields; it is filled from the "trace_bean" argument.
	 */
	public PaymentRequest traceBean;
	/**
	 * May be null; when present, its serial number goes into status queries and log events.
	 */
	protected TraceInfo trace;
	/**
	 * Compared with the direct-pay code to choose between closing the host and notifying the
	 * listener when payment fails.
	 */
	protected int actionCode;
	
	/**
	 * Counts poll messages handled so far, starting from 0; it is never reset.
	 */
	protected int retryCount = 0;
	/**
	 * Stays 0 until startPolling sets it from the pre-order data.
	 */
	protected int maxRetryTimes = 0;
	
	/**
	 * Set in onAttach only when the host implements the interface; when it is null, a failure
	 * outside direct pay is reported to no one.
	 */
	public PaymentDialogFragment.PaymentErrorListener fragmentListener;
	protected ActivityResultListener resultListener;
	
	/**
	 * Created in onAttach and set to null when an outcome or onDestroy releases it, so the show
	 * and cancel methods check for null.
	 */
	private LoadingDialog loadingDialog;
	
	/**
	 * Delay between polls in milliseconds, set from the pre-order data in startPolling.
	 */
	private long queryTimeMillis;
	
	public boolean isDirectPay() {
		return this.actionCode == PrineVia.ACTION_CODE_DIRECT_PAY;
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		this.activity = activity;
		
		// Each listener is taken from the host only if the host implements it; otherwise the field
		// stays unset.
		if(activity instanceof PaymentDialogFragment.PaymentErrorListener) {
			setFragmentListener((PaymentDialogFragment.PaymentErrorListener) activity);
		}
		
		if(activity instanceof ActivityResultListener) {
			setFragmentListener((ActivityResultListener) activity);
		}
		
		// The dialog is created with an empty message and then given the loading text, found by
		// resource name.
		loadingDialog = new LoadingDialog(this.activity, "");
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage(this.activity.getString(ResourceUtils.getStringId(this.activity, "com_mobogenie_paysdk_loading")));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// getArguments must not be null, or this throws. A missing key gives null, or 0 for
		// "action_code".
		Bundle bd = getArguments();
		this.order = (Order) bd.getSerializable("order");
		this.price = (Price) bd.getSerializable("price");
		this.preOrder = (PreOrderData) bd.getSerializable("preorder_data");
		this.channel = (PaymentChannel) bd.getSerializable("channel");
		this.traceBean = (PaymentRequest) bd.getSerializable("trace_bean");
		this.trace = (TraceInfo) bd.getSerializable("trace");
		this.actionCode = bd.getInt("action_code");
	}
	
	
	/** Back on a payment screen cancels it; the host decides where that leads. */
	public void handleBackPress() {
		// Back uses the normal failure path with USER_CANCELED: direct pay closes the host, and
		// other modes hand the error to the listener.
		onPaymentFailed(PaymentErrorCode.USER_CANCELED);
	}
	
	/**remove current fragment*/
	protected void removeFragment() {
		// If the host is not a FragmentActivity, the fragment is left in place.
		if (this.activity instanceof FragmentActivity) {
			FragmentTransaction transaction = ((FragmentActivity)this.activity).getSupportFragmentManager().beginTransaction();
			transaction.remove(this);
			// commitAllowingStateLoss lets the removal go through even after the host has saved
			// its state; the removal can then be lost if that saved state is restored.
			transaction.commitAllowingStateLoss();
		}
	}
	
	public void setFragmentListener(PaymentDialogFragment.PaymentErrorListener listener) {
		this.fragmentListener = listener;
	}
	
	public void setFragmentListener(ActivityResultListener listener) {
		this.resultListener = listener;
	}
	
	
	public void showLoadingDialog() {
		// Nothing happens if the dialog has been released or is already showing.
		if(loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	protected void showLoading(boolean cancelable) {
		if(loadingDialog != null && !loadingDialog.isShowing()) {
			// Status queries pass false, so the user cannot dismiss the dialog while a check is
			// running.
			loadingDialog.setCancelable(cancelable);
			loadingDialog.show();
		}
	}
	
	protected void releaseLoadingDialog() {
		// Only the reference is dropped; the finish paths call cancelLoading first so a visible
		// dialog does not stay on screen.
		loadingDialog = null;
	}
	
	public void cancelLoading() {
		if(loadingDialog != null) {
			loadingDialog.cancel();
		}
	}
	
	
	
	protected int getMaxRetryTimes () {
		return maxRetryTimes;
	}
	
	protected void increaseRetryCount() {
		retryCount++;
	}
	
	protected int getRetryCount() {
		return retryCount;
	}
	
	private void scheduleQuery(long delayTime) {
		// Every poll goes through this one message code, so removing the handler's messages in
		// onDestroy stops all of them.
		Message msg = handler.obtainMessage(PollHandler.MSG_POLL_STATUS);
		handler.sendMessageDelayed(msg, delayTime);			
	}
	
	protected void scheduleNextQuery() {
		scheduleQuery(getQueryTimeMillis());
	}
	
	/**
	 * Created along with the fragment, before any lifecycle callback, so it already exists when
	 * startPolling first uses it.
	 */
	private PollHandler handler = new PollHandler(PaymentFragment.this);
	
	protected long getQueryTimeMillis() {
		return queryTimeMillis;
	}
	
	/**
	 * Static and holding only a weak reference, so delayed messages waiting in the queue do not
	 * keep the fragment in memory.
	 */
	static class PollHandler extends Handler {
		
		public static final int MSG_POLL_STATUS = 300;
		public static final int MSG_PAYMENT_PENDING = 400;
		
		WeakReference<PaymentFragment> fragmentRef;
		
		PollHandler(PaymentFragment instance) {
			fragmentRef = new WeakReference<PaymentFragment>(instance);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_POLL_STATUS: {
				// Worked example with maxRetryTimes 3: the messages handled at counts 0, 1 and 2
				// each start a query; the fourth sees 3, which is not below 3, and ends the flow.
				// With a limit of 0, the first message ends it without any query.
				if (fragmentRef.get().getRetryCount() < fragmentRef.get().getMaxRetryTimes()) {
					fragmentRef.get().queryPaymentStatus();
				} else {
					LogEvent re = new LogEvent(107);
					re.putErrorCode(ParamKey.IERR, ErrorReason.THE_PAYMENT_CANCELD);
					
					// Once the limit is reached, offline channels end as pending and all others as
					// failed; both cases are logged.
					if (fragmentRef.get().isOfflinePayment()) {
						re.putParam(ParamKey.ExceptionMsg, "offline payment");
						fragmentRef.get().onPaymentPending();
					}
					else {
						fragmentRef.get().onPaymentFailed(PaymentErrorCode.PAYMENT_FAILED);
					}
					OperationLogger.getInstance().addRecord(re);
				}
				// The count rises right after the query starts. The query runs asynchronously, so
				// its callback already sees the new value, and that is what makes the equality
				// check in onSuccess match on the last allowed query.
				fragmentRef.get().increaseRetryCount();
				break;	
			}
			// Ends the flow as pending, the same as a processing result at the retry limit.
			case MSG_PAYMENT_PENDING: {
				fragmentRef.get().onPaymentPending();
				break;
			}
			}
		}
	}
	
	public void startPolling(boolean isFailed) {
		// preOrder must have been set from the arguments, or this throws NullPointerException.
		int successRetryTimes = preOrder.getSuccessRetryTimes();
		int failRetryTimes = preOrder.getFailRetryTimes();
		queryTimeMillis = preOrder.getQueryTimeMillis();
		
		DebugUtils.v(TAG, "mSuccessRetryTimes:" + successRetryTimes);
		DebugUtils.v(TAG, "mFailRetryTimes:" + failRetryTimes);
		DebugUtils.v(TAG, "mQueryTimeMillis:" + queryTimeMillis);
		
		
		// A start marked as failed gets the failure retry budget; any other start gets the success
		// budget.
		if(isFailed)
			this.maxRetryTimes = failRetryTimes;
		else
			this.maxRetryTimes = successRetryTimes;
		// The first query runs on the next handler pass with no delay. retryCount is not reset
		// here, so a second call continues from the earlier count.
		scheduleQuery(0);
	}
	
	
	/**
	 * A null channel counts as not offline.
	 */
	protected boolean isOfflinePayment() {
		return this.channel != null ? this.channel.isOffline(): false;
	}
	
	protected void queryPaymentStatus() {
		// A new request is built for every poll, and its sign is set last, after every other
		// field.
		final OrderRequest request = new OrderRequest();
		request.setCyOrderId(this.preOrder.getCyOrderId());
		request.setAppId(Utils.getAppId(activity));
		request.setOperateId(OperationLogger.getInstance().operateId);
		
		if(trace != null) 
			request.setSerialNumber(this.trace.getSerialNumber());
		
		request.setSign(request.generateSign(this.order.getAppSecret()));
		
		new QueryOrderTask(activity) {
			@Override
			protected void onStart() {
				super.onStart();
				
				showLoading(false);
			}

			@Override
			protected void onSuccess(QueryResult result) {
				super.onSuccess(result);

				/**如果返回-1 不进入查询逻辑 直接显示支付失败*/
				if(result.getCode() == -1) {
					// The raw code is logged before the flow ends as a server error, and no
					// further poll is scheduled.
					LogEvent re = new LogEvent(104);
					re.putParam(ParamKey.ExceptionMsg, "(code:"+ result.getCode() + ")");
					OperationLogger.getInstance().addRecord(re);
					onPaymentFailed(PaymentErrorCode.PAYMENT_SERVER_ERROR);
					return;
				}
				
				//success
				if(result.isSuccess()) {
					// Excess or full payments must also be reported as consumed; otherwise the
					// user sees a toast and the flow fails with PAYMENT_UNCONSUMED.
					if(result.getPaymentState() == PaymentState.STATUS_EXCESS || result.getPaymentState() == PaymentState.STATUS_FULL){
						if(result.isConsumed() == false) {
							ToastUtils.makeToast(activity, ResourceUtils.getStringId(activity, "com_prinevia_paysdk_unconfumed_tip"), Toast.LENGTH_LONG).show();
							LogEvent re = new LogEvent(107);
							re.putParam(ParamKey.ExceptionMsg, "excess or full payment get unconsumed status!");
							OperationLogger.getInstance().addRecord(re);
							onPaymentFailed(PaymentErrorCode.PAYMENT_UNCONSUMED);
							return;
						}
					} else if(result.getPaymentState() == PaymentState.STATUS_PART){
						//CP flag falsed, cy deal
						if(order.getIsCpDeal() == false) {
							ToastUtils.makeToast(activity, ResourceUtils.getStringId(activity, "com_prinevia_paysdk_part_payment_error"), Toast.LENGTH_LONG).show();
							LogEvent re = new LogEvent(107);
							re.putErrorCode(ParamKey.IERR, ErrorReason.VERIFY_ORDER_PRINEVIA_DEAL_PART_PAYMENT);
							OperationLogger.getInstance().addRecord(re);
							
							finishWithError(PaymentErrorCode.PAYMENT_FAILED);
							return;
						}
					}
					
					// Reached for every other successful state, and also for full or excess
					// payments that are consumed and for partial payments whose order has isCpDeal
					// set; the amounts, currency and rate come from the query.
					PaymentResult paymentResult = new PaymentResult();
					paymentResult.setCyOrderId(preOrder.getCyOrderId());
					paymentResult.setPaymentState(result.getPaymentState());
					paymentResult.setOrder(order);
					paymentResult.setRealAmount(result.getRealAmount());
					paymentResult.setRealCurrency(result.getRealCurrency());
					paymentResult.setRate(result.getRate());
					
					onPaymentFinished(paymentResult);
					
				}
				
				
				//continue querying 
				else {
					//is processing, and reached the max retry times
					if (result.getPaymentState() == PaymentState.STATUS_PROCESSING 
							&& maxRetryTimes == retryCount) {
						onPaymentPending();
					}
					else {
						scheduleNextQuery();
					}
				}
			}

			@Override
			protected void onError(ErrorResult errorResult) {
				super.onError(errorResult);
				// Errors do not end the flow; each one uses up a retry through the next poll
				// message.
				scheduleNextQuery();
			}
			
		}.execute(request);
	}
	
	/**
	 * final fail
	 */
	protected void onPaymentFailed(PaymentErrorCode errorCode) {
		// Direct pay closes the host with the error. Otherwise the dialog is dismissed, the
		// listener (if any) gets the error, and the host stays open.
		if (isDirectPay()) {
			 finishWithError(errorCode);
		} 
		else {
			cancelLoading();
			releaseLoadingDialog();
			if(fragmentListener != null) fragmentListener.onPaymentError(this, errorCode);
		}
	}
	
	/**
	 * The host must be PrineViaMainActivity, or the cast throws.
	 */
	protected void finishWithError(PaymentErrorCode errorCode) {
		cancelLoading();
		releaseLoadingDialog();
		((PrineViaMainActivity)activity).finishWithErrorCode(errorCode);
	}
	
	protected void onPaymentPending() {
		cancelLoading();
		releaseLoadingDialog();
		
		// Pending and finished outcomes log the same fields, adding the serial number and channel
		// code only when they are present.
		LogEvent re = new LogEvent(107);
		re.putErrorCode(ParamKey.IERR, ErrorReason.THE_PAYMENT_PENDING);
		
		if (trace != null) {
			re.putParam(ParamKey.SerialNumber, this.trace.getSerialNumber());
		}
		
		if(channel != null) {
			re.putParam(ParamKey.ChannelType, channel.getChannelCode());
		}
		
		OperationLogger.getInstance().addRecord(re);
		
		// The pending result has no amounts, only the PROCESSING state, the order, the operation
		// id and the order id.
		PaymentResult paymentResult = new PaymentResult();
		paymentResult.setPaymentState(PaymentState.STATUS_PROCESSING);
		paymentResult.setOrder(order);
		paymentResult.setOperateId(OperationLogger.getInstance().operateId);
		paymentResult.setCyOrderId(preOrder.getCyOrderId());
		((PrineViaMainActivity)activity).finishWithFailedPayment(paymentResult);
	}
	
	protected void onPaymentFinished(PaymentResult result) {
		cancelLoading();
		releaseLoadingDialog();
		
		LogEvent re = new LogEvent(107);
		re.putErrorCode(ParamKey.IERR, ErrorReason.THE_PAYMENT_FINISHED);
		
		if (trace != null) {
			re.putParam(ParamKey.SerialNumber, this.trace.getSerialNumber());
		}
		
		if(channel != null) {
			re.putParam(ParamKey.ChannelType, channel.getChannelCode());
		}
		
		OperationLogger.getInstance().addRecord(re);
		
		// Operation id and channel are added here; the amounts and state were filled in by the
		// query callback.
		result.setOperateId(OperationLogger.getInstance().operateId);
		result.setChannel(channel);
		((PrineViaMainActivity)activity).finishWithSuccess(result);
	}
	
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		
		// Passing null removes every pending message and callback, so no poll runs against a
		// destroyed fragment.
		handler.removeCallbacksAndMessages(null);
		cancelLoading();
		releaseLoadingDialog();
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
		
		try {
		    // Sets the support Fragment's private child manager field to null, so a later attach
		    // creates a new child manager instead of keeping the old one. If the field is not
		    // found under that name or cannot be set, detach throws a RuntimeException.
		    Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		    childFragmentManager.setAccessible(true);
		    childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
		    throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
		    throw new RuntimeException(e);
		}
	}
	
	

}
