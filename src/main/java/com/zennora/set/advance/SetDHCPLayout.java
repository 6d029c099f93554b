/*
 * Builds a DHCP settings form and sends it to the router. The form has rows for the server IP, an
 * enable/disable choice, a start IP, an end IP and a lease time, plus an apply button. The
 * constructor builds the rows, shows a loading dialog and starts loadSettings, which fetches the
 * current values on a worker thread and hands them to populateFields on the UI thread. Text
 * watchers keep the start and end IPs on the same first three octets as the server IP, and the
 * ignore flags stop the programmatic setText and setChecked calls from setting off those listeners
 * again. The apply button runs applySettings, which checks the inputs and then calls sendSettings
 * to post them on another worker thread.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.common.CommonDialog;
import com.http.HttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SetDHCPLayout extends LinearLayout implements Refreshable {

	/**
	 * Static, so every instance shares it, and each constructor call overwrites it with a width
	 * measured from that instance's fitted text size.
	 */
	public static int labelWidth = 20;
	EditText ipAddressInput;
	
	RadioGroup dhcpRadioGroup;
	RadioButton disableRadio;
	RadioButton enableRadio;

	EditText startIpInput;
	EditText endIpInput;
	EditText leaseTimeInput;
	
	LinearLayout startIpRow;
	LinearLayout endIpRow;
	LinearLayout leaseTimeRow;

	/**
	 * Starting size in sp; the constructor replaces it with the value returned by
	 * CommonDialog.fitTextSize.
	 */
	int textSize = 15;
	
	/**
	 * Each flag is set to true just before a programmatic change to its control. The listener
	 * fired by that change sees the flag, clears it and returns without acting. The flag is
	 * cleared only by that listener call, so it must be set right before a call that really fires
	 * the listener.
	 */
	boolean ignoreRadioChange = false;
	boolean ignoreIpChange = false;
	boolean ignoreStartIpChange = false;
	boolean ignoreEndIpChange = false;
	
	LinearLayout container;

	/**
	 * Builds the whole form before loading, because loadSettings ends in populateFields, which
	 * writes into the views that buildForm creates.
	 */
	public SetDHCPLayout(Context context) {
		super(context);

		textSize = CommonDialog.fitTextSize(getContext(), textSize, UiUtils.dpToPx(getContext(), 25), "-Lease Time(s)-:--Nonaktifkan---Aktifkan-");
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// Width is the bold width of "Lease Time(s) " at textSize sp, plus 10dp. Adding 0.5 before
		// the int cast rounds to the nearest pixel.
		labelWidth = (int)(paint.measureText("Lease Time(s) ") + UiUtils.dpToPx(getContext(), 10) + 0.5f);
		
		int padding = UiUtils.dpToPx(getContext(),10);
		
		this.setOrientation(LinearLayout.VERTICAL);

		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(padding, padding, padding, padding);
		container.setLayoutParams(lp);
		this.addView(container);

		buildForm();

		// Dismisses any dialog that is still open, so only one loading dialog shows. loadSettings
		// dismisses this one when it finishes or fails.
		LoadingDialog.dismiss();
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		loadSettings();
	}
	
	/**
	 * Adds a horizontal row to container and returns its EditText. The label has weight 2 and the
	 * field weight 3, so they split the row 40%/60%. The returned field's parent is the row, and
	 * buildForm relies on that to hide whole rows. Margins are dp converted with rounding: at
	 * density 1.5, 5dp gives (int)(7.5+0.5) = 8px.
	 */
	private EditText createInputRow(String label, int maxLength, boolean hideKeyboard) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView tv = new TextView(context);
		tv.setTextSize(15f);
		tv.setTextColor(Color.BLACK);
		tv.setText(label);
		tv.setFocusableInTouchMode(true);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.leftMargin = (int)(5 * dm.density + 0.5f);
		llp.weight = 2;
		tv.setLayoutParams(llp);

		final EditText editText = new EditText(context);
		editText.setTextSize(15f);
		editText.setTextColor(Color.BLACK);
		UiUtils.setMaxLength(editText, maxLength);
		UiUtils.applyInputStyle(editText);
		if(hideKeyboard) {
			UiUtils.setEditable(editText, false);
		}
		llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.leftMargin = (int)(5 * dm.density + 0.5f);
		llp.rightMargin = (int)(5 * dm.density + 0.5f);
		llp.weight = 3;
		editText.setLayoutParams(llp);
		
		rowLayout.addView(tv);
		rowLayout.addView(editText);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 
		        LinearLayout.LayoutParams.MATCH_PARENT, 
		        LinearLayout.LayoutParams.WRAP_CONTENT); 
		lp.topMargin = (int)(10 * dm.density + 0.5f);
		
		container.addView(rowLayout, lp);
		
		return editText;
	}
	
	/**
	 * Only options[0] and options[1] become buttons. Passing fewer than two options throws
	 * ArrayIndexOutOfBoundsException, and any extra options are ignored. The two buttons have
	 * equal weight and are child 0 and child 1 in that order, which buildForm depends on.
	 */
	private RadioGroup createRadioRow(String label, String... options){
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		int padding = (int)(5 * dm.density + 0.5f);
		int topMargin = (int)(15*dm.density + 0.5f);
		
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView tv = new TextView(context);
		tv.setTextSize(15f);
		tv.setTextColor(Color.BLACK);
		tv.setText(label);
		tv.setFocusableInTouchMode(true);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.leftMargin = padding;
		llp.weight = 2;
		tv.setLayoutParams(llp);

		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutParams radioGroupLayout = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		radioGroupLayout.gravity = Gravity.CENTER_VERTICAL;
		radioGroupLayout.weight = 3;

		RadioButton rb = new RadioButton(context);
		rb.setTextSize(11f);
		rb.setTextColor(Color.BLACK);
		rb.setText(options[0]);
		rb.setSingleLine();
		
		LayoutParams p1 = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		p1.gravity = Gravity.CENTER_VERTICAL;
		p1.weight = 1;
		
		RadioButton rb2 = new RadioButton(context);
		rb2.setTextSize(11f);
		rb2.setTextColor(Color.BLACK);
		rb2.setText(options[1]);
		rb2.setSingleLine();
		
		LayoutParams p2 = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		p2.gravity = Gravity.CENTER_VERTICAL;
		p2.weight = 1;
		
		radioGroup.addView(rb, p1);
		radioGroup.addView(rb2, p2);

		rowLayout.addView(tv);
		rowLayout.addView(radioGroup, radioGroupLayout);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = topMargin;
		lp.bottomMargin = padding;
		container.addView(rowLayout, lp);
		
		return radioGroup;
	}
	
	/**
	 * Right-aligned and added to container after whatever rows already exist, so it shows below
	 * them.
	 */
	private Button createButton(String text) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		int padding = (int) (5 * dm.density + 0.5f);
		
		final Button applyBtn = new Button(context);
		applyBtn.setTextSize(15f);
		applyBtn.setTextColor(Color.BLACK);
		applyBtn.setText(text);
		applyBtn.setBackgroundResource(R.drawable.bg_btn_custom);
		applyBtn.setPadding(2 * padding, 0, 2 * padding, 0);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.RIGHT;
		llp.topMargin = (int) (10 * dm.density + 0.5f);
		llp.rightMargin = padding;
		applyBtn.setLayoutParams(llp);

		container.addView(applyBtn);	
		return applyBtn;
	}
	
	/**
	 * Rows appear in container in the order they are created here, so this call order is the
	 * on-screen order.
	 */
	private void buildForm() {
		// IP地址输入
		ipAddressInput = createInputRow(ResourceUtils.getString(getContext(), R.string.dhcpsetting_ipaddress), 32, false);
		
		// DHCP服务器
		dhcpRadioGroup = createRadioRow(ResourceUtils.getString(getContext(), R.string.dhcpsetting_dhcpserver),
				ResourceUtils.getString(getContext(), R.string.dhcpsetting_dhcpserver_disable),
			    ResourceUtils.getString(getContext(), R.string.dhcpsetting_dhcpserver_enable));
		disableRadio = (RadioButton) dhcpRadioGroup.getChildAt(0);
		enableRadio = (RadioButton) dhcpRadioGroup.getChildAt(1);
		
		// Start IP输入
		startIpInput = createInputRow(ResourceUtils.getString(getContext(), R.string.dhcpsetting_startip), 32, false);

		// End IP输入
		endIpInput = createInputRow(ResourceUtils.getString(getContext(), R.string.dhcpsetting_endip), 32, false);

		// Lease Time输入
		leaseTimeInput = createInputRow(ResourceUtils.getString(getContext(), R.string.dhcpsetting_leasetime), 32, false);
		leaseTimeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

		// 获取
		startIpRow = (LinearLayout) startIpInput.getParent();
		endIpRow = (LinearLayout) endIpInput.getParent();
		leaseTimeRow = (LinearLayout) leaseTimeInput.getParent();
		
		//｜套用｜
		Button applyBtn = createButton(ResourceUtils.getString(getContext(), R.string.apply));
		applyBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				applySettings();
			}
		});
		
		// Forces the server IP to start with "192.168." and copies its network part into the start
		// and end fields.
		ipAddressInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				if(ignoreIpChange) {
					ignoreIpChange = false;
					return;
				}
				final String MIN_IP_PREFIX = "192.168.";
				String changeIp = arg0.toString();
				if(!changeIp.startsWith(MIN_IP_PREFIX)) {
					if(changeIp.length() <= MIN_IP_PREFIX.length()) {
						changeIp = MIN_IP_PREFIX;
					}
					else {
						changeIp = MIN_IP_PREFIX + changeIp.substring(MIN_IP_PREFIX.length());
					}
					// setText fires this watcher again before returning. The flag makes that
					// nested call return at once, and this outer call goes on with the corrected
					// changeIp.
					ignoreIpChange = true;
					ipAddressInput.setText(changeIp);
					ipAddressInput.setSelection(changeIp.length());
				}
				
				// 修改start ip和end ip
				int dotCount = changeIp.length() - changeIp.replace(".", "").length();
				if(dotCount == 2) {
					Log.v("ADDC", "编辑");
					// 设置startip
					ignoreStartIpChange = true;
					startIpInput.setText(changeIp);
					ignoreEndIpChange = true;
					endIpInput.setText(changeIp);
				}
				else if(dotCount == 3) {
					Log.v("ADDC", "---");
					String startip = startIpInput.getText().toString();
					int index = startip.indexOf(".", MIN_IP_PREFIX.length());
					Log.v("ADDC", "index=" + index);
					String startipSuffix = index == -1 ? "." : startip.substring(startip.lastIndexOf("."));
					String endip = endIpInput.getText().toString();
					int index2 = endip.indexOf(".", MIN_IP_PREFIX.length());
					String endipSuffix = index2 == -1 ? "." : endip.substring(endip.lastIndexOf("."));
					
					String v = changeIp.substring(0, changeIp.lastIndexOf("."));
					ignoreStartIpChange = true;
					startIpInput.setText(v + startipSuffix);
					ignoreEndIpChange = true;
					endIpInput.setText(v + endipSuffix);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
		
		// Choosing disable asks for confirmation before the range rows are hidden. Choosing enable
		// shows them at once.
		dhcpRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if(ignoreRadioChange) {
					ignoreRadioChange = false;
					return;
				}
				if(disableRadio.isChecked()) {
					confirmDisableDhcp();
				}
				else if(enableRadio.isChecked()) {
					startIpRow.setVisibility(View.VISIBLE);
					endIpRow.setVisibility(View.VISIBLE);
					leaseTimeRow.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Keeps the start IP on the server IP's first three octets. split drops trailing empty
		// parts, so "192.168.1." counts as 3 parts, not 4.
		startIpInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				if(ignoreStartIpChange) {
					ignoreStartIpChange = false;
					return;
				}
				
				String ipHead = ipAddressInput.getText().toString();
				String changeIp = arg0.toString();
				
				int ipArgc = ipHead.split("\\.").length;
				int changeArgc = changeIp.split("\\.").length;
				
				// 编辑时产生减少点的情况
				if(changeArgc < ipArgc) {
					if(ipArgc == 4 && changeArgc < 4) {
						int index = ipHead.lastIndexOf(".") + 1;
						if(index <= ipHead.length()) {
							String head = ipHead.substring(0, index);
							if(!head.equals(changeIp)) {
								ignoreStartIpChange = true;
								startIpInput.setText(head);
							}
						}
					}
				}
				else {
					if(ipArgc == 4 && changeArgc == 4) {
						int index = ipHead.lastIndexOf(".") + 1;
						int changeIndex = changeIp.lastIndexOf(".") + 1;
						String head = ipHead.substring(0, index);
						if(!head.equals(changeIp.substring(0, changeIndex))) {
							ignoreStartIpChange = true;
							startIpInput.setText(head);
						}					
					}
					// ipheader为---，则改为原有数据
					else if(ipArgc == 3) {
						// When the server IP has only three parts, any edit to start is replaced
						// by the server text itself.
						ignoreStartIpChange = true;
						startIpInput.setText(ipHead);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
		
		// Same rules as the start watcher, applied to the end field with its own ignore flag.
		endIpInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				if(ignoreEndIpChange) {
					ignoreEndIpChange = false;
					return;
				}
				
				String ipHead = ipAddressInput.getText().toString();
				String changeIp = arg0.toString();
				
				int ipArgc = ipHead.split("\\.").length;
				int changeArgc = changeIp.split("\\.").length;
				
				// 编辑时产生减少点的情况
				if(changeArgc < ipArgc) {
					if(ipArgc == 4 && changeArgc < 4) {
						int index = ipHead.lastIndexOf(".") + 1;
						if(index <= ipHead.length()) {
							String head = ipHead.substring(0, index);
							if(!head.equals(changeIp)) {
								ignoreEndIpChange = true;
								endIpInput.setText(head);
							}
						}
					}
				}
				else {
					if(ipArgc == 4 && changeArgc == 4) {
						int index = ipHead.lastIndexOf(".") + 1;
						int changeIndex = changeIp.lastIndexOf(".") + 1;
						String head = ipHead.substring(0, index);
						if(!head.equals(changeIp.substring(0, changeIndex))) {
							ignoreEndIpChange = true;
							endIpInput.setText(head);
						}					
					}
					// ipheader为---，则改为原有数据
					else if(ipArgc == 3) {
						ignoreEndIpChange = true;
						endIpInput.setText(ipHead);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
	}
	
	/**
	 * Confirm hides the three range rows. Cancel re-checks enable, which fires the radio
	 * listener's enable branch and keeps the rows visible.
	 */
	private void confirmDisableDhcp() {
		new AlertDialog.Builder(getContext())
			.setMessage(ResourceUtils.getString(getContext(), R.string.dhcpsetting_dhcpserver_disable_warning))
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startIpRow.setVisibility(View.GONE);
					endIpRow.setVisibility(View.GONE);
					leaseTimeRow.setVisibility(View.GONE);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					enableRadio.setChecked(true);
				}
			})
			.create().show();
	}
	
	/**
	 * Used for the server, start and end IPs; it delegates to UiUtils.isValidDns.
	 */
	private boolean isValidIp(String ip) {
		return UiUtils.isValidDns(ip);
	}
	
	// 判断startip是否小于endip
	private boolean isStartBeforeEnd() {
		String startipEnd = startIpInput.getText().toString().split("\\.")[3];
		String endipEnd = endIpInput.getText().toString().split("\\.")[3];
		try {
			int start = Integer.valueOf(startipEnd);
			int end = Integer.valueOf(endipEnd);
			if(start < end) {
				return true;
			}
			else {
				return false;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Clears the lease field so the user retypes it, and moves focus there.
	 */
	private void showLeaseTimeWarning() {
		Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.dhcpsetting_leasetime_warning), Toast.LENGTH_SHORT).show();
		leaseTimeInput.setText("");
		leaseTimeInput.requestFocus();
	}
	
	// 应用
	public void applySettings() {
		// Checks run in order and stop at the first failure, with a toast and focus on the failing
		// field. The order is server IP, lease range, the range fields, and finally the server
		// octet against the range.
		String ip = ipAddressInput.getText().toString();
		String startip = startIpInput.getText().toString();
		String endip = endIpInput.getText().toString();
		String leasetime = leaseTimeInput.getText().toString();
		
		// Any state other than the disable button being checked counts as enabled.
		boolean isDhcpEnabled = !disableRadio.isChecked();
		
		String valueNotSameSegwWarningMsg = ResourceUtils.getString(getContext(), R.string.dhcpsetting_ip_invalidwarning);
		
		boolean isIpOccupied = isValidIp(ip);
		
		if(!UiUtils.isValidServerIp(ip)) {
			Toast.makeText(getContext(), valueNotSameSegwWarningMsg, Toast.LENGTH_SHORT).show();
			
			ipAddressInput.requestFocus();
			return;
		}
		
		// Lease Time在24-168小时之间
		if(isDhcpEnabled) {
			int leaseTime = parseIntOrZero(leasetime);
			// The lease is in seconds and must be between 86400 (24 h) and 604800 (7 days),
			// inclusive. Text that does not parse becomes 0 and so fails too. For example, 3600
			// shows the warning.
			if(leaseTime < 24*3600 || leaseTime > 24*3600*7) {
				showLeaseTimeWarning();
				return;
			}
		}
		
		// When DHCP is enabled, the start IP, end IP, their order and the lease are all checked.
		// When DHCP is disabled and the server IP fails isValidIp, this branch still runs, but
		// every check in it needs DHCP enabled, so it does nothing.
		if(!isIpOccupied || isDhcpEnabled) {
			if(isDhcpEnabled && !isValidIp(startip)) {
				Toast.makeText(getContext(), valueNotSameSegwWarningMsg, Toast.LENGTH_SHORT).show();
				startIpInput.requestFocus();
				return;
			}
			
			if(isDhcpEnabled && !isValidIp(endip)) {
				Toast.makeText(getContext(), valueNotSameSegwWarningMsg, Toast.LENGTH_SHORT).show();
				endIpInput.requestFocus();
				return;
			}
			
			// startip必须小于endip
			if(isDhcpEnabled && !isStartBeforeEnd()) {
				Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.dhcpsetting_ip_startbiggerthanendwarning), Toast.LENGTH_SHORT).show();
				endIpInput.requestFocus();
				return;
			}

			// 判断leasetime
			if(isDhcpEnabled && !isValidLeaseTime(leasetime)) {
				Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.dhcpsetting_leasetime_warning), Toast.LENGTH_SHORT).show();
				leaseTimeInput.requestFocus();
				return;
			}
		}
		else {
			if(!isValidIp(startip)) {
				startip = ip.substring(0, ip.lastIndexOf(".") +1) + "100";
				ignoreStartIpChange = true;
				startIpInput.setText(startip);
			}
			if(!isValidIp(endip)) {
				endip = ip.substring(0, ip.lastIndexOf(".") +1) + "200";
				ignoreEndIpChange = true;
				endIpInput.setText(endip);
			}
		}
		
		// IP地址的最后一位不能在startip - endip中间
		String _ip = ip.substring(ip.lastIndexOf(".") + 1);
		String _startip = startip.substring(startip.lastIndexOf(".") + 1);
		String _endip = endip.substring(endip.lastIndexOf(".") + 1);
		
		// The server's last octet must not fall inside [start, end], inclusive. Server .1 with
		// range 100–200 passes, while server .150 gets a warning.
		int _ip_default = Integer.valueOf(_ip);
		int _ip_start = Integer.valueOf(_startip);
		int _ip_end = Integer.valueOf(_endip);
		
		if(_ip_default >= _ip_start && _ip_default <= _ip_end) {
			Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.dhcpsetting_serverip_warning), Toast.LENGTH_SHORT).show();
			ipAddressInput.requestFocus();
			return;
		}
		
	    sendSettings();
	}
	
	/**
	 * Succeeds only if the whole string parses as a Java int; the value itself is thrown away.
	 */
	private boolean isValidLeaseTime(String leaseTime) {
		try {
			Integer.valueOf(leaseTime);
		} catch (Exception numberFormatException) {
			numberFormatException.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns 0 for any text that does not parse, so callers only need to check the range.
	 */
	private static int parseIntOrZero(String value) {
		try {
			return Integer.valueOf(value);
		}
		catch(Exception e) {
			return 0;
		}
	}
	
	/**
	 * Reads the field values on the worker thread and posts them as form parameters. The toasts,
	 * the dialog dismissal and activity.finish() are posted back with runOnUiThread.
	 */
	public void sendSettings() {
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Adds a slash only if the base URL does not already end with one, so the path
				// never has a double slash.
				String url = MainActivity.getBaseUrl();
				if(url.endsWith("/")) {
					url = url + "wxml/set_dhcp.xml";
				}
				else {
					url = url + "/wxml/set_dhcp.xml";
				}
				
				StringBuffer postParams = new StringBuffer();
				HttpClient.appendParam(postParams, "srv_ip", ipAddressInput.getText().toString());
				HttpClient.appendParam(postParams, "submask", "255.255.255.0");
				if(disableRadio.isChecked()) {
					HttpClient.appendParam(postParams, "enable", "0");
				}
				else {
					HttpClient.appendParam(postParams, "enable", "1");
				}
				HttpClient.appendParam(postParams, "start", startIpInput.getText().toString());
				HttpClient.appendParam(postParams, "end", endIpInput.getText().toString());
				HttpClient.appendParam(postParams, "time", leaseTimeInput.getText().toString());
				HttpClient.HttpResult response = HttpClient.post(url, postParams.toString());
				boolean isSucceeded = false;
				// A code of 0 from HttpClient means a response came back; any other code goes to
				// HttpClient.handleError.
				if(response.code == 0) {
					String xml = response.body;
					
					// On lost authentication, the toast and dismissal run on the UI thread. An
					// auth-lost broadcast is sent, and the method returns without a success or
					// failure toast.
					if(UiUtils.isAuthLost(xml)) {
						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
								LoadingDialog.dismiss();
							}});
						
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						
						return;
					}
					else if(xml.indexOf("<srv_ip>1</srv_ip>") != -1
						&& xml.indexOf("<submask>1</submask") != -1) {
						// Counts as success only if the reply has both srv_ip and submask flagged
						// 1. A reply with a srv_ip tag that is not 1 is reported as failed. A
						// reply with no srv_ip tag at all goes to handleError instead.
						isSucceeded = true;
					}
					// 如果不存在srv_ip，则认为失败
					else if(XmlTextUtils.extractTag(xml, "srv_ip") == null) {
						 HttpClient.handleError(getContext());
						 return;
					}
					
					// Copied into a final local so the Runnable below can read it.
					final boolean succeeded = isSucceeded;
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(succeeded) {
								Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								((Activity)getContext()).finish();
							}
							else {
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}
							LoadingDialog.dismiss();
						}});
				}
				else {
					HttpClient.handleError(getContext());
				}
			}
		}).start();
		
		
	}
	
	/**
	 * Fetches the current settings over HTTP GET on a worker thread and changes the UI only
	 * through runOnUiThread. Failures are reported as broadcasts that other receivers handle.
	 */
	public void loadSettings() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The file name is joined directly to the base URL with no separator, unlike
					// sendSettings.
					HttpGet httpGet = UiUtils.createGet(MainActivity.getBaseUrl() + "mark_set_dhcp.w.xml");
					HttpResponse response = UiUtils.getHttpClient().execute(httpGet);
					boolean isSucceeded = false;
					// Any status other than 200 is thrown into the catch below, which dismisses
					// the dialog, shows a toast and sends the fail broadcast.
					if(response.getStatusLine().getStatusCode() == 200) {
						String responseText = EntityUtils.toString(response.getEntity());

						if(responseText.indexOf("<ip>") != -1 &&
								responseText.indexOf("<submask>") != -1 &&
								responseText.indexOf("<enable>") != -1) {			
							// Parsing needs only the ip, submask and enable tags. start, end and
							// time are read with the same extractor and passed on as it returns
							// them.
							final String ip = XmlTextUtils.extractBetween(responseText, "<ip>", "</ip>");
							final String submask = XmlTextUtils.extractBetween(responseText, "<submask>", "</submask>");
							final String enable = XmlTextUtils.extractBetween(responseText, "<enable>", "</enable>");
							final String start = XmlTextUtils.extractBetween(responseText, "<start>", "</start>");
							final String end = XmlTextUtils.extractBetween(responseText, "<end>", "</end>");
							final String time = XmlTextUtils.extractBetween(responseText, "<time>", "</time>");
							
							((Activity)getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									populateFields(ip, submask, enable, start, end, time);
								}});
							
							isSucceeded = true;
						}
						
						// On missing tags, the broadcast says whether authentication was lost or
						// the fetch failed in general.
						if(!isSucceeded) {
							if(UiUtils.isAuthLost(responseText)) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
							}
							else {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
							}
							return;
						}
						
						// Runs on the worker thread. populateFields was posted first, so it runs
						// on the UI queue before the dismiss posted next.
						Thread.sleep(500);		
						
						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
							}});
					}
					else {
						throw new Exception("HTTP status " + response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismiss();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}});
				}
			}
		}).start();
	}
	
	/**
	 * The enable state is set first, with ignoreRadioChange, so the radio listener does not open
	 * the disable confirmation. Any value except "0" counts as enabled.
	 */
	private void populateFields(String ip, String submask, String enable, String start, String end, String leasetime) {
		if(enable.equals("0")) {
			startIpRow.setVisibility(View.GONE);
			endIpRow.setVisibility(View.GONE);
			leaseTimeRow.setVisibility(View.GONE);
			ignoreRadioChange = true;
			disableRadio.setChecked(true);
		}
		else {
			startIpRow.setVisibility(View.VISIBLE);
			endIpRow.setVisibility(View.VISIBLE);
			leaseTimeRow.setVisibility(View.VISIBLE);
			ignoreRadioChange = true;
			enableRadio.setChecked(true);
		}
		// Without these flags, the IP watcher would rewrite the start and end fields, and their
		// watchers would reset them to the server prefix.
		ignoreIpChange = true;
		ipAddressInput.setText(ip);
		ignoreStartIpChange = true;
		startIpInput.setText(start);
		ignoreEndIpChange = true;
		endIpInput.setText(end);
		// The lease field has no watcher, so no flag is needed.
		leaseTimeInput.setText(leasetime);
	}
	
	/**
	 * Refreshable hook; the body is empty, so a refresh here does not reload anything.
	 */
	@Override
	public void update() {
		
	}
}
