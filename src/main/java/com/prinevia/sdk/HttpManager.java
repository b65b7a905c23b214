/*
 * A lazily created singleton, guarded by synchronized, wraps the Apache HttpClient. get and the
 * two post overloads build a request and pass it to execute. execute opens a fresh
 * DefaultHttpClient for each call, reads the whole body as UTF-8 and turns any status of 300 or
 * above into an IOException. It shuts the client down afterwards.
 */
package com.prinevia.sdk;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The SDK's HTTP calls: each returns the response body, and throws IOException when the server
 * can't be reached or answers with an error status.
 */
public class HttpManager {

	private static HttpManager instance;

	private HttpManager() {
	}

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public String get(String url) throws IOException {
		return execute(new HttpGet(url));
	}

	public String post(Context context, String url, String body) throws IOException {
		HttpPost post = new HttpPost(url);
		// The body string is encoded as UTF-8 before sending.
		post.setEntity(new StringEntity(body, "UTF-8"));
		return execute(post);
	}

	public String post(Context context, String url, List<NameValuePair> params) throws IOException {
		HttpPost post = new HttpPost(url);
		// Form-encodes the pairs as UTF-8. For example, a=1 and b="x y" become a=1&b=x+y.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post);
	}

	private String execute(HttpUriRequest request) throws IOException {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Read before the status check; on an error status it is discarded, and it is null
			// when the response has no entity.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			// For example, 200 returns the body, while 404 throws "HTTP 404 from" followed by the
			// URI.
			if (status >= 300) {
				throw new IOException("HTTP " + status + " from " + request.getURI());
			}
			return body;
		} finally {
			// Runs on success and on failure; no connection is reused between calls.
			client.getConnectionManager().shutdown();
		}
	}
}
