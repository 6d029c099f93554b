/*
 * Carries device status values as public fields. It is Serializable with a fixed serialVersionUID,
 * so serialized instances stay compatible while the fields are unchanged. Two helpers split the
 * comma-separated SMS fields.
 */
package com.pages.ussd;

import java.io.Serializable;

public class DeviceStatus implements Serializable {

    private static final long serialVersionUID = 1L;
    public int wifi;
    public int netstatus;
    public int usb;
    public int login;
    public int batt;
    public int batt_p;
    public String cspn;
    public String sms_ind;
    public String sms_cnt;
    public int roam;
    public int cup;
    public int rate;
    public int sd_st;
    public int timeout;
    public String op_mode;
    public String swver;
    public int onex;
    public int pin;
    public int dsc;
    public int fota;
    public String language;

    /**
     * Returns null when the field is null. Otherwise "1,2" gives ["1", "2"], and String.split
     * drops trailing empty parts.
     */
    public String[] splitSmsInd() {
        if (sms_ind == null) return null;
        return sms_ind.split(",");
    }

    public String[] splitSmsCnt() {
        if(sms_cnt == null) return null;
        return sms_cnt.split(",");
    }
}
