/*
 * A three-column grid of square-edged text tiles with 8dp gaps and padding. setItems stores the
 * array in items and installs an ArrayAdapter whose getView builds or reuses one TextView per
 * entry: 96dp tall, centered 15sp white text on the theme color. The theme color is read once per
 * setItems call, so a theme change only shows after setItems runs again. Column is a separate
 * title-and-width holder that MyTableSheet and MyTableSheetItem use for table cells.
 */
package com.sydalia.ui.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sydalia.ui.theme.ThemeBase;

/**
 * A grid of text tiles, one per entry of items; items[position] is the tile a click names.
 */
public class MyGridView extends GridView {
    /** A titled column of a table header, width in pixels. */
    public static class Column {
        public String title;
        public int width;

        public Column(String title, int width) {
            this.title = title;
            this.width = width;
        }
    }

    /**
     * Starts as an empty array so code reading items before setItems finds no tiles rather than
     * null.
     */
    public String[] items = new String[0];

    public MyGridView(Context context) {
        super(context);
        setNumColumns(3);
        // The same gap serves as both spacings and all four paddings, so tiles sit as far from the
        // edges as from each other.
        int gap = dp(8);
        setHorizontalSpacing(gap);
        setVerticalSpacing(gap);
        setPadding(gap, gap, gap, gap);
        setStretchMode(STRETCH_COLUMN_WIDTH);
    }

    public void setItems(String[] items) {
        this.items = items;
        final int color = ThemeBase.getThemeColor(getContext());
        // Resource id 0 is never inflated, because getView below builds every tile itself.
        setAdapter(new ArrayAdapter<String>(getContext(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused only when it is a TextView; anything else gets a fresh
                // tile.
                TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                // Params are set on every call, so a reused tile also ends up 96dp tall and as
                // wide as its column.
                tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
                tile.setGravity(Gravity.CENTER);
                tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tile.setTextColor(0xffffffff);
                tile.setBackgroundColor(color);
                tile.setText(getItem(position));
                return tile;
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 8dp at density 1.5 gives 12 + 0.5 =
     * 12.5, cut to 12.
     */
    int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
