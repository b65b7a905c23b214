package com.prinevia.sdk;

/**
 * Starts a payment on one channel (the trace); the answer is a TraceInfo.
 */
public class ChannelPayRequest extends PaymentRequest {

	@Override
	public String getBaseUrl() {
		return coreHost + "/api/order/trace.htm";
	}
}
