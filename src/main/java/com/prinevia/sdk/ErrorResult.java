package com.prinevia.sdk;

/**
 * A task's failure: thrown by runInBackground and handed to onError.
 */
public class ErrorResult extends Exception {

	public enum ErrorType {
		SERVER_ERROR
	}

	public ErrorResult() {
		super();
	}

	public ErrorResult(String message) {
		super(message);
	}

	public ErrorResult(ErrorType type) {
		super(type.name());
	}
}
