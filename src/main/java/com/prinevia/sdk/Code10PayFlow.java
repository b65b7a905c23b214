package com.prinevia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.prinevia.errorcode.PaymentErrorCode;

/**
 * Inline flow in the channel dialog for a prepaid card channel: the card number and its password
 * are typed in and sent to the payment server, then the order is polled until it is paid, pending
 * or out of retries.
 */
public class Code10PayFlow extends PayFlowController {

	public Code10PayFlow(Activity activity, View contentView, Bundle bundle) {
		super(activity, contentView, bundle);
	}

	@Override
	protected void setupViews() {
		descView.setText(channel.getName());
		inputEdit.setVisibility(View.VISIBLE);
		inputEdit.setHint(ResourceUtils.getStringId(activity, "com_prinevia_input_et_hint1_cardnumber"));
		inputWithPayBtn.setHint(ResourceUtils.getStringId(activity, "com_prinevia_input_et_hint2_pw"));
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInputValid()) {
					hideKeyboard();
					submit();
				} else {
					ToastUtils.makeToast(activity, ResourceUtils.getStringId(activity, "com_mobogenie_paysdk_channels_mycard_input_null"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected boolean isInputValid() {
		return !TextUtils.isEmpty(inputEdit.getText()) && !TextUtils.isEmpty(inputWithPayBtn.getText());
	}

	protected void submit() {
		PrepaidCardRequest request = new PrepaidCardRequest();
		request.setCardNumber(inputEdit.getText().toString());
		request.setPassword(inputWithPayBtn.getText().toString());
		request.setCyOrderId(preOrder.getCyOrderId());
		request.setSerialNumber(trace.getSerialNumber());
		new PrepaidCardTask(activity) {

			@Override
			protected void onSuccess(ApiResponse result) {
				if (result.isSuccess()) {
					loadPollConfig(isOfflinePayment());
				} else {
					handleError(PaymentErrorCode.PAYMENT_FAILED);
				}
			}

			@Override
			protected void onError(ErrorResult error) {
				handleError(PaymentErrorCode.PAYMENT_FAILED);
			}
		}.execute(request);
	}
}
