/*
 * Background task that resends saved trace requests and deletes their files. Each file listed by
 * AnalyticsManager is read whole, parsed into a SavedRequest and posted to that request's own base
 * URL, and the file is deleted after the post returns.
 */
package com.prinevia.sdk;

import android.content.Context;

import com.prinevia.paysdk.utils.DebugUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class CleanTraceFilesTask extends BaseAsyncTask {
	
	private static final String TAG = CleanTraceFilesTask.class.getName();

	public CleanTraceFilesTask(Context c) {
		super(c);
	}

	@Override
	protected Object runInBackground(Object[] params) throws IOException, JSONException, ErrorResult {
		return cleanTraceFiles(params);
	}

	protected Void cleanTraceFiles(Object... params) throws IOException, JSONException, ErrorResult {
		
		File[] traceFiles = AnalyticsManager.listLogFiles(context);
		if(traceFiles != null && traceFiles.length > 0) {
			// An exception from reading, parsing or posting leaves this loop, so that file and the
			// later ones stay on disk for another run.
			for(File file : traceFiles) {
				String content = NetworkFileUtils.readFile(file.getAbsolutePath());
				SavedRequest request = new SavedRequest(content);  
		        HttpManager.getInstance().post(context ,request.getBaseUrl(), request.toString());
		        // The delete result is only logged; a file that fails to delete is sent again on
		        // the next run.
		        boolean delete = file.delete();
		        DebugUtils.log(TAG, "delete file:" + file.getAbsolutePath() + " " + delete);
			}
		}
		
		return null;
	}
}
