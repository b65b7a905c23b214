package com.prinevia.paysdk.topup;

import android.os.Bundle;

import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.sdk.PreOrder;

/**
 * Tops up the wallet (action code 3): pre-orders the extra "order" and shows its channel list
 * straight away; returns 200 with the result, or 201 with the error.
 */
public class TopUpFragmentActivity extends PrineViaMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			order = (Order) getIntent().getSerializableExtra("order");
			prePlaceOrder();
		}
	}

	@Override
	protected void checkWalletBalance(PreOrder result) {
		showPaymentFragmentFirst();
	}
}
