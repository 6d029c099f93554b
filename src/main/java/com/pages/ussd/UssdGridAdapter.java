/*
 * Backs a grid in which each cell pairs a title with an image resource, taken from two parallel
 * arrays. New cells are inflated from one layout, and recycled cells are reused through a
 * ViewHolder stored in the view's tag. Titles use the size from setTextSize, except that screens
 * whose MetroMainAct.windowWidth is 480 or less always get size 10.
 */
package com.pages.ussd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pages.log.FontUtils;
import com.pakistan.mobilink.jazzwifi.R;

import java.util.ArrayList;
import java.util.List;

import zallaVel.MetroMainAct;

public class UssdGridAdapter extends BaseAdapter {

	private List<GridItem> items = new ArrayList<GridItem>();
	private Context context;
	/**
	 * Defaults to 12 and applies to every cell on screens wider than 480.
	 */
	private float textSize = 12;

	class GridItem {

		private String title;

		private int imageResId;

		public GridItem(String text, Integer resId) {

			this.imageResId = resId;
			this.title = text;
		}

		public String getTitle() {
			return title;
		}

		public int getImageResId() {
			return imageResId;
		}
	}

	public UssdGridAdapter(String[] menuTitles, Integer[] menuImages, Context context) {

		this.context = context;

		// The loop runs over menuImages, so menuTitles needs at least as many entries; any extra
		// titles are ignored.
		for (int i = 0; i < menuImages.length; i++) {

			items.add(new GridItem(menuTitles[i], menuImages[i]));
		}
	}
	
	public void setTextSize(float textSize){
		this.textSize=textSize;
	}

	@Override
	public int getCount() {

		return items != null ? items.size() : 0;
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

		ViewHolder viewHolder = null;

		// For a new cell, the views are looked up and the font applied once; a recycled cell
		// reuses the holder kept in its tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_ussd_advance_gridview_item, null);

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.ivImage);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			
			FontUtils.applyFont(context, viewHolder.titleView);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Image, title and size are set on every call, new or recycled, so a reused cell never
		// keeps the previous item's content.
		GridItem item = items.get(position);
		viewHolder.imageView.setImageResource(item.getImageResId());
		viewHolder.titleView.setText(item.getTitle());
		if (MetroMainAct.windowWidth<=480){
			viewHolder.titleView.setTextSize(10);
		}else {
			viewHolder.titleView.setTextSize(textSize);
		}

		return convertView;
	}

	class ViewHolder {

		public ImageView imageView;
		public TextView titleView;
	}
}
