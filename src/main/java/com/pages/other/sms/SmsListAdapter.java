/*
 * Backs a list of message rows, each a string map with number, message, date, selected and status
 * keys. Selection lives in each map's selected value as the string true or false, and
 * selectedCount is kept in step by enterSelectionMode, toggleSelection and exitSelectionMode.
 * getView shows the row checkboxes only while selection mode is on, and shows a coloured dot for
 * rows whose message_status is true.
 */
package com.pages.other.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pages.log.Logger;
import com.pakistan.mobilink.jazzwifi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SmsListAdapter extends BaseAdapter {

	boolean selectionMode;
	/**
	 * Counts only rows picked through enterSelectionMode and toggleSelection. Checkbox taps in
	 * getView change selected but not this count, so hasSelection follows the former only.
	 */
	int selectedCount;
	ArrayList<HashMap<String, String>> items;
	Context context;

	public SmsListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		setItems(list);
	}

	public void replaceItems(ArrayList<HashMap<String, String>> list) {
		setItems(list);
		notifyDataSetChanged();
	}

	/**
	 * Resets the mode and the count but leaves any selected values already in the new maps as they
	 * are.
	 */
	private void setItems(ArrayList<HashMap<String, String>> list) {
		items = list;
		selectionMode = false;
		selectedCount = 0;
	}

	/**
	 * selectedCount starts at 1 for the pressed row, which is marked selected.
	 */
	public void enterSelectionMode(int firstPosition) {
		selectionMode = true;
		selectedCount = 1;
		int total = items.size();
		Logger.debug("数目 ："+total);
		int position = 0;
		// Stops at firstPosition when it lies in 0 to size minus 1; otherwise it runs to total and
		// marks no row. Example: firstPosition 3 with 2 items marks nothing, yet the count is
		// still 1. Other rows keep their selected values.
		while (position < total && firstPosition != position) {
			position++;
		}
		if (position < total) items.get(position).put("selected", "true");
		notifyDataSetChanged();
	}

	/**
	 * Sets every row's selected value to false, which getSelectedPositions and getView then read
	 * as unselected.
	 */
	public void exitSelectionMode() {
		selectionMode = false;
		selectedCount = 0;
		int total = items.size();
		int i = 0;
		while (i < total) {
			items.get(i).put("selected", "false");
			i++;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the indexes whose selected value is exactly true. Every item must carry a selected
	 * entry, or this throws NullPointerException.
	 */
	public ArrayList<Integer> getSelectedPositions() {
		int total = items.size();
		Logger.debug("选中的数目为array.size() ："+items.size());
		ArrayList<Integer> array = new ArrayList<Integer>();
		int i = 0;
		while (i < total) {
			boolean flag = items.get(i).get("selected").equals("true");
			if (flag) {
				array.add(Integer.valueOf(i));
			}
			i++;
		}
		return array;
	}

	public ArrayList<Integer> getAllPositions() {
		int total = items.size();
		ArrayList<Integer> array = new ArrayList<Integer>();
		int i = 0;
		while (i < total) {
			array.add(Integer.valueOf(i));
			i++;
		}
		return array;
	}

	/**
	 * Does nothing outside selection mode. Any value other than false flips to false with a
	 * decrement, so rows must hold true or false for the count to stay right.
	 */
	public void toggleSelection(int position) {
		final boolean selectionMode = this.selectionMode;
		if (selectionMode) {
			boolean s = items.get(position).get("selected").equals("false");
			if (s) {
				items.get(position).put("selected", "true");
				selectedCount++;
			} else {
				items.get(position).put("selected", "false");
				selectedCount--;
			}
			notifyDataSetChanged();
		}
	}

	public boolean hasSelection() {
		// Any nonzero count counts as a selection.
		return !(selectedCount == 0);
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
		// Row ids are positions, so they change when the items are replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		SmsItemHolder s = null;
		// New rows are inflated and their five views cached in a holder kept in the tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			s = new SmsItemHolder();
			v = LayoutInflater.from(context).inflate(R.layout.layout_sms_listitem, null);
			s.numberView = (TextView)v.findViewById(R.id.tv1);
			s.dateView = (TextView)v.findViewById(R.id.tv2);
			s.messageView = (TextView)v.findViewById(R.id.tv3);
			s.checkBox = (CheckBox)v.findViewById(R.id.cbx1);
			s.statusDot = v.findViewById(R.id.v1);
			v.setTag(s);
		} else {
			v = convertView;
			s = (SmsItemHolder)v.getTag();
		}
		
		HashMap<String, String> mah = items.get(position);
		
		s.numberView.setText(mah.get("number"));
		s.messageView.setText(mah.get("message"));
		
		s.dateView.setText(mah.get("date"));
		
		// True here means the item is unselected. Any value other than "false" shows as checked.
		// The recycled view's listener, bound to the row it showed before, goes first.
		s.checkBox.setOnCheckedChangeListener(null);
		boolean selected = mah.get("selected").equals("false");
		if (selected) {
			s.checkBox.setChecked(false);
		} else {
			s.checkBox.setChecked(true);
		}
		
		if (selectionMode) {
			SMSActivityOrigin.showView(s.checkBox);
		} else {
			SMSActivityOrigin.goneView(s.checkBox);
		}
		
		// Captures this row's final position and writes that row's map directly.
		s.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					items.get(position).put("selected", "true");
				} else {
					items.get(position).put("selected", "false");
				}
			}
		});

		// sms_state is read only when message_status is present, and then it must be non-null.
		// Example: status true with state 1 shows the red dot, state 0 shows the blue one, and
		// anything else hides the dot.
		String flag = mah.get("sms_state");
		String status = mah.get("message_status");
		if (status != null) {
			if (flag.equals("0") && status.equals("true")) {
				s.statusDot.setBackgroundResource(R.drawable.sms_email_blue);
				SMSActivityOrigin.showView(s.statusDot);
			} else if (flag.equals("1") && status.equals("true")) {
				s.statusDot.setBackgroundResource(R.drawable.sms_email_red);
				SMSActivityOrigin.showView(s.statusDot);
			} else {
				SMSActivityOrigin.goneView(s.statusDot);
			}
		} else {
			SMSActivityOrigin.goneView(s.statusDot);
		}
		
		return v;
	}
	
	class SmsItemHolder {
		TextView numberView;
		TextView messageView;
		TextView dateView;
		CheckBox checkBox;
		View statusDot;
	}
	
}
