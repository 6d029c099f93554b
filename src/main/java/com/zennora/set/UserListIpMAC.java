/*
 * Shows connected clients as a ListView whose first row is a themed title header and whose other
 * rows show each ClientInfo's name with its IP and MAC. The adapter reads the public users list
 * directly, so a caller replaces users and then calls refresh() to redraw, and onMeasure lets the
 * list take the full height of all its rows.
 */
package com.zennora.set;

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

public class UserListIpMAC extends ListView {
    /**
     * Shared by all instances and overwritten from resources by each constructor.
     */
    public static String title = "";
    TextView titleView;
    UserListAdapter adapter;
    /**
     * Read by the adapter on every getCount and getView; a null list would make getCount throw.
     */
    public ArrayList<ClientInfo> users;
    /**
     * Wrapper holding titleView; the adapter returns this same view for row 0.
     */
    LinearLayout headerView;

    /**
     * Only notifies the adapter; the data change itself is made by assigning users beforehand.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public UserListIpMAC(Context context, ArrayList<ClientInfo> tmpUsers) {
        super(context);
        title = ResourceUtils.getString(context, R.string.status_userinfo);
        int xPadding = UiUtils.dpToPx(getContext(), 2);
        titleView = new TextView(getContext());

        titleView.setTextSize(13);
        titleView.setText(title);
        UiUtils.applyLinearLayoutParams(titleView);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(ThemeBase.getThemeColor(getContext()));
        ThemeBase.applyBorder(this);
        int padding = UiUtils.dpToPx(getContext(), 5);
        setPadding(padding, padding, padding, padding);

        headerView = new LinearLayout(getContext());
        headerView.addView(titleView);

        users = tmpUsers;
        setFooterDividersEnabled(true);
        adapter = new UserListAdapter();
        setAdapter(adapter);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with the largest height so every row is shown
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because MeasureSpec keeps the mode in the top two bits,
        // and the full Integer.MAX_VALUE would overflow into them.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    public class UserListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra row for the header, so an empty list still shows the title.
            return users.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row 0 is the header and data rows are offset by one, e.g. position 3 shows
            // users.get(2).
            if (position == 0) {
                return headerView;
            }
            if (convertView == null) {
                convertView = new UserHang(getContext());
            } else {
                // A recycled view may be the header, which is a LinearLayout but not a UserHang,
                // so it is replaced rather than cast.
                if (!(convertView instanceof UserHang)) {
                    convertView = new UserHang(getContext());
                }
            }

            UserHang hang = (UserHang) convertView;
            ClientInfo user = users.get(position - 1);
            hang.setInfo(user.name, "IP:" + user.ip + "   MAC:" + user.mac);
            return convertView;
        }
    }

    /**
     * Two-line row: a bold 17sp name above a 13sp detail line, both black.
     */
    public class UserHang extends LinearLayout {
        TextView nameView;
        TextView detailView;

        public void setInfo(String name, String detail) {
            nameView.setText(name);
            detailView.setText(detail);
        }

        public UserHang(Context context) {
            super(context);
            setOrientation(VERTICAL);
            nameView = new TextView(context);
            nameView.setTextSize(17);
            nameView.getPaint().setFakeBoldText(true);
            nameView.setTextColor(Color.BLACK);
            addView(nameView);
            detailView = new TextView(context);
            detailView.setTextColor(Color.BLACK);
            detailView.setTextSize(13);
            addView(detailView);
        }
    }
}
