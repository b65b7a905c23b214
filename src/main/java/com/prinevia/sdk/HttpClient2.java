package com.prinevia.sdk;

/**
 * HttpManager under its other name: HttpClient2.getInstance() is HttpManager's instance.
 */
public class HttpClient2 extends HttpManager {

	private HttpClient2() {
	}
}
