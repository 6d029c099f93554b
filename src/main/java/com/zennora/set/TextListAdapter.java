package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

/**
 * Spinner adapter over a list of texts, shown at the given text size (sp). It knows the spinner
 * that shows it, so it can tell the text that spinner has selected.
 */
public class TextListAdapter extends BaseAdapter {
	ArrayList<String> items;
	int textSize;
	Context context;
	AdapterView<?> owner;

	public TextListAdapter(ArrayList<String> items, int textSize, Context context) {
		this.textSize = textSize;
		updateItems(items, context);
	}

	/** Replaces the texts. */
	public void updateItems(ArrayList<String> items, Context context) {
		this.items = items == null ? new ArrayList<String>() : items;
		this.context = context;
		notifyDataSetChanged();
	}

	/** The text the spinner shows: its selected item, or the first before it is shown. */
	public String getDisplayText() {
		int position = owner == null ? 0 : owner.getSelectedItemPosition();
		if (position < 0 || position >= items.size()) {
			position = 0;
		}
		return items.isEmpty() ? "" : items.get(position);
	}

	public int size() {
		return items.size();
	}

	public String getItemText(int position) {
		return items.get(position);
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
		if (parent instanceof AdapterView) {
			owner = (AdapterView<?>) parent;
		}
		return makeView(position, convertView);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return makeView(position, convertView);
	}

	private View makeView(int position, View convertView) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int padding = UiUtils.dpToPx(context, 8);
		view.setPadding(padding, padding, padding, padding);
		view.setTextSize(textSize);
		view.setTextColor(Color.BLACK);
		view.setSingleLine(true);
		view.setText(items.get(position));
		return view;
	}
}
