package com.prinevia.sdk;

import com.prinevia.bean.Price;

import java.util.ArrayList;
import java.util.List;

/**
 * The price a pre-order charges, with the payment id and the channel groups offered for it.
 */
public class PriceInfo extends Price {

	private String paymentId;
	private ArrayList<ChannelGroup> categories = new ArrayList<ChannelGroup>();

	public String getPaymentId() {
		return paymentId;
	}

	public List<ChannelGroup> getCategories() {
		return categories;
	}

	public ArrayList<ChannelGroup> getChannelGroups() {
		return new ArrayList<ChannelGroup>(categories);
	}
}
