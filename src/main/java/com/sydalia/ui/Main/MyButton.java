/*
 * Builds a two-state background. The pressed state uses the darkened fill and the default state
 * the plain one; both share the border colour, stroke width and corner radius.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A button drawn in one colour with a 1 dp border, with rounded corners when asked. Pressed, it
 * darkens.
 */
public class MyButton extends Button {

    public MyButton(Context context, int bgColor, int borderColor, boolean rounded) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        float radius = rounded ? 4 * density : 0;
        // Never less than 1 px: density is rounded, so 1.5 gives 2 and 0.75 gives 1.
        int stroke = Math.max(1, (int) (density + 0.5f));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed},
                shape(darker(bgColor), borderColor, radius, stroke));
        // The empty state set matches any state, so it must come after the pressed entry, since
        // the first matching entry wins.
        background.addState(new int[0], shape(bgColor, borderColor, radius, stroke));
        setBackground(background);
    }

    private static GradientDrawable shape(int fill, int border, float radius, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setStroke(stroke, border);
        d.setCornerRadius(radius);
        return d;
    }

    private static int darker(int color) {
        // Each colour channel is scaled to four fifths and alpha is kept: a channel of 200 becomes
        // 160.
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }
}
