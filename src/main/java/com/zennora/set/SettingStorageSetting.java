/*
 * Builds a vertical form for the router's storage login name, password and storage mode, loads the
 * current values from the router and posts changes back. The constructor lays out the rows, shows
 * a loading dialog and starts fetchSettings on a worker thread. The parsed reply is applied on the
 * UI thread by applyStoredSettings, which records currentMode and currentReboot. Those two fields
 * and skipNextSelection are shared by the fetch, the spinner listener and submitSettings. The
 * listener chooses its warnings against the last loaded mode, and submitSettings sends a mode only
 * when the spinner differs from it. The Apply button runs validateAndSave, which gates
 * submitSettings.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResourceUtils;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SettingStorageSetting extends LinearLayout implements Refreshable {

	/**
	 * Static, so it is shared by every instance; the constructor overwrites it with the measured
	 * label width so that all row labels line up in one column.
	 */
	public static int labelWidth = 20;
	/**
	 * In sp. The constructor may replace it with the fitted size before any row is built, so every
	 * styled view uses the fitted value.
	 */
	int textSize = 15;
	EditText usernameInput;
	EditText passwordInput;
	Spinner modeSpinner;

	/**
	 * Starts true so that the first onItemSelected the spinner delivers after its adapter is set
	 * is ignored rather than treated as a user choice. It is set again before each programmatic
	 * selection that changes position.
	 */
	boolean skipNextSelection = true;
	TextListAdapter modeAdapter;
	/**
	 * Mode and reboot values as last read from the router, kept as strings. The cancel handler and
	 * submitSettings parse currentMode back into a spinner position.
	 */
	String currentMode = "1";
	String currentReboot = "1";

	LinearLayout addressLayout;
	TextView addressView;
	LinearLayout contentLayout;

	public SettingStorageSetting(Context context) {
		super(context);
		// Passes the current size, a 25dp figure and a long sample string to fitTextSize, and
		// keeps the result as the size for the label measurement and for every row.
		this.textSize = CommonDialog.fitTextSize(getContext(), this.textSize, UiUtils.dpToPx(getContext(), 25.0F), "-Storage Password:--Network-disconnected-");
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), (float) this.textSize));
		// The bold width of a partial label, plus 10dp, rounded to the nearest pixel by adding 0.5
		// before truncating. For example, 120.3px of text plus 20px (10dp at density 2) gives 140.
		labelWidth = (int) (0.5f + (paint.measureText("Storage Passwo") + UiUtils.dpToPx(getContext(), 10.0F)));
		int margin = UiUtils.dpToPx(getContext(), 10.0F);
		setOrientation(LinearLayout.VERTICAL);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(margin, margin, margin, margin);
		contentLayout.setLayoutParams(layoutParams);
		addView(contentLayout);
		// Rows are added to contentLayout in this order, so usernameInput, passwordInput,
		// modeSpinner and addressView exist before fetchSettings can fill them.
		addUsernameRow();
		addPasswordRow();
		addModeRow();
		addAddressRow();
		addApplyButton();
		// Any dialog already showing is dismissed first. fetchSettings dismisses this one after
		// the data has been applied or when an exception occurs.
		LoadingDialog.dismiss();
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		fetchSettings();
	}

	private Button createButton(String buttonText) {
		Context context = getContext();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// 5dp converted to pixels and rounded. It is used as the right margin and, doubled, as the
		// horizontal padding; at density 2 that is 10px and 20px.
		int i = (int) ((5.0f * displayMetrics.density) + 0.5f);
		Button button = new Button(context);
		button.setTextSize(15.0f);
		button.setTextColor(Color.BLACK);
		button.setText(buttonText);
		button.setBackgroundResource(R.drawable.bg_btn_custom);
		button.setPadding(i * 2, 0, i * 2, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.RIGHT;
		layoutParams.topMargin = (int) ((displayMetrics.density * 10.0f) + 0.5f);
		layoutParams.rightMargin = i;
		button.setLayoutParams(layoutParams);
		// The button is attached to contentLayout here, so callers only need to set a listener.
		contentLayout.addView(button);
		return button;
	}

	/**
	 * The HTTP GET runs off the UI thread. Every view change is posted through runOnUiThread,
	 * because Android views may only be touched from the main thread.
	 */
	public void fetchSettings() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpGet createGetRequest = UiUtils.createGet(MainActivity.getBaseUrl() + "mark_set_sd.w.xml");
					HttpResponse execute = UiUtils.getHttpClient().execute(createGetRequest);
					if (execute.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(execute.getEntity());
						boolean hasData = false;
						// All six tags must be present before any value is read. A reply missing
						// even one counts as no data and falls through to the login check below.
						if(strResult.indexOf("<rlogin_username>") != -1 && 
								strResult.indexOf("<rlogin_pwd>") != -1 &&
								strResult.indexOf("<wan_ip>") != -1 &&
								strResult.indexOf("<usb_st>") != -1 &&
								strResult.indexOf("<sd_st>") != -1 &&
								strResult.indexOf("<sd_mode>") != -1){
							
							hasData = true;
							// The credentials go into RouterSettings static fields, where
							// applyStoredSettings reads them back on the UI thread.
							RouterSettings.rloginUsername = XmlTextUtils.extractBetween(strResult, "<rlogin_username>", "</rlogin_username>");
							RouterSettings.rloginPwd = XmlTextUtils.extractBetween(strResult, "<rlogin_pwd>", "</rlogin_pwd>");
							// Copied into final locals so that the anonymous Runnable can capture
							// them.
							final String sdMode = XmlTextUtils.extractBetween(strResult, "<sd_st>", "</sd_st>");
							final String finalValue = XmlTextUtils.extractBetween(strResult, "<usb_st>", "</usb_st>");
							final String ipValue = XmlTextUtils.extractBetween(strResult, "<wan_ip>", "</wan_ip>");
							final String modeValue = XmlTextUtils.extractBetween(strResult, "<sd_mode>", "</sd_mode>");
							
							((Activity)getContext()).runOnUiThread(new Runnable() {
								public void run() {
									applyStoredSettings(sdMode, finalValue, ipValue, modeValue);
								}
							});
						}
						if(!hasData){
							// A reply without the tags is first tested for a lost login, which
							// sends the auth-lost broadcast; any other such reply sends the
							// fetch-failed broadcast.
							if(UiUtils.isAuthLost(strResult)){
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								return;
							}
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
							return;
						}
						// Waits half a second after posting the apply Runnable before dismissing
						// the loading dialog.
						Thread.sleep(500);
						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
							}
						});
					} else {
						// A non-200 status is thrown so that it takes the same catch path: the
						// dialog is dismissed, a toast is shown and the fetch-failed broadcast is
						// sent.
						throw new java.io.IOException("HTTP " + execute.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
					((Activity)getContext()).runOnUiThread(new Runnable() {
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
	 * The Refreshable hook does nothing here; data is loaded by the fetchSettings call in the
	 * constructor.
	 */
	@Override
	public void update() {
	}

	private void styleTextView(TextView tv)  {
		tv.setTextColor(Color.BLACK);
		tv.setTextSize((float) this.textSize);
		tv.setGravity(Gravity.LEFT);
		// Edit fields also become single-line and get the shared input style, while labels keep
		// only colour, size and gravity.
		if (tv instanceof EditText) {
			EditText editText = (EditText) tv;
			editText.setSingleLine();
			UiUtils.applyInputStyle(editText);
		}
	}

	/**
	 * Fills the form from a fetched reply. An sd_st of "2" forces position 0 and treats the mode
	 * as "0". Otherwise sd_mode is used directly as the spinner position, so "1" selects the
	 * second entry. A mode that does not parse leaves the spinner unchanged but is still stored in
	 * currentMode.
	 */
	private void applyStoredSettings(String sdMode, String finalValue, String ipValue, String modeValue) {
		if (RouterSettings.rloginUsername != null) {
			this.usernameInput.setText(RouterSettings.rloginUsername);
		}
		if (RouterSettings.rloginPwd != null) {
			this.passwordInput.setText(RouterSettings.rloginPwd);
		}
		// sdMode must not be null here, since equals is called on it.
		// setSelection calls the listener only when the position changes, so the skip is set only
		// then.
		if (sdMode.equals("2")) {
			if (this.modeSpinner.getSelectedItemPosition() != 0) this.skipNextSelection = true;
			this.modeSpinner.setSelection(0, true);
			// Replaces the reported mode, so the address check and currentMode below both see "0".
			modeValue = "0";
		} else {
			try {
				// A non-numeric mode throws here and is only logged.
				int selection = Integer.valueOf(modeValue).intValue();
				if (this.modeSpinner.getSelectedItemPosition() != selection) this.skipNextSelection = true;
				this.modeSpinner.setSelection(selection, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (modeValue.equals("2")) {
			if (ipValue.equals("-") || ipValue.equals("-1")) {
				this.addressView.setText(getContext().getResources().getString(R.string.storagesetting_storageaddress_disconnected));
			} else {
				this.addressView.setText("http://" + ipValue);
			}
		} else {
			this.addressLayout.setVisibility(GONE);
		}
		// These values become the baselines that the spinner listener and submitSettings compare
		// against.
		this.currentMode = modeValue;
		this.currentReboot = finalValue;
	}

	/**
	 * The label width is fixed to labelWidth so this row aligns with the others, and the input is
	 * capped at 32 characters.
	 */
	private void addUsernameRow() {
		LinearLayout rowLayout = new LinearLayout(getContext());
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyLinearLayoutParams(rowLayout);
		TextView labelView = new TextView(getContext());
		styleTextView(labelView);
		labelView.setFocusableInTouchMode(true);
		labelView.setText(ResourceUtils.getString(getContext(), R.string.storagesetting_storageusername));
		UiUtils.setFixedWidth(labelView, labelWidth);
		rowLayout.addView(labelView);
		usernameInput = UiUtils.createInput(rowLayout);
		styleTextView(usernameInput);
		UiUtils.setMaxLength(usernameInput, 32);
		contentLayout.addView(rowLayout);
	}

	/**
	 * Builds the password row and then a second row for the show-password checkbox. An empty label
	 * of labelWidth indents the checkbox so it lines up under the field.
	 */
	private void addPasswordRow() {
		LinearLayout rowLayout = new LinearLayout(getContext());
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyLinearLayoutParams(rowLayout);
		TextView labelView = new TextView(getContext());
		styleTextView(labelView);
		labelView.setText(ResourceUtils.getString(getContext(), R.string.storagesetting_storagepassword));
		UiUtils.setFixedWidth(labelView, labelWidth);
		rowLayout.addView(labelView);
		passwordInput = UiUtils.createInput(rowLayout);
		styleTextView(passwordInput);
		UiUtils.setMaxLength(passwordInput, 32);
		// The field starts masked, and the checkbox toggles it.
		UiUtils.setPasswordVisible(passwordInput, false);
		UiUtils.applyInputStyle(passwordInput);
		final int padding = UiUtils.dpToPx(getContext(), 10.0F);
		contentLayout.addView(rowLayout);
		LinearLayout checkboxRow = new LinearLayout(getContext());
		checkboxRow.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyLinearLayoutParams(checkboxRow);
		TextView spacerView = new TextView(getContext());
		styleTextView(spacerView);
		spacerView.setText("");
		UiUtils.setFixedWidth(spacerView, labelWidth);
		checkboxRow.addView(spacerView);
		CheckBox showPasswordCheckbox = new CheckBox(getContext());
		showPasswordCheckbox.setTextSize((float) this.textSize);
		showPasswordCheckbox.setText(ResourceUtils.getString(getContext(), R.string.storagesetting_storagepassword_showpassword));
		showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UiUtils.setPasswordVisible(passwordInput, isChecked);
			}
		});
		checkboxRow.addView(showPasswordCheckbox);
		checkboxRow.setPadding(0, padding, 0, 0);
		contentLayout.addView(checkboxRow);
	}

	/**
	 * The spinner position doubles as the mode number: position 0 is the w_storagelocal entry and
	 * 1 is w_storagewifi. applyStoredSettings and submitSettings both rely on this mapping.
	 */
	private void addModeRow() {
		LinearLayout rowLayout = new LinearLayout(getContext());
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyLinearLayoutParams(rowLayout);
		TextView labelView = new TextView(getContext());
		styleTextView(labelView);
		labelView.setText(ResourceUtils.getString(getContext(), R.string.storagesetting_storagemode));
		UiUtils.setFixedWidth(labelView, labelWidth);
		rowLayout.addView(labelView);
		modeSpinner = new Spinner(getContext());
		modeSpinner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rowLayout.addView(modeSpinner);
		ArrayList<String> modeList = new ArrayList<String>();
		modeList.add(getContext().getResources().getString(R.string.w_storagelocal));
		modeList.add(getContext().getResources().getString(R.string.w_storagewifi));
		this.modeAdapter = new TextListAdapter(modeList, this.textSize, getContext());
		modeSpinner.setAdapter(this.modeAdapter);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selections made by code are ignored once
				if (SettingStorageSetting.this.skipNextSelection) {
					SettingStorageSetting.this.skipNextSelection = false;
					return;
				}
				// A warning appears when the user picks position 0 or leaves mode "0"; moving
				// between other modes shows nothing. When currentReboot is "0", picking position 0
				// also appends the tail text.
				if (position == 0 || SettingStorageSetting.this.currentMode.equals("0")) {
					String message = ResourceUtils.getString(SettingStorageSetting.this.getContext(), R.string.storagesetting_reset_warning);
					if (position == 0 && SettingStorageSetting.this.currentReboot.equals("0")) {
						message = message + " " + ResourceUtils.getString(SettingStorageSetting.this.getContext(), R.string.storagesetting_reset_warning_tail);
					}
					new AlertDialog.Builder(SettingStorageSetting.this.getContext()).setMessage(message).setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							// Confirm keeps the new selection, which is only sent when Apply is
							// pressed.
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Cancel moves the spinner back to currentMode and sets the
									// skip flag, so the restore does not raise the warning again.
									// An unparseable currentMode is only logged.
									int modeValue = Integer.valueOf(SettingStorageSetting.this.currentMode).intValue();
									SettingStorageSetting.this.skipNextSelection = true;
									SettingStorageSetting.this.modeSpinner.setSelection(modeValue, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).create().show();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		rowLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10.0F), 0, 0);
		contentLayout.addView(rowLayout);
	}

	/**
	 * createLabelRow returns the row at index 0, its label at index 1 and its value view at index
	 * 2.
	 */
	private void addAddressRow() {
		ArrayList<Object> rowData = CommonDialog.createLabelRow(getContext(), labelWidth, ResourceUtils.getString(getContext(),
			R.string.storagesetting_storageaddress), this.textSize);
		this.addressLayout = (LinearLayout) rowData.get(0);
		this.addressLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10.0F), 0, 0);
		contentLayout.addView(this.addressLayout);
		styleTextView((TextView) rowData.get(1));
		this.addressView = (TextView) rowData.get(2);
		styleTextView(this.addressView);
	}

	void addApplyButton() {
		Button applyButton = createButton(ResourceUtils.getString(getContext(), R.string.apply));
		applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validateAndSave();
			}
		});
	}

	/**
	 * Both fields need a textLength of at least 5, and the username is checked first. Only one
	 * toast appears per press, and nothing is sent until both checks pass.
	 */
	public void validateAndSave() {
		if (UiUtils.textLength(this.usernameInput.getText().toString()) < 5) {
			Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.storagesetting_storageusername_errorshort), Toast.LENGTH_SHORT).show();
		} else if (UiUtils.textLength(this.passwordInput.getText().toString()) < 5) {
			Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.storagesetting_storagepassword_errorshort), Toast.LENGTH_SHORT).show();
		} else {
			submitSettings();
		}
	}

	/**
	 * Posts the form from a worker thread. The mode and reboot parameters are added only when the
	 * spinner differs from currentMode. An unparseable currentMode becomes -1, so any position
	 * counts as a change.
	 */
	public void submitSettings() {
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
					String cgipath;
					if (MainActivity.getBaseUrl().endsWith("/")) {
						cgipath = MainActivity.getBaseUrl() + "/wxml/set_sd.xml";
					} else {
						cgipath = MainActivity.getBaseUrl() + "//wxml/set_sd.xml";
					}
					StringBuffer params = new StringBuffer();
					HttpClient.appendParam(params, "r_user", UiUtils.encodeValue(usernameInput.getText().toString()));
					HttpClient.appendParam(params, "r_pwd", UiUtils.encodeValue(passwordInput.getText().toString()));
					int previousMode = -1;
					try {
						previousMode = Integer.valueOf(currentMode).intValue();
					} catch (Exception e) {
					}
					int currentPosition = modeSpinner.getSelectedItemPosition();
					// For example, with currentMode "1" and the spinner at 0, the body gets mode=0
					// and reboot=0. If the position is unchanged, only r_user and r_pwd are sent.
					if (currentPosition != previousMode) {
						if (currentPosition == 0) {
							HttpClient.appendParam(params, "mode", "0");
							HttpClient.appendParam(params, "reboot", "0");
						} else {
							if (currentPosition == 1) {
								HttpClient.appendParam(params, "mode", "1");
							} else if (currentPosition == 2) {
								HttpClient.appendParam(params, "mode", "2");
							}
							HttpClient.appendParam(params, "reboot", "0");
						}
					}

					HttpClient.HttpResult httpResult = HttpClient.post(cgipath, params.toString());
					if (httpResult.code == 0) {
						String body = httpResult.body;
						// For a lost login, the toast and dismissal are posted to the UI thread,
						// while the auth-lost broadcast is sent from the worker thread.
						if (UiUtils.isAuthLost(body)) {
							((Activity)getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
									LoadingDialog.dismiss();
								}
							});
							//Need Relogin
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							return;
						}
						// Success needs both credential flags to come back as 1. When a mode
						// parameter was sent, the reply must also contain <mode>1</mode>. None of
						// the other parameter names contain "mode".
						boolean success = (body.indexOf("<ruser>1</ruser") != -1 &&
								body.indexOf("<rpwd>1</rpwd>") != -1 &&
								!(params.toString().indexOf("mode") != -1 && body.indexOf("<mode>1</mode>") == -1));
						if (success) {
							// When switching to or away from mode 0, the same body is posted again
							// with reboot=1, and that reply is not checked. If no mode parameter
							// was sent, for example because mode stayed at 0, the replacement
							// finds nothing and the identical body is posted a second time.
							if (currentPosition ==0 || currentMode.equals("0")) {
								String rebootParams = params.toString().replace("reboot=0", "reboot=1");
								HttpClient.post(cgipath, rebootParams);
							}
							((Activity)getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (success) {
										Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
										((Activity)getContext()).finish();
									} else {
										Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
									}
									LoadingDialog.dismiss();
								}
							});
						}else{
							// Failed reply checks and non-zero result codes both go to
							// handleError.
							HttpClient.handleError(getContext());
						}
					}else{
						HttpClient.handleError(getContext());
					}
			}
		}).start();
	}
}
