package com.prinevia.sdk;

import android.os.Bundle;

/**
 * The wallet channel (-1). The server settles the wallet payment on the trace; this screen polls the
 * order until it is paid, pending or failed.
 */
public class WalletPaymentFragment extends PaymentFragment {

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startPolling(false);
	}
}
