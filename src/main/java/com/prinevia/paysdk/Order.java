package com.prinevia.paysdk;

import com.prinevia.bean.Price;

import java.util.ArrayList;

/**
 * The game's order handed to PrineVia.pay: its product, amount, currency and country (a Price)
 * with the game's order id and secret. The price list, when filled, picks the price by country.
 */
public class Order extends Price {

	private String orderID;
	private String appSecret;
	private String cpOrderTime;
	private String cpUserId = "";
	private String productDetail;
	private boolean isCpDeal;
	private int partPay;
	private ArrayList<Price> priceList = new ArrayList<Price>();

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getCpOrderTime() {
		return cpOrderTime;
	}

	public void setCpOrderTime(String cpOrderTime) {
		this.cpOrderTime = cpOrderTime;
	}

	public String getCpUserId() {
		return cpUserId;
	}

	public void setCpUserId(String cpUserId) {
		this.cpUserId = cpUserId;
	}

	public String getProductDetail() {
		return productDetail;
	}

	public boolean getIsCpDeal() {
		return isCpDeal;
	}

	/** The CP deal flag as the pre-order sends it: 1 or 0. */
	public int getIsCpDealValue() {
		return isCpDeal ? 1 : 0;
	}

	public void setIsCpDeal(boolean isCpDeal) {
		this.isCpDeal = isCpDeal;
	}

	public int getPartPay() {
		return partPay;
	}

	public ArrayList<Price> getPriceList() {
		return priceList;
	}

	@Override
	public String toString() {
		return "Order [orderID=" + orderID + ", productName=" + getProductName() + ", amount=" + getAmount()
				+ ", currency=" + getCurrency() + ", country=" + getCountry() + ", cpOrderTime=" + cpOrderTime
				+ ", cpUserId=" + cpUserId + "]";
	}
}
