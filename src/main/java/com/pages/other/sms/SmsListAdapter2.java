/*
 * Adapts a list of string maps to SMS rows and tracks a multi-select mode over them. Each map
 * carries "date", "message", "sms_state", "message_status" and "selected"; getView reads them, and
 * the selection methods write "selected" back into the same maps. selectionMode and selectedCount
 * are shared state: startSelection turns the mode on, toggleSelection only acts while it is on,
 * and updateItems or clearSelection turn it off. Each public mutator ends with
 * notifyDataSetChanged so visible rows are rebound.
 */
package com.pages.other.sms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pages.log.Logger;
import com.pakistan.mobilink.jazzwifi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * 短信列表
 * <p>
 */

@SuppressLint("RtlHardcoded")
public class SmsListAdapter2 extends BaseAdapter {

	Context context;
    ArrayList<HashMap<String, String>> items;
    /**
     * Divider width in pixels, a third of the screen width.
     */
    int itemWidth;
    
    boolean selectionMode;
    /**
     * Running count kept by toggleSelection and read by hasSelection and getSelectedMessage; it is
     * never recomputed from the maps.
     */
    int selectedCount;

    public SmsListAdapter2(Context context, ArrayList<HashMap<String, String>> items){
    	this.context = context;
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest: a 1000-pixel screen gives 333.83,
        // stored as 333, and 1001 gives 334.17, stored as 334.
        itemWidth = (int) (dm.widthPixels/3.0 + 0.5);
    	
    	setItems(items);
    }
    
    /**
     * Resets the mode and the count, but leaves each new map's "selected" value as it is, and
     * getView and getSelectedPositions still read those values.
     */
    private void setItems(ArrayList<HashMap<String, String>> items){
    	this.items = items;
    	selectionMode = false;
    	selectedCount = 0;
    }
    
    public void updateItems(ArrayList<HashMap<String, String>> items){
    	setItems(items);
    	
    	notifyDataSetChanged();
    }
    
    /**
     * Enters selection mode with a count of one without writing any row's "selected" value, then
     * rebinds so the checkboxes appear.
     */
    public void startSelection(int position){
    	selectionMode = true;
    	selectedCount = 1;
    	
    	int count = items.size();
    	for (int i=0; i<count; i++) {
    		if (position == i){
    			break;
    		}
        }
    	
    	notifyDataSetChanged();
    }
    
    /**
     * Writes "false" into every row, so the count and the maps agree on an empty selection.
     */
    public void clearSelection(){
    	selectionMode = false;
    	selectedCount = 0;
    	
    	int count = items.size();
    	for (int i=0; i<count; i++) {
    		items.get(i).put("selected", "false");
        }
    	
    	notifyDataSetChanged();
    }
    
    public boolean hasSelection(){
    	return (selectedCount!=0);
    }
    
    /**
     * Ignored outside selection mode. The row must have a "selected" value, because equals is
     * called on it directly.
     */
    public void toggleSelection(int position){
    	if (!selectionMode){
    		return;
    	}
    	
    	if (items.get(position).get("selected").equals("false")){
    		items.get(position).put("selected", "true");
    		selectedCount++;
    		
    		Logger.debug("设置true " + selectedCount);
    	}else{
    		items.get(position).put("selected", "false");
    		selectedCount--;
    		
    		Logger.debug("设置false " + selectedCount);
    	}
    	
    	notifyDataSetChanged();
    }
    
    /**
     * Returns indexes in ascending order; the result is empty when no row is "true".
     */
    public ArrayList<Integer> getSelectedPositions(){
    	int count = items.size();
    	ArrayList<Integer> positions = new ArrayList<Integer>();
    	for (int i=0; i<count; i++) {
    		if (items.get(i).get("selected").equals("true")){
    			positions.add(i);
    		}
        }
    	return positions;
    }
    
    public ArrayList<Integer> getAllPositions(){
    	int count = items.size();
    	ArrayList<Integer> positions = new ArrayList<Integer>();
    	for (int i=0; i<count; i++) {
			positions.add(i);
        }
    	return positions;
    }
    
    /**
     * Returns the lowest-index selected message only when selectedCount is exactly 2; any other
     * count, or no "true" row, gives "".
     */
    public String getSelectedMessage(){
    	if (selectedCount==2){
    		int count = items.size();
        	for (int i=0; i<count; i++) {
        		if (items.get(i).get("selected").equals("true")){
        			return items.get(i).get("message");
        		}
            }
    	}
    	return "";
    }
    
    /**
     * Only rows with "sms_state" "0" lose their indicator on the next bind. The list is rebound
     * even when nothing changed.
     */
    public void clearMessageStatus(int position){
    	if (items.get(position).get("sms_state").equals("0")){
    		items.get(position).put("message_status", "false");
    	}
    	
    	notifyDataSetChanged();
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
        // Ids are plain positions, so they do not follow a row across updateItems.
        return position;
    }
    
    class SmsViewHolder{
    	TextView dateText;
    	TextView statusText;
    	View statusIndicator;
    	View divider;
    	TextView messageText;
    	
    	CheckBox checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SmsViewHolder holder;
        View view;
        // A new row is inflated and its views are looked up once. A recycled convertView reuses
        // the holder stored in its tag.
        if (convertView == null){
        	holder = new SmsViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_sms_next_listitem, null);
            
            holder.dateText = (TextView)view.findViewById(R.id.tv1);
            holder.statusText = (TextView)view.findViewById(R.id.tv2);
            holder.statusIndicator = view.findViewById(R.id.v1);
            holder.divider = view.findViewById(R.id.line);
            holder.messageText = (TextView)view.findViewById(R.id.tv3);
            holder.checkBox = (CheckBox)view.findViewById(R.id.cbx1);
            view.setTag(holder);
        }else{
        	view = convertView;
        	holder = (SmsViewHolder) view.getTag();
        }
        
        HashMap<String, String> item = items.get(position);
        holder.dateText.setText(item.get("date"));
        holder.messageText.setText(item.get("message"));
        
        String smsState = item.get("sms_state");
        String messageStatus = item.get("message_status");
        // The casts need these children to sit in a LinearLayout. State "1" aligns the status text
        // and the divider right, with the red indicator when "message_status" is "true".
        if (smsState.equals("1")){
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.statusText.getLayoutParams();
        	params.gravity = Gravity.RIGHT;
        	holder.statusText.setLayoutParams(params);
            holder.statusText.setText(context.getString(R.string.sms_sended));
            
            if (messageStatus.equals("true")){
            	holder.statusIndicator.setBackgroundResource(R.drawable.sms_email_red);
                SMSActivityOrigin.showView(holder.statusIndicator);
            }else{
            	SMSActivityOrigin.goneView(holder.statusIndicator);
            }
            
            alignView(holder.divider, Gravity.RIGHT);
        }else if (smsState.equals("0")){
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.statusText.getLayoutParams();
        	params.gravity = Gravity.LEFT;
        	holder.statusText.setLayoutParams(params);
            holder.statusText.setText(context.getString(R.string.sms_Received));
            
            if (messageStatus.equals("true")){
            	holder.statusIndicator.setBackgroundResource(R.drawable.sms_email_blue);
                SMSActivityOrigin.showView(holder.statusIndicator);
            }else{
            	SMSActivityOrigin.goneView(holder.statusIndicator);
            }
            
            alignView(holder.divider, Gravity.LEFT);
        }
        
        if (selectionMode){
        	SMSActivityOrigin.showView(holder.checkBox);
    	}else{
    		SMSActivityOrigin.goneView(holder.checkBox);
    	}
        
        // A new listener is set on every bind, so a recycled checkbox writes to its current
        // position. Because it is set before setChecked below, that call writes the same value
        // back. It does not touch selectedCount.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					items.get(position).put("selected", "true");
				}else{
					items.get(position).put("selected", "false");
				}
			}
		});
        
        // Any value other than "false" shows as checked.
        if (item.get("selected").equals("false")){
			holder.checkBox.setChecked(false);
		}else{
			holder.checkBox.setChecked(true);
		}
        
        return view;
    }
    
    /**
     * Sets the gravity and fixes the width to itemWidth, so the divider spans a third of the
     * screen on the chosen side.
     */
    private void alignView(View v, int gravity){
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
    	params.gravity = gravity;
    	params.width = itemWidth;
    	v.setLayoutParams(params);
    }
}
