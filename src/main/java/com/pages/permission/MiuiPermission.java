/*
 * Opens MIUI's permission editor for this app. Both entry points send the same action and package
 * extra to the security center and differ only in the activity class. When that class is missing,
 * RomUtils opens the app's details page.
 */
package com.pages.permission;

import android.content.Context;
import android.content.Intent;

/** MIUI's permission editor for this app. */
public class MiuiPermission {

    public static void openSettings(Context context) {
        open(context, "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
    }

    /** The editor of older MIUI versions. */
    public static void openSettingsLegacy(Context context) {
        open(context, "com.miui.permcenter.permissions.PermissionsEditorActivity");
    }

    private static void open(Context context, String activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", activity);
        intent.putExtra("extra_pkgname", context.getPackageName());
        RomUtils.openVendorScreen(context, intent);
    }
}
