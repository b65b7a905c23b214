/*
 * Base controller for one payment channel's screen. The constructor reads the order, trace,
 * channel, price and pre-order data from the launch bundle, resets the shared views, and then lets
 * a subclass set up its own views. loadPollConfig starts polling the order status through a
 * Handler. Each poll runs QueryOrderTask, and its result either finishes with success, finishes as
 * pending, reports an error, or schedules the next poll. retryCount, incremented by PollHandler,
 * and maxRetry, set by loadPollConfig, together bound how many queries run.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevia.bean.Price;
import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.PaymentResult;
import com.prinevia.paysdk.PaymentState;
import com.prinevia.paysdk.utils.Utils;

import java.lang.ref.WeakReference;

public abstract class PayFlowController {

    protected static final String TAG = PayFlowController.class.getName();

    public void setListener(FinishCallback listener) {
        this.listener = listener;
    }
    
    /**
     * True when the bundle's action code is the direct-pay code. In that mode handleError ends the
     * activity instead of leaving the user on the channel screen.
     */
    public boolean isDirectPay() {
        return actionCode == PrineVia.ACTION_CODE_DIRECT_PAY;
    }
    
    /**
     * Creates the dialog once and reuses it; show is skipped if the dialog is already visible, so
     * repeated polls don't stack dialogs.
     */
    protected void showLoading(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, "");
            
            // Not cancelable by the back key, so the dialog closes only when hideLoading calls
            // cancel.
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(activity.getString(ResourceUtils.getStringId(activity, "com_prinevia_paysdk_loading")));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                   hideLoading();
                }
            });
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    
    protected void hideLoading(){
        if (loadingDialog != null) {
            // Uses cancel, which also runs the cancel listener set in showLoading.
            loadingDialog.cancel();
        }
    }

    /**
     * The bundle must carry the keys read below, and a missing "action_code" reads as 0. The
     * content view must contain the views that are hidden, shown or cleared right after lookup.
     */
    public PayFlowController(Activity activity, View contentView, Bundle bundle) {
        // The cast requires the host to be the SDK's main activity class, whose finish methods end
        // the flow below.
        this.activity = (PrineViaMainActivity) activity;
        retryCount = 0;
        order = (Order) bundle.getSerializable("order");
        trace = (TraceInfo) bundle.getSerializable("trace");
        channel = (PaymentChannel) bundle.getSerializable("channel");
        price = (Price) bundle.getSerializable("price");
        preOrder = (PreOrderData) bundle.getSerializable("preorder_data");
        actionCode = bundle.getInt("action_code");

        embedView = contentView.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_embedui"));
        descView = (TextView) contentView.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_embedui_desc"));
        inputEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_edit"));
        inputWithPayBtn = (EditText) contentView.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_edit_with_paybtn"));
        payButton = (Button) contentView.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_pay_btn"));
        channelsInfoView = contentView.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_channels_info"));
        container = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId(this.activity, "container"));
        clickHereView = contentView.findViewById(ResourceUtils.getViewId(this.activity, "com_prinevia_mimopay_click_here"));

        // Resets the shared views to this controller's starting state before the subclass hook
        // runs.
        clickHereView.setVisibility(View.GONE);
        channelsInfoView.setVisibility(View.GONE);
        embedView.setVisibility(View.VISIBLE);
        inputEdit.setText("");
        inputWithPayBtn.setText("");
        container.setVisibility(View.VISIBLE);
        // Called last, so subclasses can rely on every field above being assigned.
        setupViews();
    }

    protected abstract void setupViews();

    protected abstract boolean isInputValid();

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the field next to the pay button to close the keyboard.
        imm.hideSoftInputFromWindow(inputWithPayBtn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * In direct-pay mode the activity finishes with the given code. Otherwise the loading dialog
     * closes, the listener is told, and an error toast appears while the user stays on the screen.
     */
    protected void handleError(PaymentErrorCode code) {
        if (isDirectPay()) {
            finishWithError(code);
        } else {
            hideLoading();
            notifyListener();
            ToastUtils.makeToast(activity, ResourceUtils.getStringId(activity, "com_mobogenie_paysdk_pay_error"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as the non-direct branch of handleError, plus ending the activity with the error
     * code.
     */
    protected void finishWithError(PaymentErrorCode code) {
        hideLoading();
        notifyListener();
        ToastUtils.makeToast(activity, ResourceUtils.getStringId(activity, "com_mobogenie_paysdk_pay_error"), Toast.LENGTH_SHORT).show();
        activity.finishWithErrorCode(code);
    }

    /**
     * Reports an in-progress outcome. It logs an event-107 record with the pending reason, serial
     * number and channel code, then passes a STATUS_PROCESSING result to the activity's
     * failed-payment path. This requires trace, channel and preOrder to be present.
     */
    protected void finishPending() {
        hideLoading();
        LogEvent logEvent = new LogEvent(107);
        logEvent.putErrorCode(ParamKey.IERR, ErrorReason.THE_PAYMENT_PENDING);
        logEvent.putParam(ParamKey.SerialNumber, trace.getSerialNumber());
        logEvent.putParam(ParamKey.ChannelType, channel.getChannelCode());
        OperationLogger.getInstance().addRecord(logEvent);

        PaymentResult result = new PaymentResult();
        result.setPaymentState(PaymentState.STATUS_PROCESSING);
        result.setOrder(order);
        result.setOperateId(OperationLogger.getInstance().operateId);
        result.setCyOrderId(preOrder.getCyOrderId());
        activity.finishWithFailedPayment(result);
    }

    /**
     * Logs the finished event, then adds the operate id and the channel to the result before
     * handing it to the activity.
     */
    protected void finishWithResult(PaymentResult result) {
        hideLoading();
        LogEvent logEvent = new LogEvent(107);
        logEvent.putErrorCode(ParamKey.IERR, ErrorReason.THE_PAYMENT_FINISHED);
        logEvent.putParam(ParamKey.SerialNumber, trace.getSerialNumber());
        logEvent.putParam(ParamKey.ChannelType, channel.getChannelCode());
        OperationLogger.getInstance().addRecord(logEvent);

        result.setOperateId(OperationLogger.getInstance().operateId);
        result.setChannel(channel);
        activity.finishWithSuccess(result);
    }

    /**
     * Counts poll messages handled; PollHandler adds one after every message, including the one
     * that gives up.
     */
    protected int retryCount = 0;

    protected void incrementRetry() {
        retryCount++;
    }

    public interface FinishCallback {
        void onFinish();
    }

    protected PrineViaMainActivity activity;
    protected Order order;
    protected TraceInfo trace;
    protected PaymentChannel channel;
    protected Price price;
    protected PreOrderData preOrder;
    protected int actionCode;

    protected TextView descView;
    protected EditText inputEdit;
    protected EditText inputWithPayBtn;
    protected Button payButton;
    protected View embedView;
    protected View channelsInfoView;
    protected ViewGroup container;
    protected View clickHereView;
    protected FinishCallback listener;
    private long pollInterval;
    private LoadingDialog loadingDialog;

    /**
     * Holds the controller through a weak reference, so a queued delayed message does not keep it
     * in memory.
     */
    private PollHandler pollHandler = new PollHandler(this);

    static class PollHandler extends Handler {

        WeakReference<PayFlowController> controllerRef;

        PollHandler(PayFlowController controller) {
            controllerRef = new WeakReference<PayFlowController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // Code 300 is the message schedulePoll sends; any other code is ignored.
            case 300:
                // stop when maxRetry reached;
                if (controllerRef.get().getRetryCount() < controllerRef.get().getMaxRetry()) {
                    controllerRef.get().queryOrderStatus();
                } else {

                    // Out of retries: offline channels end as pending and others fail. The
                    // canceled-reason record is added after either outcome, with an extra message
                    // for offline channels.
                    LogEvent logEvent = new LogEvent(107);
                    logEvent.putErrorCode(ParamKey.IERR, ErrorReason.THE_PAYMENT_CANCELD);

                    if (controllerRef.get().isOfflinePayment()) {
                        logEvent.putParam(ParamKey.ExceptionMsg, "offline payment");
                        controllerRef.get().finishPending();
                    } else {
                        controllerRef.get().handleError(PaymentErrorCode.PAYMENT_FAILED);
                    }
                    OperationLogger.getInstance().addRecord(logEvent);
                }

                // Runs after both branches. For example, with maxRetry 3, queries run at counts 0,
                // 1 and 2, and the message at count 3 gives up. With maxRetry 0, the first message
                // gives up without querying.
                controllerRef.get().incrementRetry();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Set by loadPollConfig and 0 until then.
     */
    protected int maxRetry = 0;

    /**
     * Each call queues one more message and none are removed, so two calls lead to two polls.
     */
    private void schedulePoll(long delay) {
        Message msg = pollHandler.obtainMessage(300);
        pollHandler.sendMessageDelayed(msg, delay);
    }

    protected int getMaxRetry() {
        return maxRetry;
    }

    protected int getRetryCount() {
        return retryCount;
    }

    protected long getPollInterval() {
        return pollInterval;
    }

    /**
     * Picks the retry limit by channel type: fail-retry times for offline channels and
     * success-retry times for the others, with one query interval for both. Only this first poll
     * has no delay; later ones wait getPollInterval through startPolling.
     */
    protected void loadPollConfig(boolean isOfflinePayment) {
        int offlineMaxRetry, normalMaxRetry;

        normalMaxRetry = preOrder.getSuccessRetryTimes();
        offlineMaxRetry = preOrder.getFailRetryTimes();
        pollInterval = preOrder.getQueryTimeMillis();

        if (isOfflinePayment) {
            maxRetry = offlineMaxRetry;
        } else {
            maxRetry = normalMaxRetry;
        }

        // start first poll immediately
        schedulePoll(0);
    }

    protected void startPolling() {
        schedulePoll(getPollInterval());
    }

    protected boolean isOfflinePayment() {
        return channel.isOffline();
    }

    /**
     * Builds a status query for the pre-order's id and runs it. Error codes and final states end
     * the flow, and other results call startPolling for another round.
     */
    protected void queryOrderStatus() {
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setCyOrderId(preOrder.getCyOrderId());
        orderRequest.setAppId(Utils.getAppId(activity));
        orderRequest.setOperateId(OperationLogger.getInstance().operateId);

        // The serial number is included only when a trace came in the bundle.
        if (trace != null) {
            orderRequest.setSerialNumber(trace.getSerialNumber());
        }

        // Signed with the order's app secret after the other fields are set.
        orderRequest.setSign(orderRequest.generateSign(order.getAppSecret()));

        new QueryOrderTask(activity) {
            @Override
            protected void onStart() {
                super.onStart();
                // Shown on every query; showLoading reuses the same dialog.
                showLoading();
            }

            @Override
            protected void onSuccess(QueryResult result) {
                super.onSuccess(result);
                // Code -1 is treated as a server error and schedules no further poll.
                if (result.getCode() == -1) {
                    LogEvent logEvent = new LogEvent(104);
                    logEvent.putParam(ParamKey.ExceptionMsg, "(code:-1)");
                    OperationLogger.getInstance().addRecord(logEvent);
                    handleError(PaymentErrorCode.PAYMENT_SERVER_ERROR);
                } else {
                    Log.v(TAG, "result=" + result.getPaymentState());
                    if (result.isSuccess()) {
                        // An excess or full payment finishes as success only when the server
                        // reports it consumed; otherwise an unconsumed error is raised.
                        if (result.getPaymentState() == PaymentState.STATUS_EXCESS
                                || result.getPaymentState() == PaymentState.STATUS_FULL) {
                            if (result.isConsumed()) {
                                PaymentResult payResult = new PaymentResult();
                                payResult.setCyOrderId(preOrder.getCyOrderId());
                                payResult.setPaymentState(result.getPaymentState());
                                payResult.setOrder(order);
                                payResult.setRealAmount(result.getRealAmount());
                                payResult.setRealCurrency(result.getRealCurrency());
                                payResult.setRate(result.getRate());
                                finishWithResult(payResult);
                            } else {
                                ToastUtils.makeToast(activity, ResourceUtils.getStringId(activity, "com_prinevia_paysdk_unconfumed_tip"),
                                        Toast.LENGTH_LONG).show();
                                LogEvent logEvent = new LogEvent(107);
                                logEvent.putParam(ParamKey.ExceptionMsg, "excess or full payment get unconsumed status!");
                                OperationLogger.getInstance().addRecord(logEvent);
                                handleError(PaymentErrorCode.PAYMENT_UNCONSUMED);
                            }
                        } else if (result.getPaymentState() == PaymentState.STATUS_PART && !order.getIsCpDeal()) {
                            ToastUtils.makeToast(activity, ResourceUtils.getStringId(activity, "com_prinevia_paysdk_part_payment_error"),
                                    Toast.LENGTH_LONG).show();
                            LogEvent logEvent = new LogEvent(107);
                            logEvent.putErrorCode(ParamKey.IERR, ErrorReason.VERIFY_ORDER_PRINEVIA_DEAL_PART_PAYMENT);
                            OperationLogger.getInstance().addRecord(logEvent);
                            // Ends the activity even outside direct-pay mode.
                            finishWithError(PaymentErrorCode.PAYMENT_FAILED);
                        } else {
                            PaymentResult payResult = new PaymentResult();
                            payResult.setCyOrderId(preOrder.getCyOrderId());
                            payResult.setPaymentState(result.getPaymentState());
                            payResult.setOrder(order);
                            payResult.setRealAmount(result.getRealAmount());
                            payResult.setRealCurrency(result.getRealCurrency());
                            payResult.setRate(result.getRate());
                            finishWithResult(payResult);
                        }
                    } else {
                        // A processing state on the last allowed query ends as pending. For
                        // example, with maxRetry 3 the third query's result arrives with
                        // retryCount already at 3, since PollHandler incremented it after starting
                        // the query. Any other unsuccessful state polls again, and PollHandler
                        // gives up once the limit is reached.
                        if (result.getPaymentState() == PaymentState.STATUS_PROCESSING && maxRetry == retryCount) {
                            finishPending();
                        } else {
                            startPolling();
                        }
                    }
                }
            }

            @Override
            protected void onError(ErrorResult error) {
                super.onError(error);
                // Network or server errors also poll again, so they use up retries like any other
                // unsuccessful result.
                startPolling();
            }
        }.execute(orderRequest);
    }
}
