/*
 * Loads typefaces from the app's assets by path and applies the light one to any number of
 * TextViews.
 */
package com.pages.log;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {
    //轻量
    public static String lightFontPath = "font/cocon/Cocon-Light.otf";
    //普通
    public static String regularFontPath = "font/cocon/Cocon-Regular.ttf";

    /**
     * 应用全局设置字体
     */
    public static final void applyFont (Context context, TextView... texts) {
        // createFromAsset runs once per TextView, so each view gets its own Typeface object; an
        // empty argument list loads nothing.
        for (int i = 0; i < texts.length; i++) {
            texts[i].setTypeface(loadTypeface(context, lightFontPath));
        }
    }

    public static Typeface loadTypeface(Context context, String path) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }
}
