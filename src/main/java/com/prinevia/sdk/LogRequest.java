/*
 * Device-information log request, serialized as JSON. Identity fields and the country code sit at
 * the top level. The remaining device details are nested as one operation of type 100 inside the
 * operations array. LogUploadTask fills the public fields and posts toString() to getBaseUrl().
 * AnalyticsManager writes the same string to disk if the upload fails.
 */
package com.prinevia.sdk;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogRequest extends BaseRequest {

    /** 应用编号 */
    public String appId = "";
    /** 设备号 */
    public String deviceId = "";
    /** 设备mac地址 */
    public String macAddress = "";
    /** Imei */
    public String imei = "";
    /** 操作系统版本 */
    public String osVersion = "";
    /** 国家代码 */
    public String countryCode = "";
    /** 网络状态（0:none network, 1:net,2:wifi） */
    public String network = "";
    /** 分辨率 */
    public String screenSize = "";
    /** 比例尺 */
    public String pixelScale = "";
    /** 设备品牌及型号 */
    public String deviceBrand = "";
    /** the time zone of the device */
    public String timeZone;
    /** client time */
    public long clientTime;
    /** mccmnc */
    public String mccmnc = "";

    /**
     * Built from apiHost at call time, so useSandboxHosts must already have run for a sandbox host
     * to be used.
     */
    @Override
    public String getBaseUrl() {
        return apiHost + "/api/order/log.htm";
    }

    /**
     * Returns null because this request is posted as a JSON body built by toString.
     */
    @Override
    public List<NameValuePair> getHttpParams() {
        return null;
    }

    @Override
    public String toString() {
        // Resulting shape, for example {"ai":..., "di":..., "mc":..., "ii":..., "cc":...,
        // "op":[{"tp":100, "os":..., "nw":..., ...}]}.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(LogKey.AppId.getValue(), appId);
            jsonObject.put(LogKey.DeviceId.getValue(), deviceId);
            jsonObject.put(LogKey.MacAddress.getValue(), macAddress);
            jsonObject.put(LogKey.IMEI.getValue(), imei);

            jsonObject.put(ParamKey.CountryCode.getValue(), countryCode);
            JSONObject jsonOperation = new JSONObject();
            jsonOperation.put(LogKey.OPerateType.getValue(), 100);
            jsonOperation.put(LogKey.OSVersion.getValue(), osVersion);
            jsonOperation.put(LogKey.Network.getValue(), network);
            jsonOperation.put(LogKey.ScreenSize.getValue(), screenSize);
            jsonOperation.put(LogKey.PixelScale.getValue(), pixelScale);
            jsonOperation.put(LogKey.DeviceBand.getValue(), deviceBrand);
            // timeZone has no default; if it is unset, JSONObject.put with a null value removes
            // the key instead of writing null.
            jsonOperation.put(LogKey.TimeZone.getValue(), timeZone);
            jsonOperation.put(LogKey.ClientTime.getValue(), clientTime);
            jsonOperation.put(LogKey.DeviceModel.getValue(), mccmnc);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonOperation);
            jsonObject.put(LogKey.Operations.getValue(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
