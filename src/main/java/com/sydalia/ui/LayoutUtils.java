package com.sydalia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Lays views out by weight with spacers around them: n views take 2n+1 weights, read as spacer,
 * view, spacer, ..., view, spacer. With weights {1,2,1} one view gets half the room and a quarter
 * is left free on each side.
 */
public class LayoutUtils {
    /** Side by side. */
    public static void addWeightedRow(LinearLayout layout, ArrayList<View> views, ArrayList<Integer> weights) {
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addWeighted(layout, views, weights);
    }

    /** One above the other. */
    public static void addWeightedColumn(LinearLayout layout, ArrayList<View> views, ArrayList<Integer> weights) {
        layout.setOrientation(LinearLayout.VERTICAL);
        addWeighted(layout, views, weights);
    }

    private static void addWeighted(LinearLayout layout, ArrayList<View> views, ArrayList<Integer> weights) {
        if (weights.size() != views.size() * 2 + 1) {
            throw new IllegalArgumentException(views.size() + " views need " + (views.size() * 2 + 1) + " weights");
        }
        boolean row = layout.getOrientation() == LinearLayout.HORIZONTAL;
        for (int i = 0; i < weights.size(); i++) {
            View v = i % 2 == 0 ? new View(layout.getContext()) : views.get(i / 2);
            LinearLayout.LayoutParams lp = row
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weights.get(i))
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weights.get(i));
            layout.addView(v, lp);
        }
    }
}
