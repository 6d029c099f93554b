package com.sydalia.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row of a MyTableSheet: a cell per column, each as wide as its column.
 */
public class MyTableSheetItem extends LinearLayout {
    int textSize;
    int textColor = Color.BLACK;

    public MyTableSheetItem(Context context, int textSize) {
        super(context);
        this.textSize = textSize;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Header look: the row in color, white text. */
    public void setHeaderColor(int color) {
        setBackgroundColor(color);
        textColor = Color.WHITE;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(textColor);
        }
    }

    /** Rebuilds the cells, one per column, reusing the ones already there. */
    public void setColumns(ArrayList<MyGridView.Column> columns) {
        while (getChildCount() > columns.size()) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < columns.size(); i++) {
            TextView cell;
            if (i < getChildCount()) {
                cell = (TextView) getChildAt(i);
            } else {
                cell = new TextView(getContext());
                cell.setTextSize(textSize);
                cell.setGravity(Gravity.CENTER);
                cell.setSingleLine(true);
                addView(cell);
            }
            cell.setTextColor(textColor);
            cell.setText(columns.get(i).title);
            cell.setLayoutParams(new LinearLayout.LayoutParams(columns.get(i).width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
