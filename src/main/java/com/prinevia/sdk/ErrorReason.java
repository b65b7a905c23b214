/*
 * Each constant carries a fixed numeric string returned by getValue, "1" for the first through "7"
 * for the last.
 */
package com.prinevia.sdk;

/**
 * The SDK's own error codes, logged under ParamKey.IERR.
 */
public enum ErrorReason {
	CONNECTION_FAILED("1"),
	PREPLACEORDERTASK_FAILED("2"),
	START_MAKE_TRACE_TASK_FAILED("3"),
	THE_PAYMENT_PENDING("4"),
	THE_PAYMENT_FINISHED("5"),
	THE_PAYMENT_CANCELD("6"),
	VERIFY_ORDER_PRINEVIA_DEAL_PART_PAYMENT("7"),
	;

	private String value;

	private ErrorReason(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
