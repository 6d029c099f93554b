/*
 * ListView whose height is limited by a cap computed from the screen height at construction.
 * Attributes for an absolute maximum and a screen ratio are read first. applyMaxHeight merges them
 * into maxHeight, and onMeasure shrinks the parent's height size to it before the normal ListView
 * measuring.
 */
package com.pages.ussd;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.pakistan.mobilink.jazzwifi.R;

public class BLMaxHeightListView extends ListView {
    /**
     * Defaults to 0.6 of the screen height, lower than the 0.7 of BLMaxHeightLinearLayout.
     */
    private float heightRatio = 0.6f;
    private float maxHeight = 0;

    /**
     * With no attributes, the cap is simply 0.6 of the screen height.
     */
    public BLMaxHeightListView(Context context) {
        super(context);
        applyMaxHeight();
    }

    public BLMaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        applyMaxHeight();
    }

    public BLMaxHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        applyMaxHeight();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MaxHeightView);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);

            // index 1: height ratio, index 0: max height
            if (attr == 1)
                heightRatio = a.getFloat(attr, 0.6f);
            else if (attr == 0)
                maxHeight = a.getDimension(attr, 0);
        }
        a.recycle();
    }

    /**
     * On a 2000-pixel screen the ratio gives 1200: no max height yields 1200, 800 stays 800, and
     * 1500 becomes 1200.
     */
    private void applyMaxHeight() {

        if (maxHeight <= 0)
            maxHeight = heightRatio * getScreenHeight(getContext());
        else
            maxHeight = Math.min(maxHeight, heightRatio * getScreenHeight(getContext()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The cast truncates a fractional cap: 1919 × 0.6 = 1151.4 becomes 1151.
        if (height > maxHeight)
            height = (int) maxHeight;

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    private int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
