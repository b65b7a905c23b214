/*
 * Stand-in for Mimopay's merchant data: the order a Mimopay payment is for.
 */
package com.mimopay.merchant;

public class Merchant {

	final String orderRef;
	final double amount;
	final String currency;

	public Merchant(String orderRef, double amount, String currency) {
		this.orderRef = orderRef;
		this.amount = amount;
		this.currency = currency;
	}

	@Override
	public String toString() {
		return orderRef + " " + amount + " " + currency;
	}
}
