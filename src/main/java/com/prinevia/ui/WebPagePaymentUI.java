package com.prinevia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinevia.sdk.PaymentFragment;
import com.prinevia.sdk.ResourceUtils;

/**
 * Channel paid on a web page (page type other than 1): shows the page of the channel's trace
 * request; the user pays there, and going back polls the order.
 */
public class WebPagePaymentUI extends PaymentFragment {

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getLayoutId(activity, "webpage_layout"), container, false);
		WebView webView = (WebView) view.findViewById(ResourceUtils.getViewId(activity, "webpage"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(traceBean.toUrl());
		return view;
	}

	/** Leaving the page: the order's state tells whether it was paid there. */
	@Override
	public void handleBackPress() {
		startPolling(false);
	}
}
