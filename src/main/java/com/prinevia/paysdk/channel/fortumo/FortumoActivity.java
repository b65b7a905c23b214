/*
 * Runs one payment with no screen of its own. onCreate sets the orientation from the extras, bills
 * through pay with the pre-order's order id and the price, then sets the result and finishes, all
 * in one call. Subclasses change only pay, so the extras read here ("orientation",
 * "preorder_data", "price", "order") are what every channel built on it needs.
 */
package com.prinevia.paysdk.channel.fortumo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fortumo.Fortumo;
import com.prinevia.bean.Price;
import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.PaymentResult;
import com.prinevia.paysdk.PaymentState;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.sdk.ChannelAvailability;
import com.prinevia.sdk.OperationLogger;
import com.prinevia.sdk.PreOrderData;

/**
 * Fortumo channel (17): hands the order's price to Fortumo's billing and returns its answer to
 * PrineViaMainActivity (request 1000): 200 with the order pending until the server confirms it,
 * or 201 with PAYMENT_FAILED when the user was not billed.
 */
public class FortumoActivity extends Activity {

	public static boolean isSupported(Context context, String country) {
		return ChannelAvailability.isAvailable(context, country);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is used when the extra asks for it or is absent; any other value locks
		// landscape.
		setRequestedOrientation(getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		PreOrderData preOrder = (PreOrderData) getIntent().getSerializableExtra("preorder_data");
		Intent data = new Intent();
		// pay's boolean picks the branch. The same cyOrderId goes to the provider and into the
		// result, so the order can be matched later.
		if (pay(preOrder.getCyOrderId(), (Price) getIntent().getSerializableExtra("price"))) {
			PaymentResult result = new PaymentResult();
			// Billing was accepted but the order is not yet confirmed, hence STATUS_PROCESSING.
			result.setPaymentState(PaymentState.STATUS_PROCESSING);
			result.setOrder((Order) getIntent().getSerializableExtra("order"));
			result.setCyOrderId(preOrder.getCyOrderId());
			result.setOperateId(OperationLogger.getInstance().operateId);
			data.putExtra("result", result);
			setResult(PrineVia.RESULT_PAY_CODE_SUCCESS, data);
		} else {
			data.putExtra("ec", PaymentErrorCode.PAYMENT_FAILED);
			setResult(PrineVia.RESULT_PAY_CODE_ERROR, data);
		}
		finish();
	}

	/** @return whether the provider billed the user. */
	protected boolean pay(String cyOrderId, Price price) {
		return Fortumo.pay(this, cyOrderId, price.getAmount(), price.getCurrency());
	}
}
