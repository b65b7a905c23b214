package com.prinevia.sdk;

import java.io.Serializable;

/**
 * A payment channel offered by a pre-order. Its code tells which flow pays it (-1 the wallet);
 * page type 1 is paid in the SDK's own screens, any other in a web page.
 */
public class PaymentChannel implements Serializable {

	private String channelId;
	private String channelCode;
	private String name;
	private String logoUrl = "";
	private double amount;
	private int pageType;
	private int payMode;
	private int state;
	private boolean offline;
	private String channelUseType;
	private String loadingTip;
	private String cardFormUrl;
	/** channel settings as JSON, e.g. the SMS poll budget: {"times":..,"period":..} */
	private String other;
	/** SMS channels: "|"-separated, the body at index 1 and the short code at index 2 */
	private String smsParams;
	/** how the channel was picked: "user_click", "easy_pay" or "top_up" */
	private String source = "";
	/** card fields the channel list collected, as JSON */
	private String extraData;
	private double combinedAmount;

	public String getChannelId() {
		return channelId;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public double getAmount() {
		return amount;
	}

	public double getPrice() {
		return getAmount();
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getPageType() {
		return pageType;
	}

	public int getPayMode() {
		return payMode;
	}

	public int getState() {
		return state;
	}

	public boolean isOffline() {
		return offline;
	}

	public String getChannelUseType() {
		return channelUseType;
	}

	public String getLoadingTip() {
		return loadingTip;
	}

	public String getCardFormUrl() {
		return cardFormUrl;
	}

	public String getOther() {
		return other;
	}

	public String getSmsParams() {
		return smsParams;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setCombinedAmount(double combinedAmount) {
		this.combinedAmount = combinedAmount;
	}
}
