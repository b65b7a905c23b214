package com.prinevia.bean;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A request the SDK sends: its base url, its parameters, and the url with them.
 */
public interface IBean {

	String toUrl();

	List<NameValuePair> getHttpParams();

	String getBaseUrl();
}
