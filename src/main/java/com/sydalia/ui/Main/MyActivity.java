package com.sydalia.ui.Main;

import android.app.Activity;

/**
 * Base activity of the plug-in hosts.
 */
public class MyActivity extends Activity {
}
