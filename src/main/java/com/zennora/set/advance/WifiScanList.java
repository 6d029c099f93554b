/*
 * Shows WifiScanEntry records, each row a bold SSID over a line with MAC, channel and signal
 * columns. The constructor fits the text size once to the screen width minus 50 dp. The MAC and
 * channel column widths are static, measured once and then shared by every list in the process.
 * measureItemHeight builds the row for position 0 to get the height of one row plus its divider.
 * The adapter reads the entries list given to the constructor.
 */
package com.zennora.set.advance;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;

import java.util.ArrayList;

public class WifiScanList extends ListView {
	ArrayList<WifiScanEntry> entries;
	public WifiScanAdapter adapter;

	/**
	 * Stay 0 until the first row is built; after that they keep the widths measured at that list's
	 * text size.
	 */
	static int signalWidth, channelWidth;
	int textSize = 13;

	public WifiScanList(Context context, ArrayList<WifiScanEntry> entries) {
		super(context);
		this.entries = entries;

		UiUtils.dpToPx(getContext(), 2);

		setFooterDividersEnabled(false);

		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		textSize = CommonDialog.fitTextSize(getContext(), textSize,
				metrics.widthPixels - UiUtils.dpToPx(getContext(), 50),
				"MAC:DD-DD-DD-DD-DD-DD-Channel:11-Signal:-11dBm");
		
		adapter = new WifiScanAdapter();
		setAdapter(adapter);

	}

	public static int measureItemHeight(Context ctx, WifiScanList list) {
		// Needs at least one entry, since getView reads entries.get(0); measure(0, 0) means
		// unspecified width and height.
		View v = list.adapter.getView(0, null, list);
		v.measure(0, 0);
		return v.getMeasuredHeight() + list.getDividerHeight();
	}

	public class WifiScanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return entries.size();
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
			WifiScanView row;
			if (convertView == null) {
				row = new WifiScanView(getContext());
			} else if (!(convertView instanceof WifiScanView)) {
				row = new WifiScanView(getContext());
			} else
				row = (WifiScanView) convertView;

			WifiScanEntry entry = entries.get(position);
			row.ssidView.setText(entry.ssid);
			row.macView.setText("MAC:" + entry.mac);
			row.channelView.setText("Channel:" + entry.channel);
			// The signal is stored without a sign, e.g. "65" is shown as "Signal:-65 dBm".
			row.signalView.setText("Signal:-" + entry.signal + " dBm");
			return row;
		} // end of getView
	} // end of WifiScanAdapter

	public class WifiScanView extends LinearLayout {
		public TextView ssidView;
		public TextView macView;
		public TextView channelView;
		public TextView signalView;

		public WifiScanView(Context ctx) {
			super(ctx);


			setOrientation(LinearLayout.VERTICAL);
			UiUtils.dpToPx(getContext(), 10);

			LinearLayout ll = new LinearLayout(ctx);
			UiUtils.applyLinearLayoutParams(ll);

			addView(ll);

			ssidView = new TextView(ctx);
			ssidView.setTextSize(textSize + 4);
			ssidView.getPaint().setFakeBoldText(true);
			ll.addView(ssidView);

			ll = new LinearLayout(ctx);
			UiUtils.applyLinearLayoutParams(ll);
			addView(ll);

			macView = new TextView(ctx);
			macView.setTextSize(textSize);
			macView.setTextColor(Color.BLACK);
			if (signalWidth == 0) {
				Paint paint = new Paint();
				// Measures the widest MAC text at this size in pixels and rounds up, e.g. 120.3
				// gives 121.
				paint.setTextSize(UiUtils.spToPx(getContext(), (float) textSize));
				String str = "MAC:DD-DD-DD-DD-DD-DD";
				float temp = paint.measureText(str);
				int t = (int) temp;
				if (t < temp)
					t++;
				signalWidth = t;
			}
			ViewGroup.LayoutParams lp = UiUtils.applyLinearLayoutParams(macView);
			lp.width = signalWidth;
			ll.addView(macView);

			channelView = new TextView(ctx);
			channelView.setTextSize(textSize);
			channelView.setTextColor(Color.BLACK);
			channelView.setSingleLine();
			channelView.setPadding(UiUtils.dpToPx(getContext(), 10), 0, 0, 0);

			if (channelWidth == 0) {
				Paint paint = new Paint();
				paint.setTextSize(UiUtils.spToPx(getContext(), (float) textSize));
				String str = "Channel:11";
				float temp = paint.measureText(str);
				int t = (int) temp;
				if (t < temp)
					t++;
				channelWidth = t;
			}

			lp = UiUtils.applyLinearLayoutParams(channelView);
			// Adds the 10 dp left padding so the measured text width still fits inside the column.
			lp.width = channelWidth + channelView.getPaddingLeft();
			ll.addView(channelView);

			signalView = new TextView(ctx);
			signalView.setTextSize(textSize);
			signalView.setSingleLine();
			signalView.setTextColor(Color.BLACK);
			signalView.setPadding(UiUtils.dpToPx(getContext(), 10), 0, 0, 0);
			ll.addView(signalView);
		}
	} // end of WifiScanView
}
