package com.sydalia.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A signal meter: shows one of its bitmaps, one for each level from 0 (no signal) up.
 */
public class MyIndicator extends ImageView {
    Bitmap[] levels;

    public MyIndicator(Context context, Bitmap... levels) {
        super(context);
        this.levels = levels;
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Levels out of range are taken as the nearest one. */
    public void setLevel(int level) {
        if (level < 0) level = 0;
        if (level > levels.length - 1) level = levels.length - 1;
        setImageBitmap(levels[level]);
    }

    public Bitmap getLevelBitmap(int level) {
        return levels[level];
    }
}
