/*
 * Opens Flyme's app security screen by action and passes this app's package; a phone without it
 * gets the system's details page for the app instead.
 */
package com.pages.permission;

import android.content.Context;
import android.content.Intent;

/** Flyme's security screen for this app. */
public class FlymePermission {

    public static void openSettings(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        RomUtils.openVendorScreen(context, intent);
    }
}
