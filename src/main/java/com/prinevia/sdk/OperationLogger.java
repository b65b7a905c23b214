/*
 * Process-wide collector of operation records and of the identity fields sent with them. Callers
 * add LogEvent records as things happen, and addRecord stamps each record with the time zone and
 * client time. toJson flattens the identity fields and every record into one JSON object, which
 * AnalyticsManager sends. Records stay in the list until clearRecords is called.
 */
package com.prinevia.sdk;

import com.prinevia.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationLogger {

    /**
     * Public fields that callers set directly; AnalyticsManager fills the first four before each
     * send.
     */
    public String appId;
    public String deviceId;
    public String macAddress;
    public String imei;
    public String operateId;
    public String countryCode;
    public String cyOrderId;
    
    private static OperationLogger instance;

    /**
     * Creates the one instance lazily on the first call.
     */
    public static OperationLogger getInstance() {
        if (instance == null) {
            instance = new OperationLogger();
        }
        return instance;
    }

    private ArrayList<LogEvent> records;

    private OperationLogger() {
        records = new ArrayList<LogEvent>();
    }

    public void addRecord(LogEvent record) {
        // These stamps overwrite any "tz" or "ct" value the caller already put on the event, since
        // the keys are the same.
        record.putParam(LogKey.TimeZone, Utils.getTimeZone());
        record.putParam(LogKey.ClientTime, "" + System.currentTimeMillis());
        records.add(record);
    }
    
    public void clearRecords() {
        records.clear();
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null fields are dropped from the JSON, because JSONObject.put removes a key when
            // given null.
            jsonObject.put(ParamKey.AppId.getValue(), appId);
            jsonObject.put(ParamKey.DeviceId.getValue(), deviceId);
            jsonObject.put(ParamKey.MacAddress.getValue(), macAddress);
            jsonObject.put(ParamKey.IMEI.getValue(), imei);
            jsonObject.put(ParamKey.OperateId.getValue(), operateId);
            jsonObject.put(ParamKey.CountryCode.getValue(), countryCode);
            jsonObject.put(ParamKey.PrineViaOrderId.getValue(), cyOrderId);
            JSONArray jsonArray = new JSONArray();
            for (LogEvent record : records) {
                JSONObject recordOp = new JSONObject();
                // The type code is written first, and the params are copied after it, so a
                // parameter stored under "tp" would replace the code.
                recordOp.put(LogKey.OPerateType.getValue(), record.getCode());
                for (Map.Entry<String, String> entry : record.getParams().entrySet()) {
                    recordOp.put(entry.getKey(), entry.getValue());
                }
                jsonArray.put(recordOp);
            }
            jsonObject.put(LogKey.Operations.getValue(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
