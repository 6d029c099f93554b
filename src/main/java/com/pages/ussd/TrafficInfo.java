package com.pages.ussd;

/**
 * Public-field holder of the connection and traffic values of a status page.
 */
public class TrafficInfo {
    public String desc;
    public String cspn;
    public String netType;
    public int sig;
    public int netstatus;
    public int dialMode;
    public int update;
    public String tx;
    public String rx;
    public String all;
    public String activeTime;
    public String tTx;
    public String tRx;
    public String tAll;
    public String tActiveTime;
    public int userCnt;
    public int batt;
    public int battP;
}
