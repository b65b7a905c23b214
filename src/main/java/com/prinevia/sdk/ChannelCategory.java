package com.prinevia.sdk;

/**
 * ChannelGroup under the name the channel list uses.
 */
public class ChannelCategory extends ChannelGroup {

	public int getType() {
		return getGroupType();
	}
}
