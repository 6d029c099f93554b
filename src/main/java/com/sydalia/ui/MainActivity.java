package com.sydalia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pages.ussd.UssdRequests;
import com.sydalia.ui.openGl.MainGlView;

/**
 * The main screen of the themes that do not use the Metro screen, and the address of the router.
 */
public class MainActivity extends Activity {

    /** True while the app runs without the router; pages then skip the router's disk. */
    public static boolean offline;

    /** The screen's 3D view (a plain stand-in, see MainGlView). */
    public MainGlView glView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glView = new MainGlView(this);
        setContentView(glView);
    }

    /** The router's address, ending in "/". */
    public static String getBaseUrl() {
        return UssdRequests.getBaseUrl();
    }

    public static boolean isOffline() {
        return offline;
    }

    /** Whether addresses may be written to the log: when the log tag is set to DEBUG. */
    public static boolean isLoggingEnabled() {
        return Log.isLoggable("MainActivity", Log.DEBUG);
    }
}
