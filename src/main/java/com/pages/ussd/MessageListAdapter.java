/*
 * Shows a list of message texts, each coloured and aligned according to whether it is highlighted.
 * The text is kept in items and the flag in checkedMap, keyed by list position, so both must
 * change together. setItems, addItem and clearItems update both and then notify the list. getView
 * builds a row holding one TextView when there is no recycled row to reuse.
 */
package com.pages.ussd;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.pages.log.SizeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter {

    Context context;
    List<String> items;
    /**
     * Every position below getCount() must have a key here, because getView unboxes the stored
     * Boolean and a missing key would throw.
     */
    Map<Integer, Boolean> checkedMap;

    public MessageListAdapter(Context aContext) {
        context = aContext;
        checkedMap = new HashMap<Integer, Boolean>();
        items = new ArrayList<String>();
    }

    public void setItems(List<MessageItem> aItems) {
        items.clear();
        checkedMap.clear();
        if (aItems != null) {
            for (int i = 0; i < aItems.size(); i++) {
                MessageItem itm = aItems.get(i);
                items.add(itm.text);
                checkedMap.put(i, itm.highlighted);
            }
        }
        notifyDataSetInvalidated();
    }

    public void addItem(MessageItem aItem) {
        // The key is taken from getCount() before the text is appended, so it equals the new
        // item's index. With three items, the flag goes to key 3 and the text to index 3.
        checkedMap.put(getCount(), aItem.highlighted);
        items.add(aItem.text);
        notifyDataSetInvalidated();
    }

    public void clearItems() {
        items.clear();
        checkedMap.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView;
        if (convertView == null) {
            LinearLayout ll = new LinearLayout(context);
            convertView = ll;

            ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            itemView = new TextView(context);
            itemView.setTextSize(SizeUtils.pxToSp(context, context.getResources().getDimension(
                    R.dimen.font_size_normal)));

            LinearLayout.LayoutParams tvpm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.addView(itemView, tvpm);
            convertView.setTag(itemView);
        } else {
            itemView = (TextView) convertView.getTag();
        }

        if (itemView != null) {
            // Highlighted entries are orange and right-aligned; the others are blue and
            // left-aligned. Both properties are set on every call because a recycled row may still
            // carry another item's style.
            itemView.setTextColor(checkedMap.get(position) ? context.getResources().getColor(R.color.orange) : context.getResources().getColor(R.color.blue) );
            itemView.setGravity(checkedMap.get(position) ? Gravity.RIGHT : Gravity.LEFT);

            itemView.setText(items.get(position));
        }

        return convertView;
    }

}
