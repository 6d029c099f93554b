package com.zennora.set;

/**
 * One APN profile of the router's network settings. Fields the router leaves out stay empty.
 */
public class ApnProfile {
    public String name = "";
    public String username = "";
    public String password = "";
    public String apn = "";
    public String number = "";
}
