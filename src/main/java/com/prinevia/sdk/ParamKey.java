/*
 * Short JSON field names for identity and event parameters. AppId, DeviceId, MacAddress and IMEI
 * use the same codes as the matching LogKey constants, so either enum produces the same field.
 */
package com.prinevia.sdk;

public enum ParamKey {
    AppId("ai"),
    DeviceId("di"),
    MacAddress("mc"),
    IMEI("ii"),
    CountryCode("cc"),
    OperateId("oi"),
    IERR("ie"),
    ChannelType("ch"),
    ExceptionMsg("ex"),
    PrineViaOrderId("od"),
    SerialNumber("sn"),
    BackPressedTimes("bt"),
    HomePressedTimes("ht"),
    WebCheckoutStayTimes("wt"),
    WebCheckoutClickTimes("wc"),
    WebCheckoutZoomTimes("wz"),
    ExtraMsg("em"),
    ;

    private String value;

    private ParamKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
