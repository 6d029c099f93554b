package com.zennora.set;

import java.util.ArrayList;

/**
 * The router's settings as last read from it or saved to it, shared by the setting pages.
 */
public class RouterSettings {
    public static RouterSettings instance;

    /** Battery level and percent from the status page. */
    public static String battery, batteryPercent;
    /** The dial mode seen on the last status poll. */
    public static String lastDialMode;

    public static String ssid, encType, wpaMode, wifiKey, broadcast, channel;
    public static String loginPwd;
    /** Login of the router's disk. */
    public static String rloginUsername, rloginPwd;

    public static String userCount;
    public static ArrayList<ClientInfo> clients;
    /** MAC filter mode and its addresses. */
    public static String mode;
    public static ArrayList<String> macList;
}
