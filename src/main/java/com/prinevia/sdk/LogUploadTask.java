/*
 * Background task that gathers device details into a LogRequest and posts its JSON to the log
 * endpoint. runInBackground delegates to postLog. postLog builds the request and keeps it in
 * logRequest so that subclasses' error handlers can read it. It then treats an empty response as a
 * server error.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.prinevia.paysdk.utils.Utils;

import java.io.IOException;

import org.json.JSONException;

public class LogUploadTask extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Assigned before the post, so an onError raised by the network call can still read it; it
     * stays null if building fails.
     */
    protected LogRequest logRequest;

    @Override
    protected Void runInBackground(Void... params) throws IOException, JSONException, ErrorResult {
        return postLog(params);
    }

    public LogUploadTask(Context context) {
        super(context);
    }

    protected Void postLog(Object... params) throws IOException, JSONException, ErrorResult {

        // Rebuilt on every run, so clientTime and network reflect the moment of the post.
        logRequest = buildLogRequest();
        String responseText = HttpManager.getInstance().post(context, logRequest.getBaseUrl(), logRequest.toString());

        if (TextUtils.isEmpty(responseText)) {
            throw new ErrorResult(ErrorResult.ErrorType.SERVER_ERROR);
        }

        return null;
    }

    private LogRequest buildLogRequest() {
        LogRequest logRequest = new LogRequest();
        logRequest.appId = Utils.getAppId(context);
        logRequest.deviceId = Utils.getDeviceId(context);
        logRequest.macAddress = Utils.getMacAddress(context);
        logRequest.imei = Utils.getIMEI(context);
        logRequest.osVersion = Build.VERSION.RELEASE;
        logRequest.countryCode = Utils.getCountryIso(context, "");

        // Wifi is checked only after connectivity is confirmed; any other connected type falls
        // through to "1".
        if (NetworkFileUtils.isNetworkConnected(context)) {
            if (NetworkFileUtils.isWifiConnected(context)) {
                logRequest.network = "2"; // wifi
            } else {
                logRequest.network = "1"; // 2/3G/GPRS/others
            }
        } else {
            logRequest.network = "0"; // none network
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height comes first; for example, a display 1920 pixels tall and 1080 wide gives
        // "1920*1080".
        logRequest.screenSize = metrics.heightPixels + "*" + metrics.widthPixels;
        logRequest.pixelScale = String.valueOf(metrics.density);
        logRequest.deviceBrand = Build.BRAND + " " + Build.MODEL;
        logRequest.timeZone = Utils.getTimeZone();
        // Epoch milliseconds at the time the request is built.
        logRequest.clientTime = System.currentTimeMillis();
        logRequest.mccmnc = Utils.getMCCMNC(context);
        return logRequest;
    }
}
