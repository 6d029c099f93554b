/*
 * Opens the ColorOS permission manager by explicit class, with this app's package name as an
 * extra; when it is absent, RomUtils shows the app's details page.
 */
package com.pages.permission;

import android.content.Context;
import android.content.Intent;

/** ColorOS's permission manager. */
public class OppoPermission {

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.PermissionManagerActivity");
        intent.putExtra("packageName", context.getPackageName());
        RomUtils.openVendorScreen(context, intent);
    }
}
