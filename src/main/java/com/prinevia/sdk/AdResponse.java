package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ads for the app: how many times each may be shown, how long the screen stays (seconds), and
 * the ads.
 */
public class AdResponse {

	private String maxShowTimes;
	private String showTime;
	private List<AdInfo> ads = new ArrayList<AdInfo>();

	public AdResponse(String json) throws JSONException {
		JSONObject data = new JSONObject(json).getJSONObject("data");
		maxShowTimes = data.getString("maxShowTimes");
		showTime = data.getString("showTime");
		JSONArray list = data.getJSONArray("ads");
		for (int i = 0; i < list.length(); i++) {
			JSONObject ad = list.getJSONObject(i);
			ads.add(new AdInfo(ad.getString("id"), ad.getString("label"), ad.getString("content"), ad.getString("url")));
		}
	}

	public String getMaxShowTimes() {
		return maxShowTimes;
	}

	public String getShowTime() {
		return showTime;
	}

	public List<AdInfo> getAds() {
		return ads;
	}
}
