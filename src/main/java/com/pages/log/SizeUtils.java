/*
 * Converts between scaled sizes and pixels with the display's scaledDensity, picks the widest of
 * several strings, and finds a text size that fits a width, reporting it through a callback.
 */
package com.pages.log;

import android.content.Context;
import android.graphics.Paint;

public class SizeUtils {

    /**
     * Sp转Px
     */
    public static int dpToPx(Context context, float dp) {
        // Uses scaledDensity, so the result follows the font scale as an sp conversion would;
        // adding 0.5 rounds before the truncating cast.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 像素转SP
     */
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 获取多个字符串中的最长字符串
     */
    public static String longestString(String... str) {
        // Widths are measured with a default Paint; on a tie the earlier string is kept.
        if (str == null || str.length == 0)
            return null;
        Paint paint = new Paint();
        String temp = str[0];
        for (int i = 1; i < str.length; i ++) {
            if (paint.measureText(str[i]) > paint.measureText(temp)) {
                temp = str[i];
            }
        }
        return temp;
    }

    public interface SizeCallback {
        void onSizeFound(float sp);
    }

    /**
     * 计算合适的文字大小（唯一宽度）
     * @param str 待计算的文字
     * @param maxWidth 最大宽度（当宽度为0时不限制）
     * @param callback 回调
     */
    public static void fitTextSize(Context context, String str, float defaultTextSize, float maxWidth, SizeCallback callback) {
            // A width of 0 means no limit and is replaced by Integer.MAX_VALUE.
            maxWidth = maxWidth == 0 ? Integer.MAX_VALUE : maxWidth;

            float textSize = dpToPx(context, defaultTextSize);

            // Shrink the pixel size by 2 until the text fits.
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            // Example with scaledDensity 2: a default of 16 gives 32 px; if the text still
            // overflows at 32 and 30 but fits at 28, the callback receives 28 / 2 = 14. The
            // callback runs before the method returns, and a null callback is skipped.
            while (paint.measureText(str) > maxWidth) {
                textSize -= 2;
                paint.setTextSize(textSize);
            }
            if (callback != null) {
                callback.onSizeFound(pxToSp(context, textSize));
            }
    }
}
