/*
 * Builds a scrolling-free vertical form for a router's Wi-Fi settings, loads the current values
 * over HTTP, and posts edited values back. The constructor lays out every row through the add*Row
 * helpers, shows a loading dialog, and starts fetchSettings on a worker thread. That thread parses
 * the XML reply into the static fields of RouterSettings and then hands the parsed values to
 * applyValues or applyValuesWithBandwidth on the UI thread. The Apply button runs confirmSave,
 * which checks lengths, asks for confirmation, and calls saveSettings. saveSettings posts the form
 * and reads per-field status flags from the reply before caching the accepted values. Every branch
 * on whether a bandwidth row exists uses the same MetroConfig.labelWidth != 0 test, so
 * bandwidthSpinner is only touched when it was created.
 */
package com.zennora.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.http.HttpClient.HttpResult;
import com.pages.log.Logger;
import com.pages.other.SecurityMode;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResourceUtils;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;

import java.util.ArrayList;

import zallaVel.MetroConfig;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Form view whose widget fields are filled once by initViews and then read or set by the load and
 * save paths.
 */
public class SettingWifiSetting extends LinearLayout implements Refreshable {
	/**
	 * Starting text size in sp; initTextSize may replace it before any adapter is built, and the
	 * adapters and measuredWidth use the adjusted value.
	 */
	int textSize = 15;
	/**
	 * Value parsed from the router's mode tag during load and sent back unchanged as the mode
	 * parameter on save; it stays 0 if the tag is missing or does not parse.
	 */
	int mode;
	/**
	 * Static, so each new instance overwrites it with its own measured pixel width.
	 */
	public static int measuredWidth = 20;
	Spinner channelSpinner;
	TextListAdapter channelAdapter;
	Spinner securitySpinner;
	TextListAdapter securityAdapter;
	SecurityMode helper;
 	Spinner wpaSpinner;
	TextListAdapter wpaAdapter;
	EditText ssidInput;
	EditText keyInput;
	RadioGroup broadcastGroup;
	RadioButton broadcastEnabledButton;
	RadioButton broadcastDisabledButton;
	RadioGroup moduleGroup;
	RadioButton moduleEnabledButton;
	RadioButton moduleDisabledButton;
	Spinner maxUserSpinner;
	TextListAdapter maxUserAdapter;
	Spinner saveSpinner;
	TextListAdapter bandwidthAdapter;
	Spinner bandwidthSpinner;
	LinearLayout contentLayout;
	LinearLayout keyLayout;
	LinearLayout showKeyLayout;
	/**
	 * The three row containers below are the parent layouts of the key, show-key and WPA widgets,
	 * hidden or shown as a group by the security-mode listener.
	 */
	LinearLayout wpaLayout;

	public SettingWifiSetting(Context context) {
		super(context);
		helper = SecurityMode.getInstance(context);
		// Must run before the width is measured and before initViews, because both use textSize.
		initTextSize();
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(),textSize));
		// Width of the sample text in bold at textSize, plus 8dp of padding, rounded to the
		// nearest pixel by adding 0.5 before the int cast.
		measuredWidth =  (int)(paint.measureText("FFFF FFFFFFFFFF")+UiUtils.dpToPx(getContext(), 8)+0.5f);
		int margin = UiUtils.dpToPx(getContext(),10);
		setOrientation(VERTICAL);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.setMargins(margin, margin, margin, margin);
		contentLayout.setLayoutParams(params);
		this.addView(contentLayout);
		initViews();
		// Dismisses any loading dialog still open before showing a new one, so a single dialog
		// covers the load that fetchSettings starts next.
		LoadingDialog.dismiss();
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		// The fetch runs after initViews, so the widgets the UI-thread callbacks fill already
		// exist.
		fetchSettings();
	}

	/**
	 * Passes the current size, a 25dp measure, and a long sample label to CommonDialog.fitTextSize
	 * and keeps the size it returns.
	 */
	private void initTextSize() {
		textSize = CommonDialog.fitTextSize(this.getContext(), textSize, UiUtils.dpToPx(getContext(), 25), "-SSID Broadcast:     Nonaktifka-----Aktifkan---");

	}

	/**
	 * Appends a row with a label and a two-button radio group to contentLayout and returns the
	 * group. items[0] becomes child 0 and items[1] becomes child 1; initViews depends on that
	 * order to find the disabled and enabled buttons. Fewer than two items throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private RadioGroup addRadioRow(String label,String... items ) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Converts 5dp to pixels with truncation after adding 0.5, so density 1.5 gives (int)8.0 =
		// 8 and density 2.0 gives (int)10.5 = 10.
		int margin = (int) (5 * dm.density + 0.5f);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView textView = new TextView(context);
		textView.setTextSize(15);
		textView.setTextColor(Color.BLACK);
		textView.setText(label);
		textView.setFocusableInTouchMode(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = margin;
		// Label weight 2 against the group's weight 3 gives every row a 2:3 split between label
		// and control columns.
		params.weight = 2;
		textView.setLayoutParams(params);
		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 3;
		radioGroup.setPadding(margin, margin, margin, margin);
		radioGroup.setLayoutParams(params);
		RadioButton disabled = new RadioButton(context);
		disabled.setTextSize(11);
		disabled.setTextColor(Color.BLACK);
		disabled.setText(items[0]);
		disabled.setSingleLine();
		// Zero width with weight 1 on both buttons splits the group's width evenly between them.
		RadioGroup.LayoutParams rparams = new RadioGroup.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		rparams.gravity = Gravity.CENTER_VERTICAL;
		rparams.weight = 1;
		disabled.setLayoutParams(rparams);
		RadioButton enabled = new RadioButton(context);
		enabled.setTextColor(Color.BLACK);
		enabled.setText(items[1]);
		enabled.setSingleLine();
		rparams = new RadioGroup.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		rparams.gravity = Gravity.CENTER_VERTICAL;
		rparams.weight = 1;
		enabled.setLayoutParams(rparams);
		radioGroup.addView(disabled);
		radioGroup.addView(enabled);
		enabled.setTextSize(11);
		layout.addView(textView);
		layout.addView(radioGroup);
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lparams.topMargin = (int)(15*dm.density+0.5f);
		lparams.bottomMargin = (int)(5*dm.density+0.5f);
		// Rows are appended in call order, so the order of calls in initViews is the on-screen
		// order.
		contentLayout.addView(layout,lparams);
		return radioGroup;
	}

	/**
	 * Appends a label plus EditText row using the same 2:3 split, caps input at maxLength through
	 * UiUtils.setMaxLength, and hides the characters when isPassword is true.
	 */
	private EditText addEditRow(String label,int maxLength,boolean isPassword) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView textView = new TextView(context);
		textView.setTextSize(15);
		textView.setTextColor(Color.BLACK);
		textView.setText(label);
		textView.setFocusableInTouchMode(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,2);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = (int) (5 * dm.density + 0.5f);
		textView.setLayoutParams(params);
		EditText editText = new EditText(context);
		editText.setTextSize(15);
		editText.setTextColor(Color.BLACK);
		UiUtils.setMaxLength(editText, maxLength);
		UiUtils.applyInputStyle(editText);
		if (isPassword) {
			// Starts masked; the show-key checkbox built in initViews can later toggle this.
			UiUtils.setPasswordVisible(editText, false);
		}
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,3);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = (int) (5 * dm.density + 0.5f);
		params.rightMargin = (int) (5 * dm.density + 0.5f);
		editText.setLayoutParams(params);
		layout.addView(textView);
		layout.addView(editText);
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lparams.topMargin = (int)(10*dm.density+0.5f);
		contentLayout.addView(layout,lparams);
		return editText;
	}

	/**
	 * Appends a label plus empty Spinner row; the caller sets the adapter.
	 */
	private Spinner addSpinnerRow(String label) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int margin = (int) (5 * dm.density + 0.5f);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView textView = new TextView(context);
		textView.setTextSize(15);
		textView.setTextColor(Color.BLACK);
		textView.setText(label);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,2);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = margin;
		textView.setLayoutParams(params);
		Spinner spinner = new Spinner(context);
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,3);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = margin;
		params.rightMargin = margin;
		spinner.setLayoutParams(params);
		layout.addView(textView);
		layout.addView(spinner);
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lparams.topMargin = (int)(10*dm.density+0.5f);
		contentLayout.addView(layout,lparams);

		return spinner;
	}

	/**
	 * Appends a right-aligned button directly to contentLayout, with no wrapping row layout.
	 */
	private Button addButton(String text) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int margin = (int) (5 * dm.density + 0.5f);
		Button button = new Button(context);
		button.setTextSize(15);
		button.setTextColor(Color.BLACK);
		button.setText(text);
		button.setBackgroundResource(R.drawable.bg_btn_custom);
		button.setPadding(margin*2, 0, margin*2, 0);
		LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.RIGHT;
		lparams.topMargin = (int)(10*dm.density+0.5f);
		lparams.rightMargin = margin;
		button.setLayoutParams(lparams);
		contentLayout.addView(button);
		return button;
	}

	/**
	 * Appends a checkbox row whose first child is a transparent spacer 1px tall with weight 2. The
	 * checkbox takes weight 3, so it lines up under the input column of the rows above.
	 */
	private CheckBox addCheckBoxRow(String label) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		View spacer = new View(context);
		spacer.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 1,2);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = (int)(5*dm.density+0.5f);
		spacer.setLayoutParams(params);
		CheckBox checkBox = new CheckBox(context);
		checkBox.setTextSize(15);
		checkBox.setTextColor(Color.BLACK);
		checkBox.setText(label);
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,3);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = (int)(5*dm.density+0.5f);
		checkBox.setLayoutParams(params);
		layout.addView(spacer);
		layout.addView(checkBox);
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentLayout.addView(layout,lparams);
		return checkBox;
	}

	/**
	 * Creates every row in display order and builds the fixed spinner lists. Channel and security
	 * adapters are created later, once values are loaded.
	 */
	private void initViews() {
		ssidInput = addEditRow(ResourceUtils.getString(getContext(),R.string.wifisetting_ssid), 32, false);
		channelSpinner = addSpinnerRow(ResourceUtils.getString(getContext(),R.string.wifisetting_channel));
		securitySpinner = addSpinnerRow(ResourceUtils.getString(getContext(),R.string.wifisetting_securitymode));
		wpaSpinner = addSpinnerRow(ResourceUtils.getString(getContext(),R.string.wifisetting_wpaoption));
		ArrayList<String> wpaData = new ArrayList<String>();
		wpaData.add("TKIP");
		wpaData.add("AES");
		wpaData.add("AES+TKIP");
		// Index order matters: the load path maps the router's WPA value n to index n-1, and save
		// sends index+1. For example AES at index 1 goes out as wpa=2.
		wpaAdapter = new TextListAdapter(wpaData, textSize, getContext());
		wpaSpinner.setAdapter(wpaAdapter);
		String wifiKeyTitle = ResourceUtils.getString(getContext(),R.string.wifisetting_wifikey);
		keyInput = addEditRow(wifiKeyTitle, 32, true);
		CheckBox showKey = addCheckBoxRow(ResourceUtils.getString(getContext(),R.string.wifisetting_wifikey_showwifikey));
		showKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UiUtils.setPasswordVisible(keyInput, isChecked);
			}
		});
		// Module row: child 0 is the disabled option and child 1 the enabled option, matching the
		// order addRadioRow creates.
		moduleGroup = addRadioRow(ResourceUtils.getString(getContext(),R.string.wifisetting_wifimodule),ResourceUtils.getString(getContext(),R.string.wifisetting_wifimodule_disable),ResourceUtils.getString(getContext(),R.string.wifisetting_wifimodule_enable));
		moduleDisabledButton = (RadioButton)moduleGroup.getChildAt(0);
		moduleEnabledButton = (RadioButton)moduleGroup.getChildAt(1);
		broadcastGroup = addRadioRow(ResourceUtils.getString(getContext(),R.string.wifisetting_ssidbroadcast),ResourceUtils.getString(getContext(),R.string.wifisetting_ssidbroadcast_disable),ResourceUtils.getString(getContext(),R.string.wifisetting_ssidbroadcast_enable));
		broadcastDisabledButton = (RadioButton)broadcastGroup.getChildAt(0);
		broadcastEnabledButton = (RadioButton)broadcastGroup.getChildAt(1);
		// The bandwidth row exists only under this condition. Otherwise bandwidthSpinner and
		// bandwidthAdapter stay null, and the later code checks the same condition before using
		// them.
		if(MetroConfig.labelWidth != 0){
			bandwidthSpinner = addSpinnerRow(ResourceUtils.getString(getContext(),R.string.wifisetting_bandwidth));
			ArrayList<String> bandwidthData = new ArrayList<String>();
			bandwidthData.add("20M");
			bandwidthData.add("40M");
			// Index 0 means 20M, 1 means 40M and 2 means Auto; save sends 0, 1 or 10 and load maps
			// use40M "0", "1" or anything else onto these indexes.
			bandwidthData.add("Auto");
			bandwidthAdapter = new TextListAdapter(bandwidthData, textSize, getContext());
			bandwidthSpinner.setAdapter(bandwidthAdapter);
		}
		maxUserSpinner = addSpinnerRow(ResourceUtils.getString(getContext(),R.string.wifisetting_maxuser));
		ArrayList<String> maxData = new ArrayList<String>();
		// Entries "1" to "12", so the index is always the user count minus one.
		for (int i = 1; i <= 12; i++) {
			maxData.add(String.valueOf(i));
		}
		maxUserAdapter = new TextListAdapter(maxData, textSize, getContext());
		maxUserSpinner.setAdapter(maxUserAdapter);
		Button btnApply = this.addButton(ResourceUtils.getString(getContext(),R.string.apply));
		btnApply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmSave();
			}
		});
		// These casts rely on the helpers returning widgets whose parent is the LinearLayout row
		// each helper created.
		keyLayout = (LinearLayout) keyInput.getParent();
		showKeyLayout = (LinearLayout) showKey.getParent();
		wpaLayout =  (LinearLayout) wpaSpinner.getParent();
	}

	/**
	 * Loads current settings on a background thread and moves widget updates to the UI thread with
	 * runOnUiThread.
	 */
	private void fetchSettings() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				org.apache.http.client.HttpClient client = null;
				try {
					// GET of the settings XML relative to MainActivity.getBaseUrl, sent with the
					// client from UiUtils.getHttpClient.
					HttpGet httpRequest = UiUtils.createGet(MainActivity.getBaseUrl() + "mark_set_wifi.w.xml");
					client = UiUtils.getHttpClient();
					HttpResponse response = client.execute(httpRequest);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						final String body = EntityUtils.toString(response.getEntity());
						// The log copy masks anything between key tags, non-greedy and across
						// lines, so the Wi-Fi key is not written to the log.
						Logger.info("请求结果 ："+body.replaceAll("(?s)<key>.*?</key>", "<key>***</key>"));
						// A usable reply must contain the ssid, ch, brd and key tags. Anything
						// else is treated as either lost authentication or a failed load, and the
						// method returns early.
						if(body.indexOf("<ssid>") != -1 && body.indexOf("<ch>") != -1 && body.indexOf("<brd>") != -1 && body.indexOf("<key>") != -1){
							// Parsed values go into static RouterSettings fields, where both apply
							// methods and the save path read them.
							RouterSettings.ssid = XmlTextUtils.extractBetween(body, "<ssid>", "</ssid>");
							// enc_type holds "<security mode>?<wpa option>"
							String strEnc = XmlTextUtils.extractBetween(body, "<enc_type>", "</enc_type>");
							// The router packs both values into one field with a separator, e.g.
							// "3?2" gives encType "3" and wpaMode "2". Each part must be a
							// single character. A field shorter than three characters throws here,
							// and the outer catch reports the load as failed.
							RouterSettings.encType = strEnc.substring(0,1);
							// Characters at index 0 and 2 are taken; index 1 is skipped as the
							// separator.
							RouterSettings.wpaMode=strEnc.substring(2,3);
							RouterSettings.wifiKey = XmlTextUtils.extractBetween(body, "<key>", "</key>");
							RouterSettings.broadcast = XmlTextUtils.extractBetween(body, "<brd>", "</brd>");
							RouterSettings.channel = XmlTextUtils.extractBetween(body, "<ch>", "</ch>");
							final String ind = XmlTextUtils.extractBetween(body, "<ind>", "</ind>");
							final String modeInfo = XmlTextUtils.extractBetween(body, "<mode>", "</mode>");
							final String maxInfo = XmlTextUtils.extractBetween(body, "<max>", "</max>");
							// Stores the parsed security mode through SecurityMode before the UI
							// update is posted.
							helper.saveSecMode(RouterSettings.encType);
							((Activity)getContext()).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// With a bandwidth row, the use40M tag is read and passed on;
									// without one, applyValues gets "0", which it does not use.
									if(MetroConfig.labelWidth != 0){
										final String use40M = XmlTextUtils.extractBetween(body, "<use40M>", "</use40M>");
										Logger.info("贷款刷新结果 ："+use40M);
										applyValuesWithBandwidth(ind, modeInfo, maxInfo,use40M);
									}else {										
										applyValues(ind,modeInfo,maxInfo,"0");
									}
								}
							});
						}else {
							// A body that UiUtils.isAuthLost recognises sends the
							// lost-authentication broadcast instead of the generic failed-load
							// broadcast.
							if(UiUtils.isAuthLost(body)){
								Intent action = new Intent();
								action.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(action);
								return;
							}
							Intent action = new Intent();
							action.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(action);
							return; 
						}
						// Sleeps half a second after posting the apply runnable, then dismisses
						// the loading dialog on the UI thread, so the dialog stays up while the
						// widgets are filled.
						Thread.sleep(500); 
						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
							}
						});
					} else {
						// A non-200 status is turned into an exception so it takes the same catch
						// path as network and parse errors.
						throw new java.io.IOException("HTTP " + response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					// Every failure ends by dismissing the dialog, showing a toast, and sending
					// the failed-load broadcast on the UI thread.
					e.printStackTrace();
					((Activity)getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.dismiss();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent action = new Intent();
							action.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(action);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fills the form from the loaded values when there is no bandwidth row; use40M is accepted but
	 * not read. Channel and security spinners get their adapters only on the first call, because
	 * both blocks are guarded by a null adapter check.
	 */
	private void applyValues(String ind,String modeInfo,String maxInfo,String use40M) {
		// Only the exact string "1" checks the enabled module button; any other value, including
		// an empty one, checks disabled. A null ind throws NullPointerException here, before any
		// other widget is filled.
		if (ind.equals("1")) {
			moduleEnabledButton.setChecked(true);
		}else {
			moduleDisabledButton.setChecked(true);
		}
		try {
			// If modeInfo does not parse, mode keeps its previous value, 0 at first, and the rest
			// of the form still loads.
			mode=Integer.valueOf(modeInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Clamps the count into 1..12 before turning it into an index. For example "20"
			// selects index 11 ("12") and "0" selects index 0 ("1"); a non-numeric value leaves
			// the selection unchanged.
			Integer max = Integer.valueOf(maxInfo);
			if(max < 1){
				max = 1;
			}else if(max > 12){
				max = 12;
			}
			int selIndex = max - 1;
			maxUserSpinner.setSelection(selIndex, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (RouterSettings.ssid != null) {
			ssidInput.setText(RouterSettings.ssid);
		}
		if (channelAdapter == null) {
			// Index equals channel number, with Auto at index 0, so the parsed number selects its
			// entry directly.
			if (RouterSettings.channel != null) {
				ArrayList<String> channelData = new ArrayList<String>();
				channelData.add("Auto");
				channelData.add("1");
				channelData.add("2");
				channelData.add("3");
				channelData.add("4");
				channelData.add("5");
				channelData.add("6");
				channelData.add("7");
				channelData.add("8");
				channelData.add("9");
				channelData.add("10");
				channelData.add("11");
				channelAdapter = new TextListAdapter(channelData, textSize, getContext());
				channelSpinner.setAdapter(channelAdapter);
				channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				try {
					int intChannel = Integer.valueOf(RouterSettings.channel);
					// Channels above 11 fall back to Auto at index 0. For example "13" becomes 0
					// and "6" selects index 6.
					if (intChannel > 11) {
						intChannel = 0;
					}
					channelSpinner.setSelection(intChannel, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (securityAdapter == null) {
			if (RouterSettings.encType != null) {
				// Index order matches the numeric security mode used by the router: 0 is Disabled
				// and 1 is WEP, and save sends the selected index unchanged as enc_type.
				ArrayList<String> securityData = new ArrayList<String>();
				securityData.add("Disabled");
				securityData.add("WEP");
				securityData.add("WPA-PSK");
				securityData.add("WPA2-PSK");
				securityData.add("WPA-PSK/WPA2-PSK");
				securityAdapter = new TextListAdapter(securityData, textSize,getContext());
				securitySpinner.setAdapter(securityAdapter);
				// Position 0 hides the key, show-key and WPA rows; position 1, WEP, shows only the
				// key rows; any higher position shows all three. The listener is attached before
				// setSelection below, so the loaded mode also sets the rows' visibility.
				securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(position == 0){
							keyLayout.setVisibility(View.GONE);
							showKeyLayout.setVisibility(View.GONE);
							wpaLayout.setVisibility(View.GONE);
						}else if(position == 1){ 
							keyLayout.setVisibility(View.VISIBLE);
							showKeyLayout.setVisibility(View.VISIBLE);
							wpaLayout.setVisibility(View.GONE);
						} else {
							keyLayout.setVisibility(View.VISIBLE);
							showKeyLayout.setVisibility(View.VISIBLE);
							wpaLayout.setVisibility(View.VISIBLE);
						} 
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				try {
					String strEnc=RouterSettings.encType;
					String strwpa=RouterSettings.wpaMode;
					int IntEnc = Integer.valueOf(strEnc);
					if(IntEnc==0){
						securitySpinner.setSelection(0,true);
						keyLayout.setVisibility(View.GONE);
						showKeyLayout.setVisibility(View.GONE);
					}else{
						keyLayout.setVisibility(View.VISIBLE);
						showKeyLayout.setVisibility(View.VISIBLE);
						// Modes above 4 fall back to Disabled at index 0, for example encType "7".
						if (IntEnc > 4) {
							 IntEnc = 0;
						 }
						securitySpinner.setSelection(IntEnc,true);
					}
					// Converts the router's 1-based WPA option to a spinner index. For example "1"
					// gives 0 (TKIP) and "3" gives 2 (AES+TKIP); values above 3 and values below
					// 1, such as "0" giving -1, both end at index 2.
					int Intwpa =Integer.valueOf(strwpa);
					if(Intwpa>3){
						 Intwpa = 2;
					 }else{
						 Intwpa=Intwpa-1;
					 }
					if(Intwpa<0){
						 Intwpa=2;
					 }
					wpaSpinner.setSelection(Intwpa,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Fills the key even when security is disabled; the key row is then just hidden.
		if (RouterSettings.wifiKey != null) {
			keyInput.setText(RouterSettings.wifiKey);
		}
		if (RouterSettings.broadcast != null) {
			// Only "1" checks broadcast enabled; any other non-null value checks disabled.
			if (RouterSettings.broadcast.equals("1")) {
				broadcastEnabledButton.setChecked(true);
			} else {
				broadcastDisabledButton.setChecked(true);
			}
		}
	}

	/**
	 * Shows the loading dialog, then builds and posts the form parameters on a worker thread. It
	 * reads the widget values directly when the thread runs, so what is sent is the form as it
	 * stands at that moment.
	 */
	public void saveSettings() {
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String operUrl;
				// Adds a slash only when the base URL lacks a trailing one, so the path never gets
				// a doubled or missing separator.
				if(MainActivity.getBaseUrl().endsWith("/")){
					operUrl=MainActivity.getBaseUrl() + "wxml/setting_wifi.xml";
				}else{
					operUrl=MainActivity.getBaseUrl() + "/wxml/setting_wifi.xml";
				}
				StringBuffer params = new StringBuffer();
				HttpClient.appendParam(params,"ssid",UiUtils.encodeValue(ssidInput.getText().toString()));
				// The channel is sent as the spinner index, which equals the channel number, with
				// 0 for Auto.
				String channel = String.valueOf(channelSpinner.getSelectedItemPosition());
				HttpClient.appendParam(params,"ch", channel);
				if(MetroConfig.labelWidth != 0 ){
					String bandwidth = String.valueOf(bandwidthSpinner.getSelectedItemPosition());
					Logger.info("带宽设置的位置 ："+bandwidth);
					// Maps the Auto index 2 to the value 10; indexes 0 and 1 are sent as they are.
					if(bandwidth.equals("2")){
						bandwidth = "10";
					}
					HttpClient.appendParam(params,"band",bandwidth);
				}
				String securityMode = String.valueOf(securitySpinner.getSelectedItemPosition());
				// Adds 1 to turn the spinner index back into the router's 1-based WPA option,
				// mirroring the load mapping.
				String wpaOption = String.valueOf(wpaSpinner.getSelectedItemPosition()+1);
				String key = UiUtils.encodeValue(keyInput.getText().toString());
				// Broadcast defaults to "1" and becomes "0" only when the disabled button is
				// checked. The module does the opposite: it defaults to "0" and becomes "1" only
				// when enabled is checked.
				String broadcast = "1";
				if (broadcastDisabledButton.isChecked()) {
					broadcast = "0";
				}
				String module = "0";
				if (moduleEnabledButton.isChecked()) {
					module = "1";
				}
				HttpClient.appendParam(params,"enc_type",securityMode);
				HttpClient.appendParam(params,"wpa",wpaOption);
				HttpClient.appendParam(params,"key",key);
				HttpClient.appendParam(params,"brd",broadcast);
				HttpClient.appendParam(params,"sw",module);
				HttpClient.appendParam(params,"mode",""+mode);
				int maxCount = maxUserSpinner.getSelectedItemPosition();
				// Position -1 means nothing is selected, so 12 is sent; otherwise the index plus
				// one is the user count.
				if (maxCount == -1) {
					maxCount = 12;
				}else {
					maxCount = (maxCount) + 1;
				}
				HttpClient.appendParam(params,"max",String.valueOf(maxCount));
				
				// saveSpinner is not assigned anywhere in the code shown, so this block is skipped
				// unless something else sets it.
				if(saveSpinner != null){
					int saveIndex = saveSpinner.getSelectedItemPosition();
					if(saveIndex == 0){
						HttpClient.appendParam(params,"save","0");
					}else if(saveIndex == 1){
						HttpClient.appendParam(params,"save","10");
					}else if (saveIndex == 2) {
						HttpClient.appendParam(params,"save","20");
					}else if (saveIndex == 3) {
						HttpClient.appendParam(params,"save","30");
					}else if (saveIndex == 4) {
						HttpClient.appendParam(params,"save","40");
					}
				}
				// The first post always asks for no restart; only a fully accepted reply triggers
				// the second post with restart=1.
				HttpClient.appendParam(params,"restart","0");
				Logger.info("设置返回的结果 ："+params.toString().replaceAll("key=[^&]*", "key=***"));
				// The reply reuses the request's tag names, with a status value in each, for
				// example <ch>1</ch> when the channel was accepted.
				HttpResult result = HttpClient.post(operUrl,params.toString());
				if (result.code == 0) {				
					final String body = result.body;
					Logger.info("设置返回的结果 ："+body);
					int ret = -1;
					// A missing ssid tag means the reply is not a status reply. The method then
					// reports lost authentication or delegates to HttpClient.handleError, and
					// returns without the success or failure toast.
					String resultCode = XmlTextUtils.extractBetween(body, "<ssid>", "</ssid>");
					if (resultCode == null) {
						if(UiUtils.isAuthLost(body)){
							((Activity)getContext()).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
									LoadingDialog.dismiss();
								}
							});
							Intent intentLogin = new Intent();
							intentLogin.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intentLogin);
						}else {
							HttpClient.handleError(getContext());
						}	
						return;
					}
					try {
						int intRet = Integer.valueOf(resultCode);
						// A positive ssid status updates the cached SSID, independently of the
						// chain of checks below.
						if (intRet > 0) {
							RouterSettings.ssid = ssidInput.getText().toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each accepted field updates its RouterSettings cache and gates the next
					// check. The first missing status leaves ret at 0, while fields checked
					// earlier stay updated. For example, if channel and security are accepted but
					// the key is not, channel, encType and wpaMode are cached and the user sees
					// the failure toast.
					if(body.indexOf("<ch>1</ch>") != -1){
						RouterSettings.channel = channel;
						if(body.indexOf("<enc_type>1</enc_type>") != -1){
							RouterSettings.encType = securityMode;
							RouterSettings.wpaMode=wpaOption;
							if(body.indexOf("<key>1</key>") != -1){
								RouterSettings.wifiKey = keyInput.getText().toString();
								if(body.indexOf("<brd>1</brd>") != -1){
									RouterSettings.broadcast = broadcast;
									if(body.indexOf("<sw>1</sw>") != -1 && body.indexOf("<mode>1</mode>") != -1 && body.indexOf("<max>1</max>") != -1 ){
										// every setting was accepted: send again with restart=1 to apply them
										HttpClient.post(operUrl, params.toString().replace("restart=0", "restart=1"));
										// ret 1 means success; the second post's result is not
										// examined.
										ret=1;
									}else {
										ret=0;
									}
								}else {
									ret=0;
								}
							}else {
								ret=0;
							}
						}else {
							ret=0;
						}
					}else {
						ret=0;
					}
					final int st = ret;
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On success the hosting activity finishes with RESULT_OK and a
							// boolean extra set to true, so this view must live in an Activity
							// opened for a result.
							if (st == 1) {
								Toast.makeText(getContext(),R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putBoolean("END?", true);
								intent.putExtras(bundle);
								((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
								((Activity)getContext()).finish();
							} else if (st == 0) {
								Toast.makeText(getContext(),R.string.operation_failed, Toast.LENGTH_SHORT).show();
							} else if (st == -1){
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}
							LoadingDialog.dismiss();
						}
					});
				} else {
					HttpClient.handleError(getContext());
				}
			}
		}).start();
	}

	/**
	 * Checks input before asking for confirmation, showing one toast and returning at the first
	 * failed check; only the dialog's positive button goes on to saveSettings.
	 */
	public void confirmSave() {
		// Lengths are measured with UiUtils.getByteLength, not with the character count; the SSID
		// needs at least 4.
		if (UiUtils.getByteLength(ssidInput.getText().toString()) < 4) {
			Toast.makeText(getContext(),ResourceUtils.getString(getContext(),R.string.ssid_tooshort), Toast.LENGTH_SHORT).show();
			return;
		}
		// WEP, position 1, accepts only keys of exactly 5 or 13 bytes, for example "abcde" or a
		// 13-byte string.
		if(securitySpinner.getSelectedItemPosition()==1){
			int keyLen=UiUtils.getByteLength(keyInput.getText().toString());
			if(keyLen != 5 && keyLen != 13){
				Toast.makeText(getContext(),ResourceUtils.getString(getContext(),R.string.wep_wordslengthlimite), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Every mode after WEP needs a key of at least 8 bytes. Disabled, position 0, skips both
		// key checks.
		if(securitySpinner.getSelectedItemPosition()>1){
			if(UiUtils.getByteLength(keyInput.getText().toString()) < 8){
				Toast.makeText(getContext(),ResourceUtils.getString(getContext(),R.string.psk_wordslengthmin), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(getContext())
		.setMessage(ResourceUtils.getString(getContext(), R.string.wifisetting_reset))
		.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveSettings();
			}
		}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//close dialog
			}
		}).create();
		dialog.show();
	}

	/**
	 * Same filling as applyValues, plus selecting the bandwidth spinner first; called only when
	 * the bandwidth row exists.
	 */
	private void applyValuesWithBandwidth(String ind,String modeInfo,String maxInfo,String use40M) {
		// "0" selects 20M and "1" selects 40M; any other value selects Auto. A null use40M throws
		// NullPointerException here, before any other widget is filled.
		if (use40M.equals("0")) {
			bandwidthSpinner.setSelection(0);
		} else if(use40M.equals("1")) {
			bandwidthSpinner.setSelection(1);
		}else {
			bandwidthSpinner.setSelection(2);
		}
		if (ind.equals("1")) {
			moduleEnabledButton.setChecked(true);
		}else {
			moduleDisabledButton.setChecked(true);
		}
		try {
			mode=Integer.valueOf(modeInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Same 1..12 clamp and minus-one index as in applyValues.
			Integer max = Integer.valueOf(maxInfo);
			if(max < 1){
				max = 1;
			}else if(max > 12){
				max = 12;
			}
			int selIndex = max - 1;
			maxUserSpinner.setSelection(selIndex, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (RouterSettings.ssid != null) {
			ssidInput.setText(RouterSettings.ssid);
		}
		if (channelAdapter == null) {
			if (RouterSettings.channel != null) {
				ArrayList<String> channelData = new ArrayList<String>();
				channelData.add("Auto");
				channelData.add("1");
				channelData.add("2");
				channelData.add("3");
				channelData.add("4");
				channelData.add("5");
				channelData.add("6");
				channelData.add("7");
				channelData.add("8");
				channelData.add("9");
				channelData.add("10");
				channelData.add("11");
				channelAdapter = new TextListAdapter(channelData, textSize, getContext());
				channelSpinner.setAdapter(channelAdapter);
				channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				try {
					int intChannel = Integer.valueOf(RouterSettings.channel);
					// Same fallback as applyValues: channels above 11 select Auto.
					if (intChannel > 11) {
						intChannel = 0;
					}
					channelSpinner.setSelection(intChannel, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (securityAdapter == null) {
			if (RouterSettings.encType != null) {
				ArrayList<String> securityData = new ArrayList<String>();
				securityData.add("Disabled");
				securityData.add("WEP");
				securityData.add("WPA-PSK");
				securityData.add("WPA2-PSK");
				securityData.add("WPA-PSK/WPA2-PSK");
				securityAdapter = new TextListAdapter(securityData, textSize,getContext());
				securitySpinner.setAdapter(securityAdapter);
				securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(position == 0){
							keyLayout.setVisibility(View.GONE);
							showKeyLayout.setVisibility(View.GONE);
							wpaLayout.setVisibility(View.GONE);
						}else if(position == 1){ 
							keyLayout.setVisibility(View.VISIBLE);
							showKeyLayout.setVisibility(View.VISIBLE);
							wpaLayout.setVisibility(View.GONE);
						} else {
							keyLayout.setVisibility(View.VISIBLE);
							showKeyLayout.setVisibility(View.VISIBLE);
							wpaLayout.setVisibility(View.VISIBLE);
						} 
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				try {
					String strEnc=RouterSettings.encType;
					String strwpa=RouterSettings.wpaMode;
					int IntEnc = Integer.valueOf(strEnc);
					if(IntEnc==0){
						securitySpinner.setSelection(0,true);
						keyLayout.setVisibility(View.GONE);
						showKeyLayout.setVisibility(View.GONE);
					}else{
						keyLayout.setVisibility(View.VISIBLE);
						showKeyLayout.setVisibility(View.VISIBLE);
						if (IntEnc > 4) {
							 IntEnc = 0;
						 }
						securitySpinner.setSelection(IntEnc,true);
					}
					// Same 1-based to index mapping as applyValues, with out-of-range values
					// landing on index 2.
					int Intwpa =Integer.valueOf(strwpa);
					if(Intwpa>3){
						 Intwpa = 2;
					 }else{
						 Intwpa=Intwpa-1;
					 }
					if(Intwpa<0){
						 Intwpa=2;
					 }
					wpaSpinner.setSelection(Intwpa,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (RouterSettings.wifiKey != null) {
			keyInput.setText(RouterSettings.wifiKey);
		}
		// Only "1" checks broadcast enabled; any other non-null value checks disabled.
		if (RouterSettings.broadcast != null) {
			if (RouterSettings.broadcast.equals("1")) {
				broadcastEnabledButton.setChecked(true);
			} else {
				broadcastDisabledButton.setChecked(true);
			}
		}

	}

	/**
	 * Refreshable hook with nothing to do; the form loads once, from the constructor.
	 */
	@Override
	public void update() {

	}

}
