package com.prinevia.paysdk;

/**
 * The payment server set the SDK talks to.
 */
public enum Environment {
	LIVE, SANDBOX
}
