/*
 * Builds a bordered vertical panel with a themed title bar reading "Battery" above one black
 * status line, which callers fill through the public statusText field. The constructor measures
 * sample text to set the shared labelWidth, then creates the inner container before addTitleView
 * runs, because both the title and the status view are added to that container.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

public class BatteryLayout extends LinearLayout {
    /**
     * Static, so it is shared by every instance; each constructor overwrites it with the width it
     * measures.
     */
    public static int labelWidth = 20;
    public TextView statusText;
    LinearLayout container;

    public BatteryLayout(Context context) {
        super(context);

        Paint p = new Paint();
        Typeface tf = Typeface.DEFAULT_BOLD;
        p.setTypeface(tf);
        p.setTextSize(UiUtils.spToPx(getContext(), 15));
        // measureText gives the pixel width of the string in bold at 15sp; adding 0.5f before the
        // int cast rounds to the nearest pixel, so 123.6 becomes 124.
        float height = p.measureText("Network Status:");
        labelWidth = (int) (height + 0.5f);

        int internalSpace = UiUtils.dpToPx(getContext(), 10);

        setOrientation(LinearLayout.VERTICAL);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Integer halving of the 10dp value: 25 px gives a 12 px margin on each side.
        params.setMargins(internalSpace / 2, internalSpace / 2,
                internalSpace / 2, internalSpace / 2);
        container.setLayoutParams(params);

        ThemeBase.applyBorder(this);
        addView(container);

        // The title is added before statusText so that it sits on top in the vertical container.
        addTitleView();

        statusText = new TextView(getContext());
        styleLabel(statusText);

        container.addView(statusText);
    }

    private void addTitleView() {

        TextView titleText = new TextView(getContext());
        styleLabel(titleText);
        // This runs after styleLabel, so 13 replaces the 15 that styleLabel set.
        titleText.setTextSize(13);
        UiUtils.applyLinearLayoutParams(titleText);
        titleText.setBackgroundColor(ThemeBase.getThemeColor(getContext()));
        titleText.setTextColor(Color.WHITE);
        titleText.setText("Battery");

        container.addView(titleText);

    }

    private void styleLabel(TextView labelValue) {
        labelValue.setTextColor(Color.BLACK);
        labelValue.setTextSize(15);
        labelValue.setGravity(Gravity.LEFT);
    }

}
