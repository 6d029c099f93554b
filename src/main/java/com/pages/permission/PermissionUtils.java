/*
 * Checks runtime permissions through app-ops and the package manager, and opens a permission or
 * app-details settings screen that depends on the API level and on the device ROM reported by
 * RomUtils.
 */
package com.pages.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Wraps the single permission in a list so the check runs through hasPermissions.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        List<String> permissions = new ArrayList<>();
        permissions.add(permission);
        return hasPermissions(context, permissions);
    }

    /**
     * Returns true below API 23 and for an empty list. For each permission that has an app-op, a
     * MODE_IGNORED result from noteProxyOp or a missing runtime grant returns false at once.
     * Permissions without an app-op are skipped entirely, including the checkSelfPermission call.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : permissions) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (TextUtils.isEmpty(op)) {
                continue;
            }

            int result = AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName());
            if (result == AppOpsManagerCompat.MODE_IGNORED) {
                return false;
            }

            result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Chooses the settings screen by API level and then by the first matching RomUtils check. It
     * falls back to the app details screen below API 23 and to the default settings screen from
     * API 23 on. The declared exceptions propagate to the caller.
     */
    public static void requestRomPermission(Context context) throws NoSuchFieldException, IllegalAccessException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtils.isMiui()) {
                MiuiPermission.openSettings(context);
            } else if (RomUtils.isFlyme()) {
                FlymePermission.openSettings(context);
            } else if (RomUtils.isEmui()) {
                EmuiPermission.openSettings(context);
            } else if (RomUtils.isSmartisan()) {
                SmartisanPermission.openSettings(context);
            } else if (RomUtils.isOppo()) {
                OppoPermission.openSettings(context);
            } else {
                RomUtils.openAppDetails(context);
            }
        } else {
            if (RomUtils.isFlyme()) {
                FlymePermission.openSettings(context);
            } else if (RomUtils.isOppo() || RomUtils.isVivo() || RomUtils.isEmui() || RomUtils.isQihoo()) {
                RomUtils.openAppDetails(context);
            } else if (RomUtils.isMiui()) {
                MiuiPermission.openSettingsLegacy(context);
            } else {
                RomUtils.openDefaultSettings(context);
            }
        }
    }

}
