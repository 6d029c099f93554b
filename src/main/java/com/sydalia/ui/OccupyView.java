package com.sydalia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * An empty view that keeps a gap in a layout. In mode 0 (horizontal) setSize sets its width, in
 * mode 1 (vertical) its height; the other side fills the parent.
 */
public class OccupyView extends View {
    private int mode;

    public OccupyView(Context context) {
        super(context);
    }

    /** horizontal true is mode 0, false mode 1. */
    public OccupyView(Context context, boolean horizontal) {
        super(context);
        mode = horizontal ? 0 : 1;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The gap in pixels. */
    public void setSize(int size) {
        if (mode == 0) {
            setLayoutParams(new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
    }
}
