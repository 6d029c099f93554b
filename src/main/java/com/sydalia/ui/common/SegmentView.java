/*
 * A two-part switch laid out as one horizontal row of equal-width text segments. The constructor
 * makes one TextView per LABELS entry and selects the first through select, which colors the
 * segments but does not call the listener. A click first recolors through select and then, if a
 * listener is set, passes it the clicked view and index. isFirstSegmentSelected reads the selected
 * field that select keeps.
 */
package com.sydalia.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.theme.ThemeBase;

/**
 * A row of two switch buttons, "Browse" and "Category"; the first starts selected. A click
 * selects the segment and tells the listener its index.
 */
public class SegmentView extends LinearLayout {
    public interface OnSegmentViewClickListener {
        void onSegmentClick(View v, int index);
    }

    /**
     * The number of segments follows this array's length, since the segments array and the
     * constructor loop are both sized from it.
     */
    static final String[] LABELS = { "Browse", "Category" };

    private final TextView[] segments = new TextView[LABELS.length];
    private int selected = 0;
    private OnSegmentViewClickListener listener;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The padding is truncated, not rounded: 8 at density 1.5 gives 12.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < LABELS.length; i++) {
            // A final copy for each pass, so every click listener keeps its own segment's index.
            final int index = i;
            TextView t = new TextView(context);
            t.setText(LABELS[i]);
            t.setGravity(Gravity.CENTER);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            t.setPadding(pad, pad, pad, pad);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (listener != null) listener.onSegmentClick(v, index);
                }
            });
            segments[i] = t;
            // Width 0 with weight 1 gives each segment an equal share of the row.
            addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(0);
    }

    /**
     * The chosen segment gets the theme color as its background with white text. The others get
     * background 0, which is transparent, and theme-colored text. The theme color is read again on
     * each call.
     */
    void select(int index) {
        selected = index;
        int color = ThemeBase.getThemeColor(getContext());
        for (int i = 0; i < segments.length; i++) {
            segments[i].setBackgroundColor(i == index ? color : 0);
            segments[i].setTextColor(i == index ? 0xffffffff : color);
        }
    }

    /**
     * Only select changes selected, so this follows the last click, or 0 until the first one.
     */
    public boolean isFirstSegmentSelected() {
        return selected == 0;
    }

    public void setOnSegmentViewClickListener(OnSegmentViewClickListener listener) {
        this.listener = listener;
    }
}
