/*
 * Abstract payment fragment that adds the callback a host implements to receive a payment error
 * together with the fragment that raised it.
 */
package com.prinevia.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.prinevia.errorcode.PaymentErrorCode;

public abstract class PaymentDialogFragment extends PaymentFragment{
	
	public interface PaymentErrorListener {
		public void onPaymentError(Fragment fragment, PaymentErrorCode errorCode);
	}
	
	/**
	 * Only calls through to the parent.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
}
