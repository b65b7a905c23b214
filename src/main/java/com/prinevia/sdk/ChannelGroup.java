package com.prinevia.sdk;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of payment channels; the channel list shows the groups of type 2.
 */
public class ChannelGroup implements Serializable {

	private int groupType;
	private String name;
	private ArrayList<PaymentChannel> channels = new ArrayList<PaymentChannel>();

	public int getGroupType() {
		return groupType;
	}

	public String getName() {
		return name;
	}

	public ArrayList<PaymentChannel> getChannels() {
		return channels;
	}
}
