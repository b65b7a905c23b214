/*
 * Short JSON field names used in analytics payloads. Several share their codes with ParamKey; for
 * example, AppId is "ai" in both.
 */
package com.prinevia.sdk;

public enum LogKey {

    AppId("ai"),
    DeviceId("di"),
    MacAddress("mc"),
    IMEI("ii"),
    OSVersion("os"),
    Network("nw"),
    ScreenSize("ss"),
    PixelScale("ps"),
    DeviceBand("db"),
    TimeZone("tz"),
    ClientTime("ct"),
    DeviceModel("mo"),
    Operations("op"),
    OPerateType("tp")
    ;

    private String value;

    private LogKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
