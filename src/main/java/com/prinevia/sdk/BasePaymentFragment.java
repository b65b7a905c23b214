/*
 * Submits a card payment and turns its outcome into results for resultListener. Each notify method
 * packs a PaymentResult, card info or error code into Intent extras and passes its own result
 * code. submitPayment runs a CreditCardPaymentTask and keeps the request and the last response. A
 * final-state response or a transport error goes to startPolling; any other response only shows
 * its message. When onPaymentFinished is invoked, the recharge flag chooses between verifying the
 * card and routing by the user id in the last response. Because these callbacks share request,
 * lastResponse and recharge, submitPayment has to run before onPaymentFinished on the recharge
 * path.
 */
package com.prinevia.sdk;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.PaymentResult;
import com.prinevia.paysdk.PaymentState;

public class BasePaymentFragment extends PaymentFragment {

    /**
     * Counted by subclasses; CreditCardFragment increments it on each buy click, resets it per
     * view and logs it.
     */
    protected int attemptCount = 0;
    /**
     * Set to true once onPaymentFinished runs, and logged by subclasses as part of the session
     * record.
     */
    protected boolean processing = false;
    /**
     * Copied from the request only when the task succeeds, so after a failed submission it keeps
     * its earlier value; onPaymentFinished branches on it.
     */
    private boolean recharge = false;
    private CreditCardPaymentRequest request;
    /**
     * Null until a submission succeeds; onPaymentFinished and onPaymentFailed both branch on it.
     */
    private CreditCardPaymentResponse lastResponse;

    /**
     * Returns false here; CreditCardFragment overrides it to report a cancel and return true in
     * some cases.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Like every notify method here, this does nothing when no listener is set, and it uses a
     * result code distinct from the other notify methods so the listener can tell them apart.
     */
    protected void notifyPaid(PaymentResult result) {
        Intent data = new Intent();
        data.putExtra("result", result);
        if (resultListener != null) {
            resultListener.onResult(7, data);
        }
    }

    protected void notifyError(PaymentErrorCode ec) {
        if (resultListener != null) {
            Intent data = new Intent();
            data.putExtra("ec", ec);
            resultListener.onResult(9, data);
        }
    }

    /**
     * Reports the card info together with the payment result.
     */
    protected void notifyCardResult(String cardInfo, PaymentResult result) {
        Intent data = new Intent();
        data.putExtra("card_info", cardInfo);
        data.putExtra("result", result);
        if (resultListener != null) {
            resultListener.onResult(5, data);
        }
    }

    /**
     * Reports the payment result and card info and asks to finish.
     */
    protected void notifyFinish(PaymentResult result, String cardInfo) {
        if (resultListener != null) {
            Intent data = new Intent();
            data.putExtra("result", result);
            data.putExtra("card_info", cardInfo);
            data.putExtra("finish", true);
            resultListener.onResult(6, data);
        }
    }

    /**
     * Reports only the payment result.
     */
    protected void notifyResult(PaymentResult result) {
        Intent data = new Intent();
        data.putExtra("result", result);
        if (resultListener != null) {
            resultListener.onResult(0, data);
        }
    }

    /**
     * Keeps the request so later steps can read its card info, then runs the task; the anonymous
     * callbacks read and write this fragment's fields.
     */
    protected void submitPayment(CreditCardPaymentRequest request) {
        this.request = request;
        new CreditCardPaymentTask(activity) {

            @Override
            protected void onStart() {
                super.onStart();
                showLoading(false);
            }

            @Override
            protected void onSuccess(CreditCardPaymentResponse result) {
                super.onSuccess(result);
                cancelLoading();
                lastResponse = result;
                // Recorded only here, on success, so onPaymentFinished sees the flag of the last
                // request that got a response.
                recharge = request.isRecharge();
                if (!request.isRecharge()) {
                    // A final-state response is not reported directly; the outcome goes to
                    // startPolling(false).
                    if (result.isFinalState()) {
                        startPolling(false);
                    } else {
                        // For a non-recharge response that is not final, the subclass hook runs
                        // before the message is toasted.
                        onPaymentResponse(result);
                        String msg = result.getMessage();
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        // An empty server message is also written to the operation log.
                        if (TextUtils.isEmpty(msg)) {
                            LogEvent logRecord = new LogEvent(108);
                            logRecord.putParam(ParamKey.ExceptionMsg, "CreditCardPaymentTask empty msg");
                            OperationLogger.getInstance().addRecord(logRecord);
                        }
                    }
                } else {
                    // The recharge path matches the branch above, except that it skips the
                    // onPaymentResponse hook.
                    if (result.isFinalState()) {
                        startPolling(false);
                    } else {
                        String msg = result.getMessage();
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        if (TextUtils.isEmpty(msg)) {
                            LogEvent logRecord = new LogEvent(108);
                            logRecord.putParam(ParamKey.ExceptionMsg, "CreditCardPaymentTask Recharge empty msg");
                            OperationLogger.getInstance().addRecord(logRecord);
                        }
                    }
                }
            }

            @Override
            protected void onError(ErrorResult errorResult) {
                super.onError(errorResult);
                cancelLoading();
                // Transport errors are also handed to startPolling, with true instead of false.
                startPolling(true);
            }
        }.execute(request);
    }

    /**
     * Verifies the card used in the last recharge and passes result unchanged to the notify call
     * that ends the flow. It reads request, so submitPayment must have run first.
     */
    private void verifyNewCard(final PaymentResult result) {
        VerifyNewCardRequest cpr = new VerifyNewCardRequest();
        cpr.setCardInfo(request.getCardInfo());

        new VerifyNewCardTask(activity) {

            @Override
            protected void onStart() {
                super.onStart();
                showLoading(false);
            }

            @Override
            protected void onSuccess(VerifyNewCardResponse response) {
                super.onSuccess(response);
                cancelLoading();
                // Only a successful verification reports the card info and asks to finish; a
                // rejected one reports the result alone through notifyPaid.
                if (response.isSuccess()) {
                  notifyFinish(result, BasePaymentFragment.this.request.getCardInfo());
                } else {
                    String msg = response.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        LogEvent logRecord = new LogEvent(108);
                        logRecord.putParam(ParamKey.ExceptionMsg, "VerifyNewCardTask empty msg");
                        OperationLogger.getInstance().addRecord(logRecord);
                    }
                    notifyPaid(result);
                }
            }

            @Override
            protected void onError(ErrorResult errorResult) {
                super.onError(errorResult);
                cancelLoading();
                Toast.makeText(activity, ResourceUtils.getStringId(activity,
                        "com_mobogenie_paysdk_no_connection"), Toast.LENGTH_LONG).show();
                // A network error during verification still reports the payment result after the
                // toast.
                notifyPaid(result);
            }
        }.execute(cpr);
    }

    /**
     * Hook for subclasses, called with a non-recharge response that is not in a final state.
     *
     * @param response the payment response
     */
    protected void onPaymentResponse(CreditCardPaymentResponse response) {
    }

    @Override
    protected void onPaymentFinished(PaymentResult result) {
        cancelLoading();
        // Set before branching, so a subclass's onBeforeFinish logs it as true.
        processing = true;
        if (recharge) {
            verifyNewCard(result);
        } else {
            String cyId = PreferenceHelper.getInstance(activity).getUserId();
            boolean temp = PreferenceHelper.getInstance(activity).isTempUser();
            // getCyUserId maps a missing or "null" id to "", so this branch catches responses
            // without a user id and reports the card info together with the result.
            if (lastResponse != null && TextUtils.isEmpty(lastResponse.getCyUserId())) {
                notifyCardResult(request.getCardInfo(), result);
            } else if (lastResponse != null && !lastResponse.getCyUserId().equals(cyId) && temp) {
                notifyResult(result);
            } else {
                // The subclass hook runs just before notifyPaid.
                onBeforeFinish();
                notifyPaid(result);
            }
        }
    }

    protected void onBeforeFinish() {
    }

    @Override
    protected void onPaymentPending() {
        // Builds a processing-state result from the current order and the ids held by
        // OperationLogger, then sends it through onPaymentFinished so the same recharge and
        // user-id routing applies.
        PaymentResult result = new PaymentResult();
        result.setPaymentState(PaymentState.STATUS_PROCESSING);
        result.setOrder(order);
        result.setOperateId(OperationLogger.getInstance()
                .operateId);
        result.setCyOrderId(OperationLogger.getInstance().cyOrderId);
        onPaymentFinished(result);
    }

    @Override
    protected void onPaymentFailed(PaymentErrorCode ec) {
        // A failure reported after a final-state response becomes a processing result through
        // onPaymentPending; otherwise the error code is passed on as is.
        if (lastResponse != null && lastResponse.isFinalState()) {
            onPaymentPending();
        } else {
            notifyError(ec);
        }
    }
}
