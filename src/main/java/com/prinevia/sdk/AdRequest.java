/*
 * Holds the app id and country given by the setters and turns them into the two parameters of the
 * ad-list call. AdRequestTask turns the request into a URL with toUrl and fetches it.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for the ads of an app in a country.
 */
public class AdRequest extends BaseRequest {

	private String appId;
	private String country;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public List<NameValuePair> getHttpParams() {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		// A setter that was never called passes a null value into its pair.
		httpParams.add(new BasicNameValuePair("appId", appId));
		httpParams.add(new BasicNameValuePair("country", country));
		return httpParams;
	}

	@Override
	public String getBaseUrl() {
		return apiHost + "/api/ad/list.htm";
	}
}
