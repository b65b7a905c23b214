package com.prinevia.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Bundled drawables shown instead of downloading a channel's logo: by the logo's file name, then
 * by channel code.
 */
public class ChannelLogos {

	public static final Map<String, String> BY_FILE_NAME = new HashMap<String, String>();

	public static final Map<String, String> BY_CHANNEL_CODE = new HashMap<String, String>();
	static {
		BY_CHANNEL_CODE.put("65", "com_prinevia_paysdk_credit_card");
		BY_CHANNEL_CODE.put("80", "com_prinevia_paysdk_mobile_payment");
	}
}
