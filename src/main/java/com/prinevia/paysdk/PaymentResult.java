/*
 * Serializable record of a payment outcome, meant to be passed whole as an Intent extra, as
 * verifyOrder does under EXTRA_PAYMENT_RESULT. It stores the order, channel and state together
 * with the amount actually charged, its currency and a rate. All members are plain getters and
 * setters except a string overload for the amount.
 */
package com.prinevia.paysdk;

import com.prinevia.sdk.PaymentChannel;

import java.io.Serializable;

public class PaymentResult implements  Serializable{
	private String operateId;
	private String cyOrderId;
	private Order order;
	private String realCurrency;
	private double realAmount;
	private double rate;
	private PaymentState paymentState;
	private PaymentChannel channel;
	
	
	
	public PaymentChannel getChannel() {
		return channel;
	}
	public void setChannel(PaymentChannel channel) {
		this.channel = channel;
	}
	public double getRate() {
		return rate;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}
	public String getOperateId() {
		return operateId;
	}
	public void setOperateId(String operateId) {
		this.operateId = operateId;
	}
	public String getCyOrderId() {
		return cyOrderId;
	}
	public void setCyOrderId(String cyOrderId) {
		this.cyOrderId = cyOrderId;
	}
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
	public String getRealCurrency() {
		return realCurrency;
	}
	public void setRealCurrency(String realCurrency) {
		this.realCurrency = realCurrency;
	}
	public double getRealAmount() {
		return realAmount;
	}
	public void setRealAmount(double realAmount) {
		this.realAmount = realAmount;
	}
	public PaymentState getPaymentState() {
		return paymentState;
	}
	public void setPaymentState(PaymentState paymentState) {
		this.paymentState = paymentState;
	}
	
	
	/**
	 * Parses text into the amount, e.g. "12.50" becomes 12.5. Unparsable text only prints a stack
	 * trace and keeps the previous value.
	 */
	public void setRealAmount(String realAmount) {
		try {
			this.realAmount = Double.parseDouble(realAmount);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	
    

}
