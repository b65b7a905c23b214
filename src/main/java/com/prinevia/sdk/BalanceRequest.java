/*
 * Collects the combined-balance query through setters and emits it as parameters for the
 * combineBalance endpoint, plus a signature. The sign is Utils.md5 over appId, userId and
 * paymentId in a fixed order, with the app secret appended straight after paymentId. The secret
 * itself is not among the parameters. CombineBalanceTask sends the request and parses the answer
 * into a BalanceResult.
 */
package com.prinevia.sdk;

import com.prinevia.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks what is left to pay, and on which channels, when the user's wallet balance pays part of a
 * pre-order (payment id); the answer is a BalanceResult.
 */
public class BalanceRequest extends BaseRequest {

	private String userId;
	private String appId;
	/**
	 * Sent through String.valueOf. For example, 5 goes out as "5.0", and 10000000 goes out in
	 * exponent form as "1.0E7".
	 */
	private double amount;
	private String currency;
	private String paymentId;
	/**
	 * Sent under the short key "oid", not "operateId".
	 */
	private String operateId;
	/**
	 * The ints go out as decimal strings; one never set is sent as "0".
	 */
	private int logoSize;
	private int payType;
	private String phoneNumber;
	private String versionType;
	private String versionName;
	private String mccMnc;
	private String appSecret;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public void setOperateId(String operateId) {
		this.operateId = operateId;
	}

	public void setLogoSize(int logoSize) {
		this.logoSize = logoSize;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setVersionType(String versionType) {
		this.versionType = versionType;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setMccMnc(String mccMnc) {
		this.mccMnc = mccMnc;
	}

	/** Signs the request; it is not sent. */
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("userId", userId));
		httpParams.add(new BasicNameValuePair("appId", appId));
		httpParams.add(new BasicNameValuePair("amount", String.valueOf(amount)));
		httpParams.add(new BasicNameValuePair("currency", currency));
		httpParams.add(new BasicNameValuePair("paymentId", paymentId));
		// The key is "oid" while the field is operateId; the names must match what the server
		// reads.
		httpParams.add(new BasicNameValuePair("oid", operateId));
		httpParams.add(new BasicNameValuePair("logoSize", String.valueOf(logoSize)));
		httpParams.add(new BasicNameValuePair("payType", String.valueOf(payType)));
		httpParams.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		httpParams.add(new BasicNameValuePair("versionType", versionType));
		httpParams.add(new BasicNameValuePair("versionName", versionName));
		httpParams.add(new BasicNameValuePair("mccMnc", mccMnc));
		// Only appId, userId, paymentId and the secret are hashed, so the other parameters do not
		// change the sign. Example: appId "a1", userId "u1", paymentId "p1" and secret "s" hash
		// "appId=a1&userId=u1&paymentId=p1s". A null field is concatenated as the text "null".
		httpParams.add(new BasicNameValuePair("sign", Utils.md5("appId=" + appId + "&userId=" + userId
				+ "&paymentId=" + paymentId + appSecret)));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return apiHost + "/api/order/combineBalance.htm";
	}
}
