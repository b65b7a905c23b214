/*
 * Builds a credit-card payment request as soon as the fragment is created and hands it to
 * submitPayment. The card number, month, year and CVV come from the JSON in the channel's extra
 * data and are joined into one encrypted string. The serial number, amount and currency come from
 * the trace, and the recharge flag is set only for users that are not temporary. Success and
 * errors go straight to the host activity, while the three card-result paths write into the
 * fragment's argument bundle and open the credit-card activity with a different tag.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.PaymentResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card payment that submits at once in onCreate, using the card fields stored on the channel, and
 * forwards each outcome to PrineViaMainActivity.
 */
public class CardPaymentFragment extends BasePaymentFragment {
    /**
     * Set in onAttach and used by onCreate and by every notify callback, so attach has to come
     * before them, which the fragment lifecycle provides.
     */
    protected PrineViaMainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = (PrineViaMainActivity) activity;
    }

    @Override
    protected void notifyPaid(PaymentResult result) {
        result.setOperateId(OperationLogger.getInstance().operateId);
        result.setChannel(channel);
        mainActivity.finishWithSuccess(result);
    }

    @Override
    protected void notifyError(PaymentErrorCode errorCode) {
        mainActivity.onPaymentError(this, errorCode);
    }

    @Override
    protected void notifyResult(PaymentResult result) {
        // getArguments returns the bundle the fragment was created with, so these puts change it
        // in place, and keys left by an earlier callback stay in it.
        Bundle args = getArguments();
        args.putSerializable("result", result);
        args.putInt("tag", 0);
        mainActivity.startCreditCardActivity(args);
    }

    @Override
    protected void notifyCardResult(String cardInfo, PaymentResult result) {
        Bundle args = getArguments();
        args.putString("card_info", cardInfo);
        args.putSerializable("result", result);
        args.putInt("tag", 5);
        mainActivity.startCreditCardActivity(args);
    }

    @Override
    protected void notifyFinish(PaymentResult result, String cardInfo) {
        Bundle args = getArguments();
        args.putSerializable("result", result);
        args.putString("card_info", cardInfo);
        args.putBoolean("finish", true);
        args.putInt("tag", 6);
        mainActivity.startCreditCardActivity(args);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildPaymentRequest(!PreferenceHelper.getInstance(mainActivity)
                .isTempUser());
    }

    @Override
    public boolean isReady() {
        return false;
    }


    private void buildPaymentRequest(boolean saveCard){
        CreditCardPaymentRequest paymentRequest = new CreditCardPaymentRequest();
        paymentRequest.setRecharge(saveCard);
        paymentRequest.setType(1);
        String cardInfo = buildCardInfo();
        // A null result means the card data could not be read or the encryption failed: the failure
        // is reported and no request is submitted.
        if (cardInfo == null) {
            notifyError(PaymentErrorCode.PAYMENT_FAILED);
            return;
        }
        paymentRequest.setCardInfo(cardInfo);
        paymentRequest.setChannelId(channel.getChannelId());
        paymentRequest.setSerialId(trace.getSerialNumber());
        paymentRequest.setAmount(trace.getAmount());
        paymentRequest.setCurrency(trace.getCurrency());
        this.submitPayment(paymentRequest);
    }

    private String buildCardInfo() {
        String cardNumber;
        String month;
        String year;
        String cvv;
        try {
            // optString returns an empty string for a missing key, so an absent field becomes an
            // empty segment; only a parse failure makes this method return null.
            JSONObject json = new JSONObject(channel.getExtraData());
            cardNumber = json.optString("cc_no");
            month = json.optString("month");
            year = json.optString("year");
            cvv = json.optString("cvv");
        } catch (JSONException e) {
            cardNumber = null;
            month = null;
            year = null;
            cvv = null;
            e.printStackTrace();
            return null;
        }

        String result = null;
        // The plain text is number-cvv-year-month with spaces removed from the number. For
        // example, cc_no "1234 5678" with cvv "321" gives "12345678-321-YY-MM".
        StringBuffer cardInfo = new StringBuffer();
        cardInfo.append(cardNumber.replace(" ", ""));
        cardInfo.append("-");
        cardInfo.append(cvv);
        cardInfo.append("-");
        cardInfo.append(year);
        cardInfo.append("-");
        cardInfo.append(month);
        // Any encryption exception is logged as event 108 and leaves result null, which
        // buildPaymentRequest reports as PAYMENT_FAILED.
        try {
            result = CardEncryptor.encrypt(cardInfo.toString(),
                    SdkConfig.getCardKey());
        } catch (Exception e) {
            LogEvent event = new LogEvent(108);
            event.putParam(ParamKey.ExceptionMsg, "buildCardInfo security exception:"+e.getMessage());
            OperationLogger.getInstance().addRecord(event);
            e.printStackTrace();
        }
        return result;
    }

}
