package com.prinevia.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the card payment sent from the channel dialog's card form: keeps the host activity and
 * the trace the card is paid under.
 */
public abstract class CardPaymentBaseFragment extends BasePaymentFragment {

	protected Activity hostActivity;
	protected TraceInfo paymentInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentInfo = trace;
	}
}
