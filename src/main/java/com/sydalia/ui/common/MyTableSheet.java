package com.sydalia.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

/**
 * A table as a list: an optional header at position 0, then one row per widths.size() entries of
 * values (flat, row by row), each cell as wide as its entry in widths.
 */
public class MyTableSheet extends ListView {
    public ArrayList<String> values = new ArrayList<String>();
    ArrayList<Integer> widths;
    int textSize;
    SheetAdapter adapter = new SheetAdapter();

    public MyTableSheet(Context context, int textSize, ArrayList<Integer> widths) {
        super(context);
        this.textSize = textSize;
        this.widths = widths;
        setAdapter(adapter);
    }

    public void setHeader(View header) {
        addHeaderView(header);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** Drops the row views and builds them again from values. */
    public void rebuild() {
        adapter.notifyDataSetInvalidated();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full height, so every row shows inside a scrolling page.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    class SheetAdapter extends BaseAdapter {
        public int getCount() {
            return widths.isEmpty() ? 0 : values.size() / widths.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MyTableSheetItem row = convertView instanceof MyTableSheetItem ? (MyTableSheetItem) convertView
                    : new MyTableSheetItem(getContext(), textSize);
            // A reused row keeps its params: in them the list marks a row it measured but never added.
            if (row.getLayoutParams() == null) row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.spToPx(getContext(), textSize) * 2));
            ArrayList<MyGridView.Column> cells = new ArrayList<MyGridView.Column>();
            for (int i = 0; i < widths.size(); i++) {
                cells.add(new MyGridView.Column(values.get(position * widths.size() + i), widths.get(i)));
            }
            row.setColumns(cells);
            return row;
        }
    }
}
