/*
 * Shows and edits a router's MAC filter: a mode spinner (disable, blacklist, whitelist), an
 * editable list of up to ten MAC slots, and, once loaded, a clickable list of connected clients.
 * The constructor builds the fixed rows, shows a loading dialog and calls fetchMacFilterData,
 * which reads the router XML on a background thread into the static RouterSettings fields and then
 * runs updateViews on the UI thread to add the client list and apply the mode and MACs. Tapping a
 * client copies its MAC into the first "-" slot. applySettings posts the mode and slots back and,
 * on success, finishes the hosting Activity, which must be what getContext returns.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.wc.myacharengine.model.Item;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.ResponseHolder;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SettingMacFilterSetting extends LinearLayout implements OnItemClickListener, Refreshable{
	

	
	Spinner modeSpinner;	
	TextListAdapter modeAdapter;
	TextView warningView;
	static String helpText;
	MACLayout macLayout;
	/**
	 * Shared slot list in which "-" marks an empty slot; it is handed to MACLayout, and
	 * applySettings reads it when building the request.
	 */
	ArrayList<String> macList = new ArrayList<String>(); 
	UserListIpMAC userList;
	
	/**
	 * Static, so every instance shares the width last measured by a constructor.
	 */
	public static int labelWidth = 20;

	public SettingMacFilterSetting(Context context){
		super(context);
		

		// Static field, so it is overwritten by each new instance; addFooter later uses it as the
		// text of warningView.
		helpText = ResourceUtils.getString(context, R.string.macfiltersetting_macfiltermode_help);
		
		
		Paint paint = new Paint();		
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), 15));
		// Width of the bold 15sp label text plus 10dp, rounded to the nearest pixel by adding 0.5
		// before the int cast; addModeRow gives the mode label this fixed width.
		labelWidth = (int)(0.5f + paint.measureText("MAC Filter Mode:") + UiUtils.dpToPx(getContext(), 10));
		
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));	
		container = new LinearLayout(getContext());
		container.setOrientation(VERTICAL);
		int padding = UiUtils.dpToPx(getContext(), 10);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(padding, padding, padding, padding);
		container.setLayoutParams(params);	
		addView(container);


		
		
		// The ten "-" slots must exist before addMacLayout, which passes the same list to
		// MACLayout; updateViews later replaces them with the router's list.
		fillPlaceholders(macList);
		
		
		addModeRow();
		addWarningRow();
		addMacLayout();
		
		// addFooter assigns warningView, so the spinner listener and onItemClick cannot run before
		// it; the spinner gets its listener only in updateViews.
		addFooter();
		// Any dialog still open is dismissed first so that only one is shown; fetchMacFilterData's
		// UI-thread callbacks dismiss this one.
		LoadingDialog.dismiss();
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		fetchMacFilterData();
	}
	
	/**
	 * Appends ten "-" placeholders, the number of slots applySettings pads to.
	 */
	void fillPlaceholders(ArrayList<String> list){
		for (int i=0; i<10; i++)
			list.add("-");
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
		// Position 0 of the client list is ignored; the rest map to userList.users at position
		// minus one, so a tap at position 3 reads users.get(2).
		if(position == 0){
			return;
		}

		position --;
		
		// With mode 0 (disabled) a tap only hides warningView and adds nothing.
		if(modeSpinner.getSelectedItemPosition()==0){
			//disable mac filter
			warningView.setVisibility(View.GONE);
			return;
		}
		
		ArrayList<String> macs = macLayout.macList.items;
		ClientInfo client = userList.users.get(position);
		boolean exist = false;
		// A MAC already in the list, compared through UiUtils.isSameMac, leaves the list unchanged.
		for (int i=0; i<macs.size(); i++) {
			if(UiUtils.isSameMac(macs.get(i), client.mac)){
				exist = true;
				break;
			}
		}
		if(exist){
			//the mac already exists in the list, do not change
			return;
		}else{
			 // can add mac to the filter list
			int firstEmptyIndex = 0;
			// Finds the first "-" slot; if there is none, firstEmptyIndex ends equal to
			// macs.size(). For example, with slots ["AA","-","-"] it stops at 1.
			for (firstEmptyIndex=0; firstEmptyIndex<macs.size(); firstEmptyIndex++) {
				if(macs.get(firstEmptyIndex).equals("-")){
					break;
				}
			}
			
			//replace the first empty item with the  new selected mac
			if(firstEmptyIndex!=macs.size()){
				macs.remove(firstEmptyIndex);
				macs.add(firstEmptyIndex, client.mac);
				macLayout.macList.refreshList();
			}
			warningView.setVisibility(View.VISIBLE);
			
		}
		
	
	}
	
	
	 /**
	  * Runs on the UI thread after each successful fetch; each call inserts a new client list at
	  * index 0 of container, above the mode row.
	  */
	 private void updateViews(){	
		 if(RouterSettings.clients!=null){
			 userList = new UserListIpMAC(getContext(), RouterSettings.clients);
			 UiUtils.applyLinearLayoutParams(userList);
			 int padding = UiUtils.dpToPx(getContext(), 5);
			 ThemeBase.applyBorder(userList);
			 userList.setPadding(padding, padding, padding, padding);
			 userList.setOnItemClickListener(this);
			 container.addView(userList, 0);
		 }

			if(RouterSettings.mode!=null){
				// The adapter is built only once, so a later call keeps the existing adapter and
				// only reapplies the listener and selection. Its order, disable, blacklist,
				// whitelist, matches the mode numbers 0, 1 and 2.
				if(modeAdapter==null){
					ArrayList<String> modeNames = new ArrayList<String>();
					modeNames.add(getContext().getResources().getString(R.string.macfiltersetting_disable));
					modeNames.add(getContext().getResources().getString(R.string.macfiltersetting_blacklist));
					modeNames.add(getContext().getResources().getString(R.string.macfiltersetting_whitelist));
					
					modeAdapter = new TextListAdapter(modeNames, 15, getContext());
					modeSpinner.setAdapter(modeAdapter);
					
				}
				
				modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
						// Position 0 hides the MAC editor; any other position shows it, rebinds it
						// to this.macList and redraws it.
						if(position==0){
							//disable mac filter
							macLayout.setVisibility(View.GONE);
							warningView.setVisibility(View.GONE);
						}else{
							//filter mode changed
							macLayout.setVisibility(View.VISIBLE);
							macLayout.setList(SettingMacFilterSetting.this.macList);
							macLayout.refreshList();
							warningView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
				
				// The router's mode text is parsed as an int; a value outside 0..2 leaves the
				// spinner selection unchanged.
				int mode = Integer.valueOf(RouterSettings.mode);
				if(mode > -1 && mode<3){
					modeSpinner.setSelection(mode , true);
				}
				
				// Copies the entries instead of sharing the reference, so edits in the panel do
				// not touch RouterSettings.macList until applySettings succeeds. The copy holds
				// exactly as many slots as the router returned, which may be fewer than ten.
				macList.clear();
				for (int i = 0; i < RouterSettings.macList.size(); i++) {
					
					macList.add(RouterSettings.macList.get(i));
				}
				
				if(mode!=0){
					macLayout.refreshList();	
					warningView.setVisibility(View.VISIBLE);
				}else{
					macLayout.setVisibility(View.GONE);
					warningView.setVisibility(View.GONE);
				}
			}			
	 }
	 
		private List<Item> getData() {
			List<Item> list = new ArrayList<Item>();
			for (int i = 0; i < 20; i++) {
				list.add(new Item("\ufffd\u01ba\ufffd\ufffd\u02bb--"+i,"\ufffd\ufffd\u02fe\ufffd\ufffd\ufffd\ufffd--"+i,"\ufffd\u2eea\u00b7"+i+"\ufffd\ufffd", "\ufffd\u00b7\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd"+i+"\ufffd\ufffd"));
			}
			return list;
		}
		
		LinearLayout container;	
		
		    /**
		     * Adds a right-aligned Apply-style button at the end of container. Dimensions use
		     * density * dp + 0.5 rounding; at density 2.0, 5dp gives (int)(10.5) = 10 px of right
		     * margin and 20 px of side padding.
		     */
		    private Button addButton(String label){

				Button button;	
				
				// convert dip to pixels
				Context context = getContext();
				float scale = context.getResources().getDisplayMetrics().density;
				int dpWidth = (int) (scale * 5 + 0.5f);

				
				button = new Button(context);
				button.setTextSize(15);
				button.setTextColor(Color.BLACK);
				button.setText(label);
				
				button.setBackgroundResource(R.drawable.bg_btn_custom);
				button.setPadding(dpWidth * 2, 0, dpWidth * 2, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.RIGHT;
				params.topMargin = (int) (scale * 10 + 0.5f);
				params.rightMargin = dpWidth;
				button.setLayoutParams(params);	
				
				container.addView(button);
				return button;
			}
		    
	    /**
	     * One item gives a single 11sp text line; two or more give a horizontal row with item 0 as
	     * a 15sp label at weight 1 beside an empty 13sp view at weight 3. Only the first two array
	     * slots are ever filled.
	     */
	    private TextView[] addTextRow(String... items){
	    	
	    	// convert dip to pixels
			Context context = getContext();
			float scale = context.getResources().getDisplayMetrics().density;
			int dpWidth = (int) (scale * 5 + 0.5f);
	    	int textCount = items.length;	    	
	    	TextView[] textViews = new TextView[textCount];
	    	if(textCount==1){
				TextView textView = new TextView(context);
				textView.setTextSize(11);
				textView.setTextColor(Color.BLACK);
				textView.setText(items[0]);
				textViews[0] = textView;
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params. topMargin = dpWidth;
				params.rightMargin = dpWidth;
				params.leftMargin = dpWidth;	
				textView.setLayoutParams(params);
				container.addView(textView);
	    	}else{
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
		    	
				TextView textView = new TextView(context);
				textView.setTextSize(15);
				textView.setTextColor(Color.BLACK);
				textView.setText(items[0]);
				textView.setFocusableInTouchMode(true);		
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.leftMargin = dpWidth;
				params.weight = 1.0f;	
				textView.setLayoutParams(params);
				
				TextView textView2 = new TextView(context);
				textView2.setTextSize(13);
				textView2.setTextColor(Color.BLACK);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT);
				params2.gravity = Gravity.CENTER_VERTICAL;
				params2.leftMargin = (int) (scale * 5 + 0.5f);
				params2.rightMargin = (int) (scale * 5 + 0.5f);
				params2.weight = 3f;	
				textView2.setLayoutParams(params2);
				
				layout.addView(textView);	
				layout.addView(textView2);	
				
				textViews[0] = textView;
				textViews[1] = textView2;
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = (int) (scale * 10 + 0.5f);			
				container.addView(layout,layoutParams);	
	    	}

	    	return textViews;
	    }	    

	    /**
	     * Runs the HTTP GET on a new thread; every view change is posted back through
	     * runOnUiThread.
	     */
	    public void fetchMacFilterData(){
			new Thread(new Runnable(){

				@Override
				public void run(){
					HttpResponse response;
					try{
						HttpGet get = UiUtils.createGet("http://"+ResourceUtils.getRouterHost() + "/mark_set_mac.w.xml");
						response = UiUtils.getHttpClient().execute(get);			
						boolean xmlError = false;
						if (response.getStatusLine().getStatusCode() == 200) {
							String xml = EntityUtils.toString(response.getEntity());
							
							// The reply is parsed only when <user_cnt>, mac_addr and <mode> all
							// appear; otherwise it is marked as an XML error so the auth check
							// below can run.
							if(xml.indexOf("<user_cnt>")!=-1 && xml.indexOf("mac_addr")!=-1 && xml.indexOf("<mode>")!=-1){
								
								RouterSettings.userCount = XmlTextUtils.extractBetween(xml, "<user_cnt>", "</user_cnt>");

								RouterSettings.clients = ClientInfo.parseUserList(xml);

								RouterSettings.mode = XmlTextUtils.extractBetween(xml, "<mode>", "</mode>");
								
								
								ResponseHolder holder  = new ResponseHolder();
							    holder.text = xml;
							    // The new list is published to RouterSettings first and filled
							    // through the alias. extractBetween advances through holder, so each
							    // call yields the next <mac_addr> value until it returns null.
							    RouterSettings.macList = new ArrayList<String>();
								String name;
								ArrayList<String> list = new ArrayList<String>();
			                    list = RouterSettings.macList;
								// Loop ends when extractBetween returns null, so a reply with no
								// <mac_addr> elements leaves an empty list.
								while((name=UiUtils.extractBetween(holder, "<mac_addr>", "</mac_addr>"))!=null){
									list.add(name);
								}

								//redraw the UI
								((Activity)getContext()).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										updateViews();
									}
								});
								
							}else{
								xmlError = true;
							}
							
							//check auth state
							boolean needReLogin = xmlError && UiUtils.isAuthLost(xml);
							if(needReLogin){
								//need logout
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);							
								return;
							}
							// Waits 500 ms before dismissing the dialog; a malformed reply that is
							// not an auth loss also reaches this dismissal, with no error shown.
							Thread.sleep(500);
							((Activity)getContext()).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.dismiss();
									
								}
							});
						}else{
							// A non-200 status is turned into an exception so it follows the same
							// path as network failures: dismiss, toast and the fail-data
							// broadcast.
							throw new IllegalStateException("HTTP " + response.getStatusLine().getStatusCode());
						}
					}catch(Exception e){
						//show error message
						e.printStackTrace();
						((Activity)getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.dismiss();
								Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
							}
						});				
					}
				}
			}).start();			
		}

	    /**
	     * Refreshable callback, left empty; the panel refreshes only through fetchMacFilterData.
	     */
	    @Override
		public void update(){
	    }

	/**
	 * Shared styling for the mode label and the warning text; addWarningRow then shrinks the
	 * warning to 13sp.
	 */
	private void styleLabel(TextView label){
		label.setTextColor(Color.BLACK);
		label.setTextSize(15);
		label.setGravity(Gravity.LEFT);
	}
	
	private void addModeRow(){
		int padding = UiUtils.dpToPx(getContext(), 5);
		LinearLayout row = new LinearLayout(getContext());
		row.setPadding(padding, padding, padding, padding);
		row.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyLinearLayoutParams(row);
		
		TextView label = new TextView(getContext());
		styleLabel(label);
		label.setText(ResourceUtils.getString(getContext(), R.string.macfiltersetting_macfiltermode));
		UiUtils.setFixedWidth(label, labelWidth);
		row.addView(label);
		modeSpinner = new Spinner(getContext());
		UiUtils.applyLinearLayoutParams(modeSpinner);
		row.addView(modeSpinner);
		
		container.addView(row);
		
	}
	/**
	 * The warning TextView made here is not stored in any field; warningView refers to the
	 * help-text row from addFooter.
	 */
	private void addWarningRow(){
		int padding = UiUtils.dpToPx(getContext(), 5);
		TextView warning = new TextView(getContext());
		warning.setPadding(padding, 0, padding, padding);
		
		styleLabel(warning);		
		warning.setTextSize(13);
		warning.setText(ResourceUtils.getString(getContext(), R.string.macfiltersetting_warning));
		container.addView(warning);
		
	}
	private void addMacLayout(){
		macLayout = new MACLayout(getContext(), macList);
		UiUtils.applyLinearLayoutParams(macLayout);
		container.addView(macLayout);		
	}
	
	private void addFooter(){	
		warningView = addTextRow(helpText)[0];	
		Button button = addButton(ResourceUtils.getString(getContext(), R.string.apply));
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				applySettings();
			}
		});

	}
	
	 /**
	  * Compares every pair of non-"-" slots with exact string equality, unlike the isSameMac check
	  * in onItemClick. For ["AA","-","AA"], i=0 and j=2 match, so a toast is shown and nothing is
	  * sent.
	  */
	 public void applySettings(){
		 for(int i=0; i<macList.size(); i++){
			 String mac = macList.get(i);
			 if(mac.equals("-"))continue;
			 for(int j=i+1; j<macList.size(); j++){
				 String mac2 = macList.get(j);
				 if(mac2.equals("-"))continue;
				 
				 if(mac.equals(mac2)){
					 Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.macfiltersetting_macfiltermode_macaddressduplicate),
							 Toast.LENGTH_SHORT).show();
					 return;
				 }
			 }
		 }
		 
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable(){
			@Override
			public void run(){
				boolean success = false;
				try {
					HttpPost post = UiUtils.createPost(MainActivity.getBaseUrl()+ "/wxml/set_mac.xml");
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			        
					// The spinner position is sent directly as the mode number, 0 to 2.
					String mode = String.valueOf(modeSpinner.getSelectedItemPosition());
					params.add(new BasicNameValuePair("mode", mode));
			        int validMacCount = 0;
			        for(int i=0;i<macList.size();i++){
			        	String mac = macList.get(i);
			        	if(!mac.equals("-")){
			        		// Keys follow the slot index, not a running count; MACs in slots 0 and
			        		// 3 are sent as mac0 and mac3.
			        		String key = "mac"+String.valueOf(i);
			        		params.add(new BasicNameValuePair(key, mac));
			        		validMacCount ++;
			        	}        	
			        }

			        // With fewer than ten MACs, ten empty pairs mac0..mac9 are appended as well.
			        // Two MACs in slots 0 and 3 give 1 + 2 + 10 = 13 pairs, with mac0 and mac3
			        // each appearing twice.
			        if (validMacCount < 10){
		        		for (int i=0; i<10; i++) {
		        			params.add(new BasicNameValuePair("mac"+i, ""));
						}
		        	}
			        post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			        HttpClient client = UiUtils.getHttpClient();
			 
			 
					HttpResponse response = client.execute(post);
					
				
			        if (response.getStatusLine().getStatusCode() == 200) {
			        	 String xml = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			        	 if(UiUtils.isAuthLost(xml)){
			 	 	        ((Activity)getContext()).runOnUiThread(new Runnable() {
			 					
			 					@Override
			 					public void run() {
			 					    Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
			 					    LoadingDialog.dismiss();
			 					}
			 				});			        		 
			 	 	        Intent intent = new Intent();
			 	 	        intent.setAction("com.sydalia.webserver.auth.lost");
			 	 	        getContext().sendBroadcast(intent);					 
						        return;		    
			        	 }
			        	 
			        	 // RouterSettings.mode is updated only when the reply contains
			        	 // <mode>1</mode>; the MAC list below is stored whatever the mode.
			        	 if(xml.indexOf("<mode>1</mode>")!=-1){
			        		RouterSettings.mode = mode;
			        	 }
			        	 // Stores the same list object, so later edits to this panel's slots show
			        	 // up in RouterSettings.macList.
			        	 RouterSettings.macList = macList;
			        	 
						success = true;
			        	 
			          }
				} catch (Exception e) {
			        ((Activity)getContext()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						    Toast.makeText(getContext(), R.string.ddnssetting_warn_lostconnect, Toast.LENGTH_SHORT).show();
						
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});					
					return;
				}
				final boolean succeeded = success;		
		        ((Activity)getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A non-200 reply leaves success false and shows the failure toast;
						// success finishes the hosting Activity.
						if(succeeded){
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							((Activity)getContext()).finish();
						}else{
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
					    LoadingDialog.dismiss();
					}
				});		        
			}
		 }).start();
	}
}
