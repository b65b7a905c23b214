/*
 * Keeps the failure in a field between doInBackground on the worker thread and onPostExecute on
 * the main thread. Subclasses override onStart, onSuccess and onError, which do nothing by
 * default. As with any AsyncTask, an instance can be executed only once.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;

/**
 * An AsyncTask whose work is runInBackground: what it returns goes to onSuccess, what it throws
 * to onError (IO and JSON errors as an ErrorResult).
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Context context;
	/**
	 * Set only on the worker thread when runInBackground throws; a non-null value is what routes
	 * the result to onError.
	 */
	private ErrorResult error;

	public BaseAsyncTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	protected abstract Result runInBackground(Params... params) throws IOException, JSONException, ErrorResult;

	@Override
	protected void onPreExecute() {
		onStart();
	}

	@Override
	protected Result doInBackground(Params... params) {
		try {
			return runInBackground(params);
		} catch (ErrorResult e) {
			error = e;
		} catch (IOException e) {
			// IO and JSON failures are wrapped, with their toString text as the message.
			error = new ErrorResult(e.toString());
		} catch (JSONException e) {
			error = new ErrorResult(e.toString());
		}
		// Runtime exceptions are not caught here and propagate out of doInBackground.
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {
		// A successful run may still return null, and onSuccess then receives null.
		if (error == null) {
			onSuccess(result);
		} else {
			onError(error);
		}
	}

	protected void onStart() {
	}

	protected void onSuccess(Result result) {
	}

	protected void onError(ErrorResult error) {
	}
}
