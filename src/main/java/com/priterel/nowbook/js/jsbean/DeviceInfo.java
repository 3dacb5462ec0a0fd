/*
 * Plain public-field holder for app and device details: versions, system, device name, network
 * status, carrier, and device identifiers. toString renders every field, quoting the String fields
 * and leaving the two int fields bare.
 */
package com.priterel.nowbook.js.jsbean;

/**
 * desc : 系统手机数据
 * <p>
 * appVersion : ""
 * versionCode : ""
 * system : ""
 * systemVersion : ""
 * deviceName : ""
 * networkStatus : 0
 * carrier : 0
 * carrierName : ""
 * deviceId : ""
 * imei : ""
 * imsi : ""
 * </p>
 */

public class DeviceInfo {
    /**
     * Unset String fields stay null and unset int fields stay 0, and toString prints them as the
     * text null or 0.
     */
    public String appVersion;
    public String versionCode;
    public String system;
    public String systemVersion;
    public String deviceName;
    public int networkStatus;         //手机网络状态
    /**
     * Numeric carrier value, kept separate from the carrierName text; this class gives its values
     * no meaning.
     */
    public int carrier;
    public String carrierName;
    public String deviceId;
    public String imei;
    public String imsi;

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "appVersion='" + appVersion + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", system='" + system + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", networkStatus=" + networkStatus +
                ", carrier=" + carrier +
                ", carrierName='" + carrierName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                '}';
    }
}
