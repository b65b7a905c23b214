/*
 * Holds one product's price for one country. It is Serializable so it can travel as an Intent
 * extra, as FortumoActivity reads it under "price".
 */
package com.prinevia.bean;

import java.io.Serializable;

/**
 * A price of a product in one country.
 */
public class Price implements Serializable {

	private String country;
	private String productName;
	/**
	 * This amount and the currency are passed unchanged to the channel's billing call.
	 */
	private double amount;
	private String currency;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
