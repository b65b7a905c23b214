/*
 * Starts one order query as soon as the fragment is created. onCreate takes the PaymentResult from
 * the arguments, signs an OrderRequest for its order and runs it in a QueryOrderTask. The task's
 * callbacks show and cancel a loading dialog, then end the hosting activity. A successful query
 * copies the server's state, amount, currency and rate into that same PaymentResult before it is
 * returned.
 */
package com.prinevia.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.PaymentResult;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.utils.Utils;

/**
 * Verifies a payment result the game holds (action code 1): asks the server for the state of its
 * order and returns 200 with the result when the order is paid, else 201 with the error.
 */
public class VerifyPaymentFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PaymentResult result = (PaymentResult) getArguments().getSerializable("result");
		// The host must be a PrineViaMainActivity, because the cast and finishWithErrorCode depend
		// on it, and the arguments must hold "result".
		final PrineViaMainActivity activity = (PrineViaMainActivity) getActivity();
		final LoadingDialog loading = new LoadingDialog(activity,
				activity.getString(ResourceUtils.getStringId(activity, "com_prinevia_paysdk_loading")));
		OrderRequest request = new OrderRequest();
		request.setCyOrderId(result.getCyOrderId());
		request.setAppId(Utils.getAppId(activity));
		request.setOperateId(result.getOperateId());
		// The sign is set last, from the order's app secret, once the other fields are in place.
		request.setSign(request.generateSign(result.getOrder().getAppSecret()));
		new QueryOrderTask(activity) {
			@Override
			protected void onStart() {
				loading.show();
			}

			@Override
			protected void onSuccess(QueryResult query) {
				loading.cancel();
				if (query.isSuccess()) {
					result.setPaymentState(query.getPaymentState());
					result.setRealAmount(query.getRealAmount());
					result.setRealCurrency(query.getRealCurrency());
					result.setRate(query.getRate());
					Intent data = new Intent();
					data.putExtra("result", result);
					activity.setResult(PrineVia.RESULT_PAY_CODE_SUCCESS, data);
					activity.finish();
				} else {
					// A reply that is not a success ends with PAYMENT_FAILED, while a failed call,
					// reported through onError, ends with PAYMENT_SERVER_ERROR.
					activity.finishWithErrorCode(PaymentErrorCode.PAYMENT_FAILED);
				}
			}

			@Override
			protected void onError(ErrorResult error) {
				loading.cancel();
				activity.finishWithErrorCode(PaymentErrorCode.PAYMENT_SERVER_ERROR);
			}
		}.execute(request);
	}
}
