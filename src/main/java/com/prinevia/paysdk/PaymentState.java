package com.prinevia.paysdk;

/**
 * State of an order as the order query reports it, in the order of the server's status numbers
 * (see PaymentConstants.STATUS_MAP).
 */
public enum PaymentState {
	STATUS_PROCESSING, STATUS_PART, STATUS_FULL, STATUS_EXCESS, STATUS_REFUND, STATUS_CHARGE_BACK
}
