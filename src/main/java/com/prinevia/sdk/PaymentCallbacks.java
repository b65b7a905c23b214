package com.prinevia.sdk;

/**
 * Callbacks the payment screens make to their host. PaymentErrorListener is the listener
 * PaymentFragment registers under PaymentDialogFragment's name.
 */
public interface PaymentCallbacks {

	interface PaymentErrorListener extends PaymentDialogFragment.PaymentErrorListener {
	}
}
