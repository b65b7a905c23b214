/*
 * Payment order request for one channel. Setters fill the fields, and generateSign hashes a fixed
 * subset of them together with the app secret. getHttpParams lists every field plus the device
 * language as query parameters. The operation id is copied from OperationLogger when the object is
 * created.
 */
package com.prinevia.sdk;

import com.prinevia.paysdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaymentRequest extends BaseRequest implements Serializable {

    private String channelId;
    private String countryCode;
    private String currency;
    private String appId;
    private String cyUserId;
    private double receivableAmount;
    private String cyOrderId;
    private String productName;
    /**
     * Captured at construction, so a later change to the logger's operateId does not reach an
     * existing request.
     */
    private String operationId = OperationLogger.getInstance().operateId;
    private String sign;
    private String channelUseType;

    private int isCombination = 0; // 是否使用组合支付 (1 true; 0 false;默认为0)

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCyUserId(String cyUserId) {
        this.cyUserId = cyUserId;
    }

    public void setReceivableAmount(double receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public void setCyOrderId(String cyOrderId) {
        this.cyOrderId = cyOrderId;
    }

    public void setChannelUseType(String channelUseType) {
        this.channelUseType = channelUseType;
    }

    public int getIsCombination() {
        return isCombination;
    }

    public void setIsCombination(int isCombination) {
        this.isCombination = isCombination;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Joins seven fields in a fixed order as key=value pairs separated by '&', appends the secret
     * with no separator, and passes the string to Utils.md5. For example:
     * appId=a&cyOrderId=o&receivableAmount=10.0&currency=USD&countryCode=ID&channelId=c&oid=x
     * followed by the secret. Field order and the double's text form both change the result, and a
     * null field appears as "null".
     */
    public String generateSign(String secret) {
        StringBuilder sb = new StringBuilder();
        
        sb.append("appId=").append(appId);
        sb.append("&cyOrderId=").append(cyOrderId);
        sb.append("&receivableAmount=").append(receivableAmount);
        sb.append("&currency=").append(currency);
        sb.append("&countryCode=").append(countryCode);
        sb.append("&channelId=").append(channelId);
        sb.append("&oid=").append(operationId);
        sb.append(secret);

        return Utils.md5(sb.toString());
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("channelId", channelId));
        httpParams.add(new BasicNameValuePair("countryCode", countryCode));
        httpParams.add(new BasicNameValuePair("currency", currency));
        httpParams.add(new BasicNameValuePair("appId", appId));
        httpParams.add(new BasicNameValuePair("cyUserId", cyUserId));
        // Uses the same text form as the signature, for example 10.0, so the signed amount and the
        // sent amount match.
        httpParams.add(new BasicNameValuePair("receivableAmount", "" + receivableAmount));
        httpParams.add(new BasicNameValuePair("cyOrderId", cyOrderId));
        httpParams.add(new BasicNameValuePair("productName", productName));
        httpParams.add(new BasicNameValuePair("oid", operationId));
        httpParams.add(new BasicNameValuePair("sign", sign));
        httpParams.add(new BasicNameValuePair("channelUseType", channelUseType));
        httpParams.add(new BasicNameValuePair("isCombination", String.valueOf(isCombination)));
        httpParams.add(new BasicNameValuePair("language", Utils.getLanguage()));
        return httpParams;
    }

    @Override
    public String getBaseUrl() {
        return null;
    }
}
