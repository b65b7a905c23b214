/*
 * Decides which analytics uploads run for the SDK level stored in preferences, and saves failed
 * uploads as files. syncAnalytics first copies the stored level into the single instance. With
 * checkLevel true and level 2, it posts a device-information log and starts the offline cleanup
 * task. With checkLevel false and any nonzero level, it sends the records collected by
 * OperationLogger. When either upload fails, its request JSON is written to a new file under the
 * app's files directory, and listLogFiles returns those files.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.provider.Settings;

import com.prinevia.paysdk.utils.Utils;

import java.io.File;

public class AnalyticsManager {

	/**
	 * Defaults to 2, the level that allows full uploads, until syncAnalytics overwrites it from
	 * preferences.
	 */
	private int level = 2;

	private static AnalyticsManager instance;

	private AnalyticsManager() {

	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static AnalyticsManager getInstance() {
		if (instance == null) {
			instance = new AnalyticsManager();
		}
		return instance;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * A null context does nothing, and the stored level is not refreshed in that case.
	 */
	public void syncAnalytics(final Context context, boolean checkLevel) {
		if (context != null) {
			if (context != null) {
				this.level = PreferenceHelper.getInstance(context).getSdkType();
			}
			if (checkLevel) {
				if (getInstance().getLevel() == 2) {
					uploadAnalytics(context);
					uploadOfflineLogs(context);
				}
			} else {
				if (getInstance().getLevel() != 0) {
					sendOnlineLog(context);
				}
			}
		}
	}

	private void uploadAnalytics(final Context context) {
		LogUploadTask logTask = new LogUploadTask(context) {
			@Override
			protected void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(Void result) {
				super.onSuccess(result);
			}

			@Override
			protected void onError(ErrorResult error) {
				super.onError(error);
				if (logRequest != null) {
					// Written only when a request was built; if the task failed before logRequest
					// was assigned, nothing is saved.
					NetworkFileUtils.writeFileAsync(logRequest.toString(), createLogFile(context));
				}
			}
		};
		logTask.execute();
	}

	private void uploadOfflineLogs(Context context) {
		if (NetworkFileUtils.isNetworkConnected(context)) {
			// Started only when the device reports a network connection.
			CleanTraceFilesTask cleanTask = new CleanTraceFilesTask(context) {};
			cleanTask.execute();
		}
	}

	// 发送在线日志
	private void sendOnlineLog(final Context context) {
		OperationLogger logger = OperationLogger.getInstance();
		// Identity fields on the shared logger are refreshed before each send, so the toJson call
		// below carries current values.
		logger.appId = Utils.getAppId(context);
		logger.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		logger.macAddress = Utils.getMacAddress(context);
		logger.imei = Utils.getIMEI(context);
		AnalyzeTask analyzeTask = new AnalyzeTask(context) {
			@Override
			protected void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(Void result) {
				super.onSuccess(result);
			}

			@Override
			protected void onError(ErrorResult error) {
				super.onError(error);
				NetworkFileUtils.writeFileAsync(analyzeRequest.toString(), createLogFile(context));
			}
		};
		// The logger is serialized when this line runs, so records added later are not part of
		// this upload; the records are not cleared here.
		analyzeTask.execute(logger.toJson());
	}

	private static String createLogFile(Context context) {
		File cacheDir = context.getFilesDir();
		File commonDir = new File(cacheDir, "com.prinevia.paysdk/cache/analytics/");
		if (commonDir != null && !commonDir.exists()) {
			commonDir.mkdirs();
		}
		// Each failed upload gets a file named by the current epoch milliseconds, for example
		// .../analytics/1700000000000.
		return commonDir.getAbsolutePath() + File.separator + System.currentTimeMillis();
	}

	public static File[] listLogFiles(Context context) {
		File cacheDir = context.getFilesDir();
		File commonDir = new File(cacheDir, "com.prinevia.paysdk/cache/analytics/");
		if (commonDir != null && commonDir.exists()) {
			File[] files = commonDir.listFiles();
			return files;
		}
		// Returns null, not an empty array, when the directory has never been created.
		return null;
	}
}
