/*
 * One operation record: an integer event code plus string parameters keyed by short codes from
 * ParamKey or LogKey. OperationLogger later flattens it into JSON.
 */
package com.prinevia.sdk;

import java.util.HashMap;

public class LogEvent {

    private int code;
    /**
     * Keys are unique, so putting the same key twice keeps only the last value.
     */
    private HashMap<String, String> params;

    public LogEvent(int code) {
        this.code = code;
        params = new HashMap<String, String>();
    }

    public int getCode() {
        return code;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void putParam(ParamKey key, String value) {
        putRaw(key.getValue(), value);
    }

    public void putParam(LogKey key, String value) {
        putRaw(key.getValue(), value);
    }

    public void putErrorCode(ParamKey key, ErrorReason ie) {
        putRaw(key.getValue(), ie.getValue());
    }

    private void putRaw(String key, String value) {
        this.params.put(key, value);
    }

    /**
     * Ints are stored as decimal strings, because every parameter value is a String.
     */
    public void putInt(String key, int value) {
        this.params.put(key, String.valueOf(value));
    }

    public void putErrorCode(String key, ErrorReason ie) {
        this.params.put(key, String.valueOf(ie.getValue()));
    }
}
