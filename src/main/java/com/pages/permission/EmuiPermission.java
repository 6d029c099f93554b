/*
 * Opens EMUI's permission manager with this app's package name; on a phone without that screen,
 * RomUtils opens the app's details page instead.
 */
package com.pages.permission;

import android.content.Context;
import android.content.Intent;

/** EMUI's permission manager. */
public class EmuiPermission {

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        intent.putExtra("packageName", context.getPackageName());
        RomUtils.openVendorScreen(context, intent);
    }
}
