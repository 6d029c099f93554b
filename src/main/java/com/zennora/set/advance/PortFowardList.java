/*
 * Shows the port forwarding rule slots as a ListView: the constructor adds a themed title header
 * and sets an EntryAdapter that turns each Entry of the list into a two-line row made by
 * twoLineRow. The list keeps the caller's ArrayList reference, so callers change entries in place
 * and then call refresh to redraw. onMeasure asks for the height of all rows, so the list can sit
 * inside a scrolling page.
 */
package com.zennora.set.advance;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;

/**
 * The port forwarding rule slots under a title row (position 0). Each row shows the rule name
 * above its MAC address, local port and WAN port; "-" marks an empty slot.
 */
public class PortFowardList extends ListView {
    /** One rule slot; every field is "-" while the slot is empty. */
    public static class Entry {
        public String name = "-";
        public String mac = "-";
        public String localPort = "-";
        public String wanPort = "-";
    }

    ArrayList<Entry> entries;
    EntryAdapter adapter = new EntryAdapter();

    public PortFowardList(Context context, ArrayList<Entry> entries) {
        super(context);
        this.entries = entries;
        // The header is added before setAdapter, which older Android versions require. The
        // ListView then counts the title as position 0, while EntryAdapter still gets positions
        // from 0 for the first entry.
        addHeaderView(PortFowardList.titleRow(context, ResourceUtils.getString(context, R.string.portforwardsetting_list_title)));
        ThemeBase.applyBorder(this);
        int padding = UiUtils.dpToPx(context, 5);
        setPadding(padding, padding, padding, padding);
        setAdapter(adapter);
    }

    public void refresh() {
        // The adapter reads entries only when rows are drawn, so changes made to the shared list
        // appear only after this notification.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full height, so every row shows inside a scrolling page.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /** A white title on the theme colour, as the other lists of the settings pages have. */
    static View titleRow(Context context, String title) {
        TextView titleView = new TextView(context);
        titleView.setTextSize(13);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(ThemeBase.getThemeColor(context));
        UiUtils.applyLinearLayoutParams(titleView);
        LinearLayout header = new LinearLayout(context);
        header.addView(titleView);
        return header;
    }

    /** A bold first line over a smaller second line. */
    static View twoLineRow(Context context, View convertView, String first, String second) {
        LinearLayout row;
        // A recycled view is reused only if it carries the TWO_LINE tag, because the code below
        // expects exactly two TextView children at indexes 0 and 1. Any other view gets a fresh
        // row.
        if (convertView instanceof LinearLayout && convertView.getTag() == TWO_LINE) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setTag(TWO_LINE);
            TextView top = new TextView(context);
            top.setTextSize(17);
            top.getPaint().setFakeBoldText(true);
            top.setTextColor(Color.BLACK);
            row.addView(top);
            TextView bottom = new TextView(context);
            bottom.setTextSize(13);
            bottom.setTextColor(Color.BLACK);
            row.addView(bottom);
        }
        ((TextView) row.getChildAt(0)).setText(first);
        ((TextView) row.getChildAt(1)).setText(second);
        return row;
    }

    /**
     * The marker is compared by reference (==), so only rows built by twoLineRow match it.
     */
    static final Object TWO_LINE = new Object();

    class EntryAdapter extends BaseAdapter {
        public int getCount() {
            return entries.size();
        }

        public Object getItem(int position) {
            return entries.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Entry e = entries.get(position);
            Context c = getContext();
            // For an empty slot, the second line shows each of the three labels followed by ":-",
            // joined by three spaces, under a "-" name.
            return twoLineRow(c, convertView, e.name,
                    ResourceUtils.getString(c, R.string.portforwardsetting_createnew_mac) + ":" + e.mac + "   "
                    + ResourceUtils.getString(c, R.string.portforwardsetting_createnew_localport) + ":" + e.localPort + "   "
                    + ResourceUtils.getString(c, R.string.portforwardsetting_createnew_wanport) + ":" + e.wanPort);
        }
    }
}
