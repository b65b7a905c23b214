/*
 * Shared base for SDK request beans. It holds the endpoint hosts and turns a subclass's base URL
 * and parameter list into a GET URL.
 */
package com.prinevia.sdk;

import android.net.Uri;

import com.prinevia.bean.IBean;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.paysdk.Environment;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseRequest implements IBean {

	/**
	 * All four hosts read the same system property, so setting it points every host at one value.
	 * Without it, each host keeps its own default.
	 */
	public static String apiHost = System.getProperty("prinevia.host", "https://open.payhost.example");
	public static String coreHost = System.getProperty("prinevia.host", "https://core.payhost.example");
	public static String consoleHost = System.getProperty("prinevia.host", "https://console.payhost.example");
	public static String monitorUrl = System.getProperty("prinevia.host", "https://monitor.payhost.example") + "/monitor/error";

	/**
	 * Replaces three of the hosts only in the sandbox environment; monitorUrl is left as it is.
	 */
	public static void useSandboxHosts() {
		if (PrineVia.getInstance().getEnvironment() == Environment.SANDBOX) {
			apiHost = "https://api-staging.payhost.example";
			coreHost = "https://order-staging.payhost.example";
			consoleHost = "https://api-staging.payhost.example";
		}
	}

	@Override
	public String toUrl() {
		String baseUri = getBaseUrl();
		// The base URL is taken as an already-encoded path, while appendQueryParameter encodes
		// each parameter name and value.
		Uri.Builder uriBuilder = new Uri.Builder().encodedPath(baseUri);
		List<NameValuePair> params = getHttpParams();
		for (NameValuePair pair : params) {
			uriBuilder.appendQueryParameter(pair.getName(), pair.getValue());
		}

		return uriBuilder.toString();

	}

	@Override
	public abstract List<NameValuePair> getHttpParams();

	@Override
	public abstract String getBaseUrl();

}
