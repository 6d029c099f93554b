/*
 * Builds an admin settings form inside a padded vertical container: login username and password, a
 * show-password toggle, a login timeout picker, a power-save picker that starts hidden, an apply
 * button, and reset and factory-default buttons. The constructor then loads the current values on
 * a background thread. fetchSettings reads tag values from the XML response, stores the loaded
 * username and password, and hands the values to fillFields on the UI thread. submitSettings posts
 * the edited values and depends on those stored login values already being set. Each network call
 * runs on its own thread and reports back through runOnUiThread, the shared LoadingDialog, toasts
 * and broadcast intents.
 */
package com.zennora.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Form view that the hosting Activity shows; every callback casts getContext() to Activity, so it
 * must be created with an Activity context.
 */
public class SettingAdminSetting extends LinearLayout implements Refreshable {
	
	/**
	 * Both fields are written by fillFields on the UI thread and read by submitSettings, including
	 * from its background thread.
	 */
	EditText usernameField;
	EditText passwordField;
	/**
	 * Each spinner's list position maps to a seconds value: five per step for the timeout, ten per
	 * step for power save.
	 */
	Spinner timeoutSpinner;
	Spinner powerSaveSpinner;
	/**
	 * Created on the first fillFields call and kept afterwards, so later calls reuse the existing
	 * adapter.
	 */
	TextListAdapter timeoutAdapter;
	TextListAdapter powerSaveAdapter;
	
	/**
	 * Static, so every new instance overwrites the value shared by all instances; the constructor
	 * recomputes it.
	 */
	public static int labelWidth = 20;
	/**
	 * Text size in sp, used to measure the label width and passed to both TextListAdapter
	 * instances.
	 */
	int  textSize = 15;
	
	/**
	 * Every row helper adds its row here, so rows appear in the order setupForm creates them.
	 */
	LinearLayout container;
	
	public SettingAdminSetting(Context context) {
		super(context);
		
		// Measures the label text in bold at the form's text size, converted from sp to pixels, so
		// the width reflects what would be drawn.
		Paint labelPaint = new Paint();
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setTextSize(UiUtils.spToPx(getContext(), (float) textSize));
		// Adds 10dp of padding to the measured text width, then adds 0.5 before the int cast so
		// the result rounds to the nearest pixel instead of truncating.
		labelWidth = (int)(labelPaint.measureText("Perangkat Hemat Daya  ") + UiUtils.dpToPx(getContext(), 10) + 0.5f);
		
		int margin = UiUtils.dpToPx(getContext(), 10);
		
		setOrientation(VERTICAL);
		container = new LinearLayout(getContext());
		container.setOrientation(VERTICAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(margin, margin, margin, margin);
		container.setLayoutParams(lp);
		addView(container);
		
		// The form must exist before fetchSettings starts, because fillFields writes into the
		// fields and spinners that setupForm creates.
		setupForm();
		// Calls dismiss before show so that only one loading dialog is open; fetchSettings
		// dismisses it when it finishes or fails.
		LoadingDialog.dismiss();
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		fetchSettings();
	}
	
	/**
	 * Adds a label and input row with a 2:3 width split and returns the EditText so the caller can
	 * keep it; maskInput hides the typed characters.
	 */
	private EditText addInputRow(String label, boolean maskInput) {
		Context context = getContext();
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextView labelView = new TextView(context);
		labelView.setTextSize(15.0f);
		labelView.setTextColor(Color.BLACK);
		labelView.setText(label);
		labelView.setFocusableInTouchMode(true);
		// A zero width plus a weight lets the row divide its width by weight: the label gets 2 of
		// 5 parts.
		LinearLayout.LayoutParams lpLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lpLabel.gravity = Gravity.CENTER_VERTICAL;
		// Converts 5dp to pixels with rounding; at a density of 2.0 this gives 5 * 2 + 0.5 = 10.5,
		// which truncates to 10 px.
		lpLabel.leftMargin = (int)(5 * metrics.density + 0.5f);
		lpLabel.weight = 2.0f;
		labelView.setLayoutParams(lpLabel);
		
		EditText editText = new EditText(context);
		editText.setTextSize(15.0f);
		editText.setTextColor(Color.BLACK);
		// Limits input to 32 characters; submitSettings separately rejects values shorter than 5.
		UiUtils.setMaxLength(editText, 32);
		UiUtils.applyInputStyle(editText);
		if (maskInput)
			UiUtils.setPasswordVisible(editText, false);
        
		LinearLayout.LayoutParams lpEditText = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lpEditText.gravity = Gravity.CENTER_VERTICAL;
		lpEditText.leftMargin = (int)(5 * metrics.density + 0.5f);
		lpEditText.rightMargin = (int)(5 * metrics.density + 0.5f);
		// A weight of 3 against the label's 2 gives the input 60% of the row.
		lpEditText.weight = 3.0f;
		editText.setLayoutParams(lpEditText);
        
		row.addView(labelView);
		row.addView(editText);
		
		LinearLayout.LayoutParams lpRow = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpRow.topMargin = (int)(10 * metrics.density + 0.5f);
		container.addView(row, lpRow);
		
		return editText;
	}
	
	/**
	 * Builds the same 2:3 row as an input row, but an empty 1px-high view fills the label column
	 * so the checkbox lines up under the inputs.
	 */
	private CheckBox addCheckBoxRow(String label) {
		Context context = getContext();
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
        
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
        
		View prefixPlaceholder = new View(context);
		prefixPlaceholder.setBackgroundColor(Color.TRANSPARENT);
		// Height 1 is enough, because the placeholder only needs to take up its weighted width.
		LinearLayout.LayoutParams lpPlaceholder = new LayoutParams(0, 1);
		lpPlaceholder.gravity = Gravity.CENTER_VERTICAL;
		lpPlaceholder.leftMargin = (int)(5 * metrics.density + 0.5f);
		lpPlaceholder.weight = 2.0f;
		prefixPlaceholder.setLayoutParams(lpPlaceholder);
        
		CheckBox checkbox = new CheckBox(context);
		checkbox.setTextSize(15.0f);
		checkbox.setTextColor(Color.BLACK);
		checkbox.setText(label);
        
		LinearLayout.LayoutParams lpCheckBox = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lpCheckBox.gravity = Gravity.CENTER_VERTICAL;
		lpCheckBox.leftMargin = (int)(5 * metrics.density + 0.5f);
		lpCheckBox.weight = 3.0f;
		checkbox.setLayoutParams(lpCheckBox);
        
		row.addView(prefixPlaceholder);
		row.addView(checkbox);

		LinearLayout.LayoutParams lpRow = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.addView(row, lpRow);
		return checkbox;
	}
	
	/**
	 * Adds a row of buttons and returns them in argument order. One label gives a single
	 * right-aligned button; otherwise only the first two labels get buttons, split 2:3, and any
	 * further array slots stay null.
	 */
	private Button[] addButtonRow(String... buttons) {
		Context context = getContext();
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		int margin = (int)(5 * metrics.density + 0.5f);
		
		int count = buttons.length;
		Button[] result = new Button[count];
		LinearLayout row = new LinearLayout(context);
		
		// For a single button the row is vertical, so the button's RIGHT gravity pushes it to the
		// right edge.
		if (count == 1) {
			row.setOrientation(LinearLayout.VERTICAL);
			Button btn = new Button(context);
			btn.setTextSize(15.0f);
			btn.setTextColor(Color.BLACK);
			btn.setText(buttons[0]);
			btn.setBackgroundResource(R.drawable.bg_btn_custom);
			btn.setPadding(margin * 2, 0, margin * 2, 0);
			LinearLayout.LayoutParams lpButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpButton.gravity = Gravity.RIGHT;
			lpButton.rightMargin = (int)(10 * metrics.density + 0.5f);
			btn.setLayoutParams(lpButton);
			row.addView(btn);
			result[0] = btn;
		}
		else {
			// Two buttons share the row by weight: the first gets 2 parts and the second 3,
			// matching the label and input columns above.
			row.setOrientation(LinearLayout.HORIZONTAL);
			Button button1 = new Button(context);
			button1.setTextSize(15.0f);
			button1.setTextColor(Color.BLACK);
			button1.setText(buttons[0]);
			button1.setBackgroundResource(R.drawable.bg_btn_custom);
			LinearLayout.LayoutParams lpButton1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lpButton1.leftMargin = margin;
			lpButton1.gravity = Gravity.CENTER_VERTICAL;
			lpButton1.weight = 2.0f;
			button1.setLayoutParams(lpButton1);
			
			Button button2 = new Button(context);
			button2.setTextSize(15.0f);
			button2.setTextColor(Color.BLACK);
			button2.setText(buttons[1]);
			button2.setBackgroundResource(R.drawable.bg_btn_custom);
			LinearLayout.LayoutParams lpButton2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lpButton2.leftMargin = margin;
			lpButton2.rightMargin = margin;
			lpButton2.gravity = Gravity.CENTER_VERTICAL;
			lpButton2.weight = 3.0f;
			button2.setLayoutParams(lpButton2);
			
			row.addView(button1);
			row.addView(button2);
			result[0] = button1;
			result[1] = button2;
		}
		
		LinearLayout.LayoutParams lpRow = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Only the multi-button row gets a 1px white divider line.
		if (count > 1)  //line
		{
			View line = new View(context);
			line.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams lpLine = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			lpLine.topMargin = margin;
			lpLine.leftMargin = margin;
			lpLine.rightMargin = margin;
			line.setLayoutParams(lpLine);
			// The divider is added before the row, so it sits between the previous row and these
			// buttons.
			container.addView(line, lpLine);
		}
		lpRow.topMargin = margin;
		container.addView(row, lpRow);
		return result;
	}
	
	/**
	 * Adds a label and spinner row with the same 2:3 split and 10dp top margin as the input rows;
	 * the caller sets the adapter later.
	 */
	private Spinner addSpinnerRow(String label) {
		Context context = getContext();
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		int margin = (int)(5 * metrics.density + 0.5f);
        
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
        
		TextView labelView = new TextView(context);
		labelView.setTextSize(15.0f);
		labelView.setTextColor(Color.BLACK);
		labelView.setText(label);
		LinearLayout.LayoutParams lpLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lpLabel.gravity = Gravity.CENTER_VERTICAL;
		lpLabel.leftMargin = margin;
		lpLabel.weight = 2.0f;
		labelView.setLayoutParams(lpLabel);
        
		Spinner spinner = new Spinner(context);
		LinearLayout.LayoutParams lpSpinner = new LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lpSpinner.gravity = Gravity.CENTER_VERTICAL;
		lpSpinner.leftMargin = margin;
		lpSpinner.rightMargin = margin;
		lpSpinner.weight = 3.0f;
		spinner.setLayoutParams(lpSpinner);
        
		row.addView(labelView);
		row.addView(spinner);
        
		LinearLayout.LayoutParams lpRow = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpRow.topMargin = (int)(10 * metrics.density + 0.5f);
		container.addView(row, lpRow);
		return spinner;
	}
    
	/**
	 * Creates the rows in display order. The power-save row's parent is set to GONE right after
	 * creation, and fillFields makes it visible again only for a power-save value other than -2.
	 * The apply button calls submitSettings; reset and factory default each ask for confirmation
	 * first.
	 */
	private void setupForm() {
		// username
		usernameField = addInputRow(ResourceUtils.getString(getContext(), R.string.adminsetting_loginusername), false);
		
		// password
		passwordField = addInputRow(ResourceUtils.getString(getContext(), R.string.adminsetting_loginpassword), true);
		
		// show password
		addCheckBoxRow(ResourceUtils.getString(getContext(), R.string.adminsetting_loginpassword_showpassword)).
			setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Toggles visibility of the password field's text only; the username field is
					// not affected.
					UiUtils.setPasswordVisible(passwordField, isChecked);
				}
			});
		
		// login timeout
		timeoutSpinner = addSpinnerRow(
			ResourceUtils.getString(getContext(), R.string.adminsetting_logintimeout));
		
		// device power save
		powerSaveSpinner = addSpinnerRow(
				ResourceUtils.getString(getContext(), R.string.adminsetting_devicepowersave));
		((View)powerSaveSpinner.getParent()).setVisibility(View.GONE);
				
		// apply
		Button[] buttons = addButtonRow(
				ResourceUtils.getString(getContext(), R.string.apply));
		buttons[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSettings();
			}
		});
        
		// resetdefault, restorefactory
		buttons = addButtonRow(
			ResourceUtils.getString(getContext(), R.string.adminsetting_reset),
			ResourceUtils.getString(getContext(), R.string.adminsetting_factorydefaultsetting));
		buttons[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the user confirms the dialog.
				confirmReset();
			}
		});
		buttons[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmFactoryReset();
			}
		});
	}
	
	/**
	 * Shows a confirm dialog; on confirm it posts reset=1 on a worker thread and reads the result
	 * from the reset tag in the reply. A reply of 1 closes the activity.
	 */
	private void confirmReset() {
		String msg = ResourceUtils.getString(getContext(), R.string.adminsetting_reset_warning);
        
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setMessage(msg)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				// Shown on the UI thread before the worker starts; every exit path of the worker
				// dismisses it, except the handleError branches, which leave that to
				// HttpClient.handleError.
				LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean result = false;
                    	
						try {
							// Uses the same endpoint as factory restore; only the posted parameter
							// name and the tag read back differ.
							HttpPost httppost = UiUtils.createPost(MainActivity.getBaseUrl() + "/wxml/set_restore.xml");
							List<NameValuePair> parameters = new ArrayList<NameValuePair>();
							parameters.add(new BasicNameValuePair("reset", "1"));
							httppost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
                        
							// Builds a new DefaultHttpClient here instead of using
							// UiUtils.getHttpClient() as the fetch and submit paths do.
							org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
							HttpResponse response = httpClient.execute(httppost);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
							{
								String responseString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
								// An auth-lost reply toasts, dismisses the dialog, and broadcasts
								// the auth-lost action so other components can react.
								if (UiUtils.isAuthLost(responseString))
								{
									((Activity)SettingAdminSetting.this.getContext()).runOnUiThread(new Runnable() { public void run() {
										Toast.makeText(SettingAdminSetting.this.getContext(), 
											R.string.auth_lost, Toast.LENGTH_SHORT)
											.show();
										LoadingDialog.dismiss();
									}});
									Intent i = new Intent();
									i.setAction("com.sydalia.webserver.auth.lost");
									getContext().sendBroadcast(i);
									return; 
								}
                        		
								String tracker = "<reset>";
								// For example, a reply containing <reset>1</reset> yields "1",
								// which counts as success; any other text between the tags counts
								// as failure, and a missing tag goes to handleError.
								String value = XmlTextUtils.extractBetween(responseString, tracker, "</reset>");
								if (value == null)
								{
									HttpClient.handleError(getContext());
									return;
								}
								result = value.equals("1");
							}
							else
							{
								HttpClient.handleError(getContext());
								return;
							}
						}
						catch(Exception e)
						{
							// Any exception, including a timeout, ends here; the toast says the
							// operation may still have succeeded.
							e.printStackTrace();
							((Activity)getContext()).runOnUiThread(new Runnable(){
								public void run() {
									LoadingDialog.dismiss();
									Toast.makeText((Activity)getContext(), "Operation time out.It might have succeeded.", Toast.LENGTH_SHORT).show();
								}});
							return;
						}
					
						// Copied into a final local so the UI-thread Runnable can read it.
						final boolean ok = result;
						((Activity)getContext()).runOnUiThread(new Runnable(){
							public void run() {
								// On success the activity is finished first, then the dialog is
								// dismissed and a toast is shown.
								if (ok)
								{
									((Activity)getContext()).finish();
									LoadingDialog.dismiss();
									Toast.makeText((Activity)getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								}
								else
								{
									LoadingDialog.dismiss();
									Toast.makeText((Activity)getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
								}
							}});
					}
				}).start();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {}
		})
		.create().show();
	}
	
    /**
     * Same flow as confirmReset, but it posts restore=1 and reads the restore tag, with its own
     * warning text.
     */
    private void confirmFactoryReset() {
		String msg = ResourceUtils.getString(getContext(), R.string.adminsetting_resetfactory_warning);
        
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setMessage(msg)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean result = false;
						
						try {
							HttpPost httppost = UiUtils.createPost(MainActivity.getBaseUrl() + "/wxml/set_restore.xml");
							List<NameValuePair> parameters = new ArrayList<NameValuePair>();
							parameters.add(new BasicNameValuePair("restore", "1"));
							httppost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
                        
							org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
							HttpResponse response = httpClient.execute(httppost);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
							{
								String responseString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
								if (UiUtils.isAuthLost(responseString))
								{
									((Activity)SettingAdminSetting.this.getContext()).runOnUiThread(new Runnable() { public void run() {
										Toast.makeText(SettingAdminSetting.this.getContext(), 
											R.string.auth_lost, Toast.LENGTH_SHORT)
											.show();
										LoadingDialog.dismiss();
									}});
									Intent i = new Intent();
									i.setAction("com.sydalia.webserver.auth.lost");
									getContext().sendBroadcast(i);
									return; 
								}
								
								String tracker = "<restore>";
								// For example, <restore>1</restore> means success; a missing tag
								// goes to handleError.
								String value = XmlTextUtils.extractBetween(responseString, tracker, "</restore>");
								if (value == null)
								{
									HttpClient.handleError(getContext());
									return;
								}
								result = value.equals("1");
							}
							else
							{
								HttpClient.handleError(getContext());
								return;
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							((Activity)getContext()).runOnUiThread(new Runnable(){
							public void run() {
								LoadingDialog.dismiss();
								Toast.makeText((Activity)getContext(), "Operation time out.It might have succeeded.", Toast.LENGTH_SHORT).show();
							}});
							return;
						}
						
						final boolean ok = result;
						((Activity)getContext()).runOnUiThread(new Runnable(){
							public void run() {
								if (ok)
								{
									((Activity)getContext()).finish();
									LoadingDialog.dismiss();
									Toast.makeText((Activity)getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								}
								else
								{
									LoadingDialog.dismiss();
									Toast.makeText((Activity)getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
								}
							}});
					}
				}).start();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {}
		})
		.create().show();
	}
	
	/**
	 * Loads settings with a GET on a worker thread. Values are used only when the login_username,
	 * login_pwd and login_timeout tags are all present; otherwise the reply is checked for auth
	 * loss or treated as a fetch failure.
	 */
	public void fetchSettings() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean found = false;
                
				try {
					// Builds the URL from ResourceUtils.getRouterHost(), while the POST paths use
					// MainActivity.getBaseUrl().
					HttpGet request = UiUtils.createGet("http://" + ResourceUtils.getRouterHost() + "/mark_set_sys.w.xml");
					org.apache.http.client.HttpClient client = UiUtils.getHttpClient();
					HttpResponse response = client.execute(request);
					// Turns any non-200 status into an IOException, so it is handled by the same
					// catch block as network errors.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
						throw new java.io.IOException("HTTP " + response.getStatusLine().getStatusCode());
                    
					String content = EntityUtils.toString(response.getEntity());
					
					// Checks that the three tags exist before extracting, so extractBetween is
					// only called for tags known to be present.
					if (content.indexOf("<login_username>") != -1 && content.indexOf("<login_pwd>") != -1
							&& content.indexOf("<login_timeout>") != -1) {
						String deviceType = XmlTextUtils.extractBetween(content, "<dsc>", "</dsc>");
						final String username = XmlTextUtils.extractBetween(content, "<login_username>", "</login_username>");
						final String password = XmlTextUtils.extractBetween(content, "<login_pwd>", "</login_pwd>");
						final String timeout = XmlTextUtils.extractBetween(content, "<login_timeout>", "</login_timeout>");
						// A dsc value of "5" skips reading the save tag; otherwise the save tag's
						// text is passed on to fillFields.
						final String powerSave = deviceType.equals("5")? 
							"-2" :	// -2 keeps the power save row hidden
							XmlTextUtils.extractTag(content, "save");
						
						// Stored for submitSettings, which compares the edited credentials with
						// these to decide whether to log out.
						loginUsername = username;
						loginPassword = password;
						((Activity)SettingAdminSetting.this.getContext()).runOnUiThread(new Runnable() { public void run() {
							fillFields(username, password, timeout, powerSave);
						}});
						found = true;
					}
                    
					// Without usable settings, an auth-lost reply broadcasts the auth-lost action;
					// any other reply broadcasts the fail-get-data action. Neither branch
					// dismisses the loading dialog.
					if (!found) {
						if (UiUtils.isAuthLost(content))
						{
							Intent i = new Intent();
							i.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(i);
							return; 
						}
						
						Intent i = new Intent();
						i.setAction("com.sydalia.fail.get.data");
						getContext().sendBroadcast(i);
					}
					else
					{
						// Waits half a second before dismissing the dialog; fillFields was already
						// posted to the UI thread before this.
						Thread.sleep(500);
						((Activity)SettingAdminSetting.this.getContext()).runOnUiThread(new Runnable() { public void run() {
							LoadingDialog.dismiss();
						}});
					}
                    
				} catch(Exception e) {
					// Any failure dismisses the dialog, shows a toast, and broadcasts
					// fail-get-data from the UI thread.
					e.printStackTrace();
					((Activity)SettingAdminSetting.this.getContext()).runOnUiThread(new Runnable() { public void run() {
						LoadingDialog.dismiss();
						Toast.makeText(SettingAdminSetting.this.getContext(), 
							R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
						
						Intent i = new Intent();
						i.setAction("com.sydalia.fail.get.data");
						getContext().sendBroadcast(i);
					}});
				}
			}
		}).start();
	}
	
	/**
	 * Must run on the UI thread. It fills the text fields, sets up the adapters on first use, and
	 * converts the second values into spinner positions, falling back to position 0 when a value
	 * is out of range.
	 */
	private void fillFields(final String username, final String password, final String timeout, final String powerSave) {
		// Display labels for timeout positions 0 to 3; submitSettings maps a position back to
		// seconds as position times 5.
		final String table[] = {
			"1 Min", "5 Min", "10 Min", "15 Min"
		};
        
		usernameField.setText(username);
		passwordField.setText(password);
        
		final ArrayList<String> saveList = new ArrayList<String>();
			
		if (timeoutAdapter == null) {
			for (String v : table) saveList.add(v);
			timeoutAdapter = new TextListAdapter(
				saveList, textSize, getContext());
			timeoutSpinner.setAdapter(timeoutAdapter);
		}
		try {
			Integer timeoutSec = Integer.valueOf(timeout);
			timeoutSpinner.setVisibility(View.VISIBLE);
			// Integer division maps seconds to a position: "10" gives 10 / 5 = 2, which is "10
			// Min"; "1" gives 0, which is "1 Min"; "15" gives 3. A non-number throws, is caught,
			// and leaves the selection unchanged.
			int slot = timeoutSec.intValue() / 5;
			if (slot < 0 || slot >= saveList.size())
				slot = 0;
			timeoutSpinner.setSelection(slot, true);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Power-save labels; position times 10 gives the value that submitSettings sends.
		final String table2[] = {
				"OFF", "10 Min", "20 Min", "30 Min", "40 Min"
			};
		final ArrayList<String> powerSaveList = new ArrayList<String>();
		if (powerSaveAdapter == null) {
			for (String v : table2) powerSaveList.add(v);
			powerSaveAdapter = new TextListAdapter(
				powerSaveList, textSize, getContext());
			powerSaveSpinner.setAdapter(powerSaveAdapter);
		}
		try {
			Integer powerSaveSec = Integer.valueOf(powerSave);
			// The -2 value from fetchSettings returns early, so the power-save row stays hidden
			// and no selection is made.
			if (powerSaveSec.intValue() == -2)
				return;
			((View)powerSaveSpinner.getParent()).setVisibility(View.VISIBLE);
			// For example, "30" gives 30 / 10 = 3, which is "30 Min"; "-10" gives -1, which falls
			// back to position 0, "OFF".
			int slot = powerSaveSec.intValue() / 10;
			if (slot < 0 || slot >= powerSaveList.size())
				slot = 0;
			powerSaveSpinner.setSelection(slot, true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null until fetchSettings finds the login tags; submitSettings calls equals on these values.
	 */
	private String loginUsername = null;
	private String loginPassword = null;
	
	/**
	 * Validates the length of both fields, then posts the settings on a worker thread. If the post
	 * succeeds and the credentials changed from the loaded ones, it logs out and finishes the
	 * activity; if they are unchanged, it only reports success.
	 */
	public void submitSettings() {
		// A username whose UiUtils.textLength is below 5 is rejected here, before any network work
		// starts.
		if (UiUtils.textLength(usernameField.getText().toString()) < 5) {
			Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.adminsetting_loginusername_errorshort),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (UiUtils.textLength(passwordField.getText().toString()) < 5) {
			Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.adminsetting_loginpassword_errorshort),
					Toast.LENGTH_SHORT).show();
			return;
		}
        
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				
				try {
					// The worker thread reads the EditText and Spinner values directly while
					// building the parameters.
					HttpPost httppost = UiUtils.createPost(MainActivity.getBaseUrl() + "/wxml/set_sys.xml");
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// The parameter names depend on the API variant: username and password for the
					// new API, user and pwd for the legacy one, and neither if both checks are
					// false.
					if (UiUtils.isNewApi()) {
						parameters.add(new BasicNameValuePair("username", usernameField.getText().toString()));
						parameters.add(new BasicNameValuePair("password", passwordField.getText().toString()));
					} else if (UiUtils.isLegacyApi()) {
						parameters.add(new BasicNameValuePair("user", usernameField.getText().toString()));
						parameters.add(new BasicNameValuePair("pwd", passwordField.getText().toString()));
					}
					int slot = timeoutSpinner.getSelectedItemPosition();
					int timeoutSec = slot * 5;
					// Position 0 ("1 Min") would give 0 * 5 = 0, so it is sent as 1; position 2
					// gives 10.
					if (timeoutSec == 0) timeoutSec = 1;
					parameters.add(new BasicNameValuePair("timeout", String.valueOf(timeoutSec)));
                    
					int saveSlot = powerSaveSpinner.getSelectedItemPosition();
					int powerSaveSec = saveSlot * 10;
					// For example, position 0 ("OFF") sends 0 and position 4 sends 40.
					parameters.add(new BasicNameValuePair("save", String.valueOf(powerSaveSec)));
					httppost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
                    
					org.apache.http.client.HttpClient httpClient = UiUtils.getHttpClient();
					HttpResponse response = httpClient.execute(httppost);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						String responseString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						if (UiUtils.isAuthLost(responseString))
						{
							((Activity)SettingAdminSetting.this.getContext()).runOnUiThread(new Runnable() { public void run() {
								Toast.makeText(SettingAdminSetting.this.getContext(), 
									R.string.auth_lost, Toast.LENGTH_SHORT)
									.show();
								LoadingDialog.dismiss();
							}});
							Intent i = new Intent();
							i.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(i);
							return; 
						}
                		
						// Success requires both the user flag and the pwd flag set to 1 in the
						// reply; a non-200 status leaves result false.
						result = responseString.indexOf("<user>1</user>") != -1 && responseString.indexOf("<pwd>1</pwd") != -1;
						if (!result)
						{
							// When the user tag is missing from a failed reply, the reply is
							// handed to handleError instead of showing the failure toast.
							String tracker = XmlTextUtils.extractTag(responseString, "user");
							if (tracker == null)
							{
								HttpClient.handleError(getContext());
								return;
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Exceptions go to handleError rather than the timeout toast used by the reset
					// actions.
					HttpClient.handleError(getContext());
					return;
				}
				
				// Reached with result false after a non-200 status or a reply that carries the
				// user tag without the success flags; this shows the failure toast and dismisses
				// the dialog.
				if (!result)
				{
					final boolean ok = result;
					((Activity)getContext()).runOnUiThread(new Runnable(){
						public void run() {
							if(ok)
							{
								Toast.makeText((Activity)getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								((Activity)getContext()).finish();
							}
							else
								Toast.makeText((Activity)getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							LoadingDialog.dismiss();
						}});
					return;
				}
				
				// Compares the edited credentials with the values loaded by fetchSettings; a
				// change in either one ends the current session.
				if (!loginUsername.equals(usernameField.getText().toString()) || !loginPassword.equals(passwordField.getText().toString())) {
					HttpClient.HttpResult res = HttpClient.post(MainActivity.getBaseUrl() + "wxml/login_exit.xml", new String());
					// The logout counts as done only when res.code is 0 and the body contains
					// <logout>1</logout>. It then broadcasts fail-get-data, shows the logout toast
					// and finishes the activity; any other result goes to handleError.
					if (res.code == 0 && res.body.contains("<logout>1</logout>")) {
						Intent i = new Intent();
						i.setAction("com.sydalia.fail.get.data");
						getContext().sendBroadcast(i);
						((Activity)getContext()).runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(getContext(), R.string.quickaccess_logout, Toast.LENGTH_SHORT).show();
							((Activity)getContext()).finish();
						}});
					}
					else
						HttpClient.handleError(getContext());
					return;
				}
				else
				{
					((Activity)getContext()).runOnUiThread(new Runnable() { public void run() {
						// Credentials unchanged: the settings were applied, so the dialog is
						// dismissed and the form stays open.
						LoadingDialog.dismiss();
						Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
					}});
				}
			}
		}).start();
	}

	/**
	 * Empty implementation of Refreshable, so a refresh request does not reload the form; only the
	 * constructor calls fetchSettings.
	 */
	@Override
	public void update() {
	}
}
