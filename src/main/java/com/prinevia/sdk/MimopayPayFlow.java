package com.prinevia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mimopay.Mimopay;
import com.mimopay.merchant.Merchant;

/**
 * Inline flow for the Mimopay channels (12, 13, 15, 90, 91): the phone number goes to Mimopay,
 * then the order is polled as in {@link Code10PayFlow}.
 */
public class MimopayPayFlow extends Code10PayFlow {

	public MimopayPayFlow(Activity activity, View contentView, Bundle bundle) {
		super(activity, contentView, bundle);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		inputEdit.setVisibility(View.GONE);
		inputWithPayBtn.setHint(ResourceUtils.getStringId(activity, "com_prinevia_input_et_hint3_phone"));
	}

	@Override
	protected boolean isInputValid() {
		return !TextUtils.isEmpty(inputWithPayBtn.getText());
	}

	@Override
	protected void submit() {
		Merchant merchant = new Merchant(preOrder.getCyOrderId(), price.getAmount(), price.getCurrency());
		new Mimopay(activity, merchant).pay(channel.getChannelCode(), inputWithPayBtn.getText().toString());
		loadPollConfig(isOfflinePayment());
	}
}
