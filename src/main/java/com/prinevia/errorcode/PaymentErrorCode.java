package com.prinevia.errorcode;

import com.prinevia.sdk.ErrorReason;

/**
 * setIERR stores the reason on the single shared constant and returns it for chaining. getIERR
 * returns the reason set last on that constant.
 */
public enum PaymentErrorCode {

	/**
	 * user canceled when paying
	 */
	USER_CANCELED,
	/**
	 * user used offerwall when paying
	 */
	OFFER_WALL_PAYMENT,
	/**
	 * failed when placed order
	 */
	PRE_PLACE_ORDER_FAILED,
	/**
	 * failed when paying
	 */
	PAYMENT_FAILED,
	/**
	 * server error happened when paying
	 */
	PAYMENT_SERVER_ERROR,
	/**
	 * unconsumed paymentResult
	 */
	PAYMENT_UNCONSUMED,

	/**
	 * order verify failed when checking paymentResult
	 */
	CHECK_ORDER_FAILED,
	/**
	 * error happened when checking paymentResult
	 */
	CONNECTION_ERROR;

	private ErrorReason sdkError;

	public PaymentErrorCode setIERR(ErrorReason errorReason) {
		this.sdkError = errorReason;
		return this;
	}

	public ErrorReason getIERR() {
		return sdkError;
	}
}
