package com.sydalia.ui;

import android.content.Context;

import com.pages.ussd.UssdRequests;

import java.net.URI;

/**
 * Strings from the resources, and the router's host name.
 */
public class ResourceUtils {

    /** The configuration file found at start, or null. */
    static String configPath;

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /** The host of getBaseUrl(), without scheme or slashes: "router.example". */
    public static String getRouterHost() {
        return URI.create(UssdRequests.getBaseUrl()).getHost();
    }

    /** The router's factory address, which stored addresses may still carry. */
    public static String getOldHost() {
        return "192.168.1.1";
    }

    public static void setConfigPath(String path) {
        configPath = path;
    }
}
