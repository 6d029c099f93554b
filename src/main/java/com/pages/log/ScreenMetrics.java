/*
 * Computes pixel sizes from the display metrics once per process and hands them out through a
 * lazily built singleton. The constructor runs initMetrics, which fills rounded dp-to-pixel
 * fields, font-scaled spacings from SizeUtils and two 101-entry tables mapping each percent of
 * screen width and height to pixels, then logs a summary. Nothing computes these values again
 * afterwards, so later display changes are not reflected.
 */
package com.pages.log;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class ScreenMetrics {
    private int iconPadding;
    private int iconMargin;
    private int spacingSmall;
    private int spacingLarge;
    public float density;
    public float densityDpi;
    private int spacingMedium;
    public int width;
    public int height;

    public int dp1 = 0;
    public int dp2 = 0;
    public int dp4 = 0;
    public int dp5 = 0;
    public int dp8 = 0;
    private Context context;
    private static volatile ScreenMetrics instance;

    /***
     * Lazily created singleton (double-checked locking).
     */
    public static final ScreenMetrics getInstance(Context context) {
        // The volatile field and the second null check inside the lock ensure only one instance is
        // built when threads race; the context passed to later calls is ignored.
        if (instance == null) {
            synchronized (ScreenMetrics.class) {
                if (instance == null) {
                    instance = new ScreenMetrics(context);
                }
            }
        }
        return instance;
    }

    private ScreenMetrics(Context context) {
        // initMetrics reads resources through the given context, after which only the application
        // context is kept, so the stored field no longer refers to the caller.
        this.context = context;
        initMetrics();
        this.context = context.getApplicationContext();
    }

    public int dp10 = 0;
    public int dp15 = 0;
    private float dp46;
    public int dp56;
    public int dp35;
    public int dp28;
    public int dp20;
    private int[] xSteps = null;
    private int[] ySteps = null;

    /**
     * Extract required metrics from android.DisplayMetrics.
     * Calculate dp equivalents.
     */
    private void initMetrics() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        densityDpi = dm.densityDpi;
        density = dm.density;

        // Example at density 2.75: dp1 = round(2.75) = 3 and dp10 = round(27.5) = 28. dp46 below
        // stays an unrounded float.
        dp1 = roundToPx(density * 1);
        dp2 = roundToPx(density * 2);
        dp4 = roundToPx(density * 4);
        dp5 = roundToPx(density * 5);
        dp8 = roundToPx(density * 8);
        dp10 = roundToPx(density * 10);
        dp15 = roundToPx(density * 15);
        dp20 = roundToPx(density * 20);
        dp28 = roundToPx(density * 28);
        dp35 = roundToPx(density * 35);
        dp56 = roundToPx(density * 56);
        dp46 = density * 46;

        // SizeUtils.dpToPx multiplies by scaledDensity, so these spacings follow the user's font
        // scale, unlike the dpN fields above.
        spacingSmall = SizeUtils.dpToPx(context, 5);
        spacingMedium = SizeUtils.dpToPx(context, 10);
        spacingLarge = SizeUtils.dpToPx(context, 20);

        iconPadding = SizeUtils.dpToPx(context, 5);
        iconMargin = SizeUtils.dpToPx(context, 10);

        buildSteps(width, height);

        logMetrics();
    }

    /**
     * Precomputes pixel positions for every percent (0..100) of width and height.
     */
    private void buildSteps(int width, int height) {
        // Example for width 1080: each step is 10.8, so xSteps[50] = round(540) = 540. Index 0 is
        // fixed at 0 and index 100 at exactly the width, so the ends carry no rounding.
        int step = 101;
        xSteps = new int[step];
        ySteps = new int[step];
        float width_step = width / 100f;
        float height_step = height / 100f;
        for (int i = 0; i < step; i++) {
            if (i == 0) {
                xSteps[i] = 0;
                ySteps[i] = 0;
            } else if (i < 100) {
                xSteps[i] = roundToPx(width_step * i);
                ySteps[i] = roundToPx(height_step * i);
            } else {
                xSteps[i] = width;
                ySteps[i] = height;
            }
        }
    }

    public static final int roundToPx(float px) {
        return Math.round(px);
    }

    public int[] getXSteps() {
        // Returns the array itself, so a caller writing into it changes the values that every
        // other caller sees.
        return xSteps;
    }

    /**
     * Logs all metrics.
     */
    public void logMetrics() {
        // Logs under tag "ADDC" the screen size in dp, then one line for each sample dp value with
        // its pixel size.
        Log.v("ADDC", "screenwidth dp=" + (float) width / density + "|screenheight dp=" + (float) height / density);
        StringBuilder sb = new StringBuilder();
        sb.append("计算dp\n");
        int[] dps = {10, 12, 14, 16, 18, 20, 22, 28, 36, 52, 78, 240};
        for (int i = 0; i < dps.length; i++) {
            sb.append(dps[i] + "dp=" + dpToPx(dps[i]) + "px\n");
        }
        Log.v("ADDC", sb.toString());
    }

    private int dpToPx(int dp) {
        return roundToPx(dp * density);
    }
}
