package com.prinevia.sdk;

import java.io.Serializable;

/**
 * One ad: a label, a text and the link shown after it.
 */
public class AdInfo implements Serializable {

	private String id;
	private String label;
	private String content;
	private String url;

	public AdInfo(String id, String label, String content, String url) {
		this.id = id;
		this.label = label;
		this.content = content;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
