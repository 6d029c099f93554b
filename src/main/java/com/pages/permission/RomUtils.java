package com.pages.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Tells which maker's system the phone runs and opens the screens where the user grants this app
 * its permissions.
 */
public class RomUtils {

    private static boolean madeBy(String... makers) {
        String device = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.US);
        for (String maker : makers) {
            if (device.contains(maker)) return true;
        }
        return false;
    }

    public static boolean isMiui() { return madeBy("xiaomi", "redmi"); }

    public static boolean isFlyme() { return madeBy("meizu"); }

    public static boolean isEmui() { return madeBy("huawei", "honor"); }

    public static boolean isSmartisan() { return madeBy("smartisan"); }

    public static boolean isOppo() { return madeBy("oppo"); }

    public static boolean isVivo() { return madeBy("vivo"); }

    public static boolean isQihoo() { return madeBy("360", "qiku"); }

    /** The system's page of this app, where its permissions are. */
    public static void openAppDetails(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)), false);
    }

    public static void openDefaultSettings(Context context) {
        start(context, new Intent(Settings.ACTION_SETTINGS), true);
    }

    /** Opens a maker's permission screen; where the phone has none, the app's page. */
    static void openVendorScreen(Context context, Intent intent) {
        start(context, intent, true);
    }

    private static void start(Context context, Intent intent, boolean orAppDetails) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (orAppDetails) openAppDetails(context);
        }
    }
}
