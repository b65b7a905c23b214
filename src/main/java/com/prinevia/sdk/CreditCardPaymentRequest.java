/*
 * Holds the fields of a card payment call and turns them into the form parameters that
 * CreditCardPaymentTask posts to the brainTreePay endpoint under apiHost. cardInfo, password and
 * cardId are sent only when non-empty, while type, channelId, serialId, amount, currency and
 * language are always added. The recharge flag is not sent; only BasePaymentFragment reads it to
 * choose its result flow.
 */
package com.prinevia.sdk;

import android.text.TextUtils;

import com.prinevia.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreditCardPaymentRequest extends BaseRequest {

    private int type;
    private String cardInfo;
    private String password;
    private String cardId;
    private String channelId;
    private String serialId;
    private double amount;
    private String currency;
    /**
     * Defaults to a normal payment.
     */
    private boolean recharge = false;

    public void setRecharge(boolean value) {
        recharge = value;
    }

    public boolean isRecharge() {
        return recharge;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(String cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currencyCode) {
        this.currency = currencyCode;
    }

    @Override
    public String getBaseUrl() {
        return apiHost + "/api/creditCard/brainTreePay.htm";
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        // Empty or null values leave the parameter out entirely instead of sending it blank.
        if (!TextUtils.isEmpty(cardInfo)) {
            params.add(new BasicNameValuePair("cardInfo", cardInfo));
        }
        if (!TextUtils.isEmpty(password)) {
            params.add(new BasicNameValuePair("password", password));
        }
        if (!TextUtils.isEmpty(cardId)) {
            params.add(new BasicNameValuePair("cardId", cardId));
        }
        params.add(new BasicNameValuePair("channelId", channelId));
        params.add(new BasicNameValuePair("serialId", serialId));
        // String.valueOf on a double: 10 becomes "10.0" and 9.99 stays "9.99".
        params.add(new BasicNameValuePair("amount", String.valueOf(amount)));
        params.add(new BasicNameValuePair("currency", currency));
        params.add(new BasicNameValuePair("language", Utils.getLanguage()));
        return params;
    }
}
