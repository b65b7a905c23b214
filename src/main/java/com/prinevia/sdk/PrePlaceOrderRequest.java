/*
 * Builds the pre-order call, sent before any channel is chosen. Callers fill the order, device and
 * token fields with the setters, call generateSign with the app secret and pass its result to
 * setSign. getHttpParams then turns every field into form pairs for the preOrder path on coreHost.
 * Int flags go as decimal strings and the amount goes as Java's double text.
 */
package com.prinevia.sdk;

import com.prinevia.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Places the game's order with the server before a channel is chosen; the answer is a PreOrder.
 */
public class PrePlaceOrderRequest extends BaseRequest {

	private String appId;
	private String orderId;
	private String cpOrderTime;
	private String cpUserId;
	private String productName;
	private String productDetail;
	/**
	 * A double, so its text in both the sign and the params follows Double.toString.
	 */
	private double amount;
	private String currency;
	private String countryCode;
	private String dateTime;
	private String phoneNumber;
	private String language;
	private String timeZone;
	private String mccMnc;
	private String deviceInfo;
	private String build;
	private String buildCode;
	private int isCpDeal;
	private int partPay;
	private int payType;
	private int logoSize;
	private int isCard;
	private int cytokenSetId;
	private int cyToken;
	private int cyTokenEnabled;
	private String sign;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setCpOrderTime(String cpOrderTime) {
		this.cpOrderTime = cpOrderTime;
	}

	public void setCpUserId(String cpUserId) {
		this.cpUserId = cpUserId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDetail(String productDetail) {
		this.productDetail = productDetail;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setMccMnc(String mccMnc) {
		this.mccMnc = mccMnc;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public void setBuildCode(String buildCode) {
		this.buildCode = buildCode;
	}

	public void setIsCpDeal(int isCpDeal) {
		this.isCpDeal = isCpDeal;
	}

	public void setPartPay(int partPay) {
		this.partPay = partPay;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setLogoSize(int logoSize) {
		this.logoSize = logoSize;
	}

	public void setIsCard(int isCard) {
		this.isCard = isCard;
	}

	public void setCytokenSetId(int cytokenSetId) {
		this.cytokenSetId = cytokenSetId;
	}

	public void setCyToken(int cyToken) {
		this.cyToken = cyToken;
	}

	public void setCyTokenEnabled(int cyTokenEnabled) {
		this.cyTokenEnabled = cyTokenEnabled;
	}

	/**
	 * Stored as given: generateSign only returns the hash and does not set this field.
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/** MD5 of the order's fields, in this order, followed by the app secret. */
	public String generateSign(String secret) {
		// Only seven fields are hashed, in a fixed order the server has to rebuild exactly; the
		// product, user, device and token fields are sent but not signed. The amount is joined as
		// a double, so 5 becomes "amount=5.0" and 10000000 becomes "amount=1.0E7". A null field
		// adds "null". For example, appId 7, orderId X, amount 5, currency USD, countryCode US,
		// cpOrderTime t, dateTime d and secret s hash
		// "appId=7&orderId=X&amount=5.0&currency=USD&countryCode=US&cpOrderTime=t&dateTime=ds".
		return Utils.md5("appId=" + appId + "&orderId=" + orderId + "&amount=" + amount + "&currency=" + currency
				+ "&countryCode=" + countryCode + "&cpOrderTime=" + cpOrderTime + "&dateTime=" + dateTime + secret);
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		// A fresh list on each call. The pairs follow the field order, not the sign's order.
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("appId", appId));
		httpParams.add(new BasicNameValuePair("orderId", orderId));
		httpParams.add(new BasicNameValuePair("cpOrderTime", cpOrderTime));
		httpParams.add(new BasicNameValuePair("cpUserId", cpUserId));
		httpParams.add(new BasicNameValuePair("productName", productName));
		httpParams.add(new BasicNameValuePair("productDetail", productDetail));
		// Built as "" + amount, the same text the sign hashes, so the sent amount and the signed
		// one match; 5 goes as "5.0".
		httpParams.add(new BasicNameValuePair("amount", "" + amount));
		httpParams.add(new BasicNameValuePair("currency", currency));
		httpParams.add(new BasicNameValuePair("countryCode", countryCode));
		httpParams.add(new BasicNameValuePair("dateTime", dateTime));
		httpParams.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		httpParams.add(new BasicNameValuePair("language", language));
		httpParams.add(new BasicNameValuePair("timeZone", timeZone));
		httpParams.add(new BasicNameValuePair("mccMnc", mccMnc));
		httpParams.add(new BasicNameValuePair("deviceInfo", deviceInfo));
		httpParams.add(new BasicNameValuePair("build", build));
		httpParams.add(new BasicNameValuePair("buildCode", buildCode));
		// Int fields never set go as "0", while string fields never set go as null values.
		httpParams.add(new BasicNameValuePair("isCpDeal", String.valueOf(isCpDeal)));
		httpParams.add(new BasicNameValuePair("partPay", String.valueOf(partPay)));
		httpParams.add(new BasicNameValuePair("payType", String.valueOf(payType)));
		httpParams.add(new BasicNameValuePair("logoSize", String.valueOf(logoSize)));
		httpParams.add(new BasicNameValuePair("isCard", String.valueOf(isCard)));
		httpParams.add(new BasicNameValuePair("cytokenSetId", String.valueOf(cytokenSetId)));
		httpParams.add(new BasicNameValuePair("cyToken", String.valueOf(cyToken)));
		httpParams.add(new BasicNameValuePair("cyTokenEnabled", String.valueOf(cyTokenEnabled)));
		// Added last, from whatever setSign was given; getHttpParams does not compute the sign.
		httpParams.add(new BasicNameValuePair("sign", sign));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return coreHost + "/api/order/preOrder.htm";
	}
}
