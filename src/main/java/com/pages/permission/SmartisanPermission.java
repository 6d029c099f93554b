/*
 * Opens Smartisan's permission screen by action, limited to the security package, and passes this
 * app's package name under a lowercase "packagename" key; without that screen, the app's details
 * page opens.
 */
package com.pages.permission;

import android.content.Context;
import android.content.Intent;

/** Smartisan's permission screen for this app. */
public class SmartisanPermission {

    public static void openSettings(Context context) {
        Intent intent = new Intent("com.smartisanos.security.action.SWITCHED_PERMISSIONS_NEW");
        intent.setPackage("com.smartisanos.security");
        intent.putExtra("packagename", context.getPackageName());
        RomUtils.openVendorScreen(context, intent);
    }
}
