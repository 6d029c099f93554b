package com.zennora.set.advance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.ResourceUtils;

import java.util.ArrayList;

/**
 * Where each filled rule slot is reached from the internet: wanIp:WAN port, forwarded to the local
 * port of the device with that MAC. Position 0 is a title row. The page hides it while
 * noWanAddress is set.
 */
public class PortfowardResultList extends ListView {
    public boolean noWanAddress = true;
    public String wanIp = "";
    ArrayList<PortFowardList.Entry> entries;
    ArrayList<PortFowardList.Entry> filled = new ArrayList<PortFowardList.Entry>();
    ResultAdapter adapter = new ResultAdapter();

    public PortfowardResultList(Context context, ArrayList<PortFowardList.Entry> entries) {
        super(context);
        this.entries = entries;
        addHeaderView(PortFowardList.titleRow(context, ResourceUtils.getString(context, R.string.portforwardsetting_result_title)));
        setAdapter(adapter);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full height, so every row shows inside a scrolling page.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    class ResultAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            filled.clear();
            for (PortFowardList.Entry e : entries) {
                if (!"-".equals(e.name) && !"-".equals(e.wanPort)) {
                    filled.add(e);
                }
            }
            super.notifyDataSetChanged();
        }

        public int getCount() {
            return filled.size();
        }

        public Object getItem(int position) {
            return filled.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            PortFowardList.Entry e = filled.get(position);
            Context c = getContext();
            return PortFowardList.twoLineRow(c, convertView, e.name, wanIp + ":" + e.wanPort + "  ->  "
                    + e.mac + ":" + e.localPort);
        }
    }
}
