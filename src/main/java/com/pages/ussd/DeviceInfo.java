package com.pages.ussd;

/**
 * Public-field holder of the device facts read from mark_about.w.xml and mark_mdn.w.xml.
 */
public class DeviceInfo {
    public String uiver;
    public String imsi;
    public String nvMdn;
    public String swver;
    public String hwver;
    public String imei;
    public String macaddr;
    public String wanIp;
    public String mdn;
}
