package com.prinevia.sdk;

/**
 * Run by PrineVia.init once the environment is set: points the requests at that environment's hosts.
 */
public class SdkInitializer {

	public static void initialize() {
		BaseRequest.useSandboxHosts();
	}
}
