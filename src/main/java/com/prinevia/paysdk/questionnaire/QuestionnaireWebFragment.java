package com.prinevia.paysdk.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.sdk.PaymentFragment;

/**
 * The questionnaire page (argument "url") shown when the payment screen closes unpaid; back closes
 * it and the payment screen with it.
 */
public class QuestionnaireWebFragment extends PaymentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}

	@Override
	public void handleBackPress() {
		finishWithError(PaymentErrorCode.USER_CANCELED);
	}

	@Override
	public boolean isReady() {
		return false;
	}
}
