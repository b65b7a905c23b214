/*
 * Serializable holder for a card's name, id and status, where only status 1 counts as ok.
 */
package com.prinevia.sdk;

import java.io.Serializable;

public class CardInfo implements Serializable {

	private String name;
	private String id;
	/**
	 * Starts at -1, so an unset status reads as not ok.
	 */
	private int status = -1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isStatusOk() {
		return status == 1;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
