/*
 * Builds a WPS settings screen in code and talks to the device's web server over HTTP. The
 * constructor lays out the rows, shows a loading dialog and calls loadWpsState, which reads
 * mark_wps.w.xml on a worker thread; its reply sets wpsEnabled and decides which controls stay
 * usable. Applying a radio choice posts enable=1 or 0 to wxml/wps.xml. Push-button and PIN pairing
 * post start or pin there, then poll wps_end.w.xml until <end> carries a non-zero value, a reply
 * lacks it, or a request fails. Network work runs on new threads and results are posted back
 * through runOnUiThread, so the context must be an Activity.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.ussd.ValuePair;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.BoolHolder;
import com.sydalia.ui.IntHolder;
import com.sydalia.ui.theme.ThemeBase;
import com.http.HttpClient;
import com.http.HttpClient.HttpResult;

public class SetWPSLayout extends LinearLayout implements View.OnClickListener,
		Refreshable {
	static final int titleTextSize = 15;
	static final int labelPadding = 13;
	/**
	 * Opaque light grey that setButtonEnabled paints as a flat background on a disabled button, in
	 * place of the normal drawable.
	 */
	static final int disabledColor = 0xffc6c6c6;
	/**
	 * Static, so every constructed instance overwrites the one shared value with its own
	 * measurement.
	 */
	public static int labelWidth = 20;
	
	MyButton resetButton;
	MyButton pinButton;
	MyButton pbcButton;
	
	FrameLayout rootFrame;
	LinearLayout contentLayout;
	
	EditText pinInput;
	RadioGroup wpsRadioGroup;
	RadioButton disableRadio;
	RadioButton enableRadio;
	Button pbcStartButton;
	Button pinStartButton;
	Button applyButton;
	/**
	 * The device-side state as last read by loadWpsState or confirmed by sendReset; confirmReset
	 * compares the checked radio against it to skip no-op requests.
	 */
	boolean wpsEnabled;
	/**
	 * Holds the raw enc_type text from mark_wps.w.xml; updateState reads its parseIntPair result
	 * as an array with at least two entries.
	 */
	ValuePair wpsInfo;
	public SetWPSLayout(Context context) {
		super(context);
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(), titleTextSize));
		// Bold text width at 15sp plus 10dp, rounded to the nearest pixel: a measured 40.3px plus
		// a 20px padding gives 60.3, and adding 0.5 before the int cast yields 60.
		labelWidth = (int) (p.measureText("WPS   " ) + UiUtils.dpToPx(getContext(), 10) + 0.5f);
		wpsEnabled = false;
		setOrientation(VERTICAL);
		
		int pad = UiUtils.dpToPx(getContext(), 10);
		rootFrame = new FrameLayout(context);
		FrameLayout.LayoutParams fljp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootFrame.setLayoutParams(fljp);
		addView(rootFrame);
		
		
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		

		// contentLayout's margins are LinearLayout parameters, so it sits inside this LinearLayout
		// rather than directly in the FrameLayout; otherwise the pad margins would not apply.
		ViewGroup contentToTouchFrame = new LinearLayout(getContext());
		FrameLayout.LayoutParams contentToTouchFrameLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootFrame.addView(contentToTouchFrame, contentToTouchFrameLp);
		
	
		LinearLayout.LayoutParams contentlayoutLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentlayoutLp.setMargins(pad, pad, pad, pad);
		contentLayout.setLayoutParams(contentlayoutLp);
		contentToTouchFrame.addView(contentLayout);
		
		// build must come before loadWpsState, because the reply's UI callback checks radios and
		// enables or disables the buttons created here.
		build();
		// Dismissing first closes any loading dialog that is already up, so only this one remains;
		// loadWpsState dismisses it on success or network failure.
		LoadingDialog.dismiss();
		String title = "";
		LoadingDialog.show(getContext(), title, getContext().getString(R.string.please_wait));
		loadWpsState();
		
	}
	
	/**
	 * Reached from the apply button and from the reset branch of onClick. Confirming shows the
	 * loading dialog and hands off to sendReset; cancelling does nothing and leaves the radios as
	 * they are.
	 */
	private void confirmReset(){
		// If the selected radio already matches the device's state, as last read or applied, nothing
		// is sent. Only a real change reaches the confirm dialog.
		if(wpsEnabled){
			if(enableRadio.isChecked()){
				Toast.makeText(getContext(), "The WPS is already Enabled.", Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			if(disableRadio.isChecked()){
				Toast.makeText(getContext(), "The WPS is already Disabled.", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		AlertDialog dlg;
		dlg = new AlertDialog.Builder(getContext())
		.setMessage(
				ResourceUtils.getString(getContext(), R.string.wifisetting_reset))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String title = "";
						LoadingDialog.show(getContext(), title, getContext().getString(R.string.please_wait));
						sendReset();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					
					}})
				.create();
		dlg.show();
	}
	private void sendReset(){
		// Runs the request off the UI thread. The radio state is read on this worker thread at
		// send time, and again on the UI thread once the reply is in.
		new Thread(new Runnable(){
				@Override
			public void run() {
				final String wpsAddress = "wxml/wps.xml";
				String address = null;
				// Joins base URL and path with one slash: a base ending in "/" gets the path
				// appended directly, otherwise "/" is inserted between them.
				if(MainActivity.getBaseUrl().endsWith("/")){
					address = MainActivity.getBaseUrl() + wpsAddress;
				}else{
					address = MainActivity.getBaseUrl() + "/" + wpsAddress;
				}
				StringBuffer buf = new StringBuffer();					
				boolean success = false;
				
				// With neither radio checked the body stays empty and the post carries no enable
				// parameter.
				if (enableRadio.isChecked()) {
					HttpClient.appendParam(buf, "enable", "1");
                } else if (disableRadio.isChecked()) {
                	HttpClient.appendParam(buf, "enable", "0");
                }								
				HttpResult result = HttpClient.post(address, buf.toString());
				// A non-zero result code leaves success false, so the UI step below shows the
				// failure toast.
				if(result.code == 0){
					String response = result.body;
					Log.v("ADDC", "\nresoult=\n"+response);
					if(UiUtils.isAuthLost(response)){
						((Activity)getContext()).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost,
										Toast.LENGTH_SHORT).show();
								LoadingDialog.dismiss();
							}
						});
						// Announces the lost session to the rest of the app; the return skips the
						// success/failure UI step, since the toast and dismissal above already
						// ran.
						Intent i = new Intent();
						i.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(i);
						return;
					}
					
					// Success requires <state>1</state> in the reply. A reply with a state tag but
					// another value falls through to the failure branch, which shows a failure
					// toast. A reply with no state tag at all is handed to the session error
					// handler.
					if(response.indexOf("<state>1</state>") != -1){
						success = true;
					}else{
						String state = XmlTextUtils.extractTag(response, "state");
						if(state == null){
							HttpClient.handleError(getContext());
							return;
						}
					}
				}
				// The anonymous Runnable below can only capture effectively final locals, and
				// success is reassigned above, so it is copied here.
				final boolean succeeded = success;
				((Activity)getContext()).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(succeeded){
							Toast.makeText(getContext(), R.string.operation_succeeds,
									Toast.LENGTH_SHORT).show();
							// wpsEnabled changes only after a confirmed success, so a failed
							// request keeps the previous state for the next confirmReset check.
							wpsEnabled = enableRadio.isChecked();
							if (enableRadio.isChecked()) {
								applyState("1");  
				            } else if (disableRadio.isChecked()) {
				            	applyState("0");  
				            } 
						}else{
							Toast.makeText(getContext(), R.string.operation_failed,
									Toast.LENGTH_SHORT).show();
						}
						LoadingDialog.dismiss();
					}
				});
			}
		}).start();
	}
	

	// WPS PIN checksum: the weighted digit sum must be a multiple of 10
	private boolean isValidPin(int pin){
		// Digits are taken from the most significant of eight places, weighted 3,1,3,1,3,1,3,1.
		// For 12345670 the sum is 3+2+9+4+15+6+21+0=60, so it passes. Shorter numbers are read as
		// zero-padded on the left, so 1234 gives 3+2+9+4=18 and fails.
		int sum = 0;
		sum += (pin / 10000000) % 10 * 3;
		sum += (pin / 1000000) % 10 * 1;
		sum += (pin / 100000) % 10 * 3;
		sum += (pin / 10000) % 10 * 1;
		sum += (pin / 1000) % 10 * 3;
		sum += (pin / 100) % 10 * 1;
		sum += (pin / 10) % 10 * 3;
		sum += (pin / 1) % 10 * 1;
		if(sum % 10 == 0){
			return true;
		}
		return false;
	}
	
	
	@Override
	public void onClick(View view) {
		// Matches the clicked view by identity against the three fields. The reset branch shows a
		// long warning toast before the confirm dialog.
		if(view == resetButton){
			Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.wpssetting_wps_resetwarning),
					Toast.LENGTH_LONG).show();
			confirmReset();
		}else if(view == pinButton){
			onPinClicked();
		}else if(view == pbcButton){
			onPbcClicked();
		}
	}

	/**
	 * Static gate before push-button pairing. It is allowed only when brd is "1" and enc_type
	 * splits on commas into exactly two parts, neither equal to "1". For example, "0,2" with brd
	 * "1" starts startPbc on the UI thread, while "1,0" or a non-zero result code shows the
	 * refusal toast.
	 */
	static public void checkWpsAllowed(final Context context){
		new Thread(new Runnable(){
			@Override
			public void run() {
				boolean readCfgAllowed = false;
				HttpResult result = HttpClient.get(MainActivity.getBaseUrl().endsWith("/") ? MainActivity.getBaseUrl() + "mark_wps.w.xml" : MainActivity.getBaseUrl() + "/mark_wps.w.xml");
				if (result.code == 0) {
					String xmlStr = result.body;
					String enc_type = XmlTextUtils.extractBetween(xmlStr, "<enc_type>",
							"</enc_type>");
					String brd = XmlTextUtils.extractBetween(xmlStr, "<brd>", "</brd>");
					String[] split = enc_type.split(",");
					if (split.length == 2 && brd.equals("1")
							&& !split[0].equals("1")
							&& !split[1].equals("1")
							) {
						readCfgAllowed = true;
					}
				}
				if(readCfgAllowed){
					((Activity)context).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							startPbc(context);
						}
					});
					
				}else{
					((Activity)context).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(context, "Operate failed. WPS is not allow.",
		                            Toast.LENGTH_SHORT).show();
						}
					});
					
				}
			}
			
		}).start();
	}
	
	/**
	 * Static, and coordinates four threads through shared holders: the start post, the stop post,
	 * a countdown and a poll of wps_end.w.xml. The dialog cannot be cancelled, so it closes only
	 * through the stop button, the countdown reaching zero, a finished poll or a failed request.
	 */
	static public void startPbc(final Context context){
		// Set once the start post returns, whatever its result; the poll thread waits on it in
		// 300ms steps so it never polls before the start request has gone out.
		final BoolHolder startSent = new BoolHolder();
		startSent.value = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = MainActivity.getBaseUrl().endsWith("/") ? MainActivity
						.getBaseUrl() + "wxml/wps.xml" : MainActivity.getBaseUrl() + "/wxml/wps.xml";
				StringBuffer buf = new StringBuffer();
				HttpClient.appendParam(buf, "start", "1");
				HttpClient.post(address, buf.toString());
				startSent.value = true;
			}
		}).start();

		// Set by the stop button, a finished poll or a failed request; both loops check it at the
		// top of each pass and exit.
		final BoolHolder finished = new BoolHolder();
		finished.value = false;
		
		int pad10 = UiUtils.dpToPx(context, 10);
		LinearLayout content = new LinearLayout(context);
		content.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);

		final TextView dialogMessageTextView = new TextView(context);
		UiUtils.applyLinearLayoutParams(dialogMessageTextView);
		dialogMessageTextView.setGravity(Gravity.CENTER);
		dialogMessageTextView.setTextSize(15);
		dialogMessageTextView.setTextColor(Color.BLACK);
		dialogMessageTextView.setPadding(0, pad10, 0, pad10);

		MyButton stopButton = ThemeBase.createButton(context);
		UiUtils.applyLinearLayoutParams(stopButton).setMargins(pad10, 0, pad10, pad10);
		stopButton.setText(ResourceUtils.getString(context, R.string.wpssetting_pbc_dialog_stop));

		content.addView(dialogMessageTextView);
		content.addView(stopButton);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();

		dialog.setCancelable(false);
		dialog.setView(content);
		dialog.show();

		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets finished before posting stop=1, so the countdown and poll loops end on
				// their next check.
				dialog.dismiss();
				finished.value = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String address = MainActivity.getBaseUrl().endsWith("/") ? MainActivity
								.getBaseUrl() + "wxml/wps.xml" : MainActivity.getBaseUrl() + "/wxml/wps.xml";
						StringBuffer buf = new StringBuffer();
						HttpClient.appendParam(buf, "stop", "1");
						HttpClient.post(address, buf.toString());
					}
				}).start();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shows the prompt followed by 120s, then 119s, and so on once per second down to
				// 0s, then dismisses the dialog about a second later. Reaching zero only breaks
				// this loop and does not set finished, so the poll thread keeps its own exit
				// rules.
				final IntHolder counter = new IntHolder();
				counter.value = 120;
				final String prompt = ResourceUtils.getString(context, R.string.wpssetting_pbc_dialog_message);
				
				while (!finished.value) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String secondStr = String.valueOf(counter.value)+"s";
							dialogMessageTextView.setText(prompt + secondStr);
						}
					});
				    try{
				    	Thread.sleep(1000);
				    }catch (Exception e) {
						e.printStackTrace();
					}
					if (counter.value == 0) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						});
						break;
					}

					counter.value--;
				}
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = MainActivity.getBaseUrl().endsWith("/") ? MainActivity
						.getBaseUrl() + "wps_end.w.xml"
						: MainActivity.getBaseUrl() + "/wps_end.w.xml";

				// Once the start post has returned, polls every 500ms. A reply containing <end> is
				// judged on the UI thread: "0" means pairing is still running, and any other value
				// ends it. A reply without <end> ends the poll, after an auth-lost broadcast if
				// the session is gone; a failed request shows a toast.
				while (!finished.value) {
					if (!startSent.value) {
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
						continue;
					}

					boolean endReached = false;
					HttpResult result = HttpClient.get(address);
					if (result.code == 0) {
						String response = result.body;

						if (response.indexOf("<end>") != -1) {
							endReached = true;
							final String endValue = XmlTextUtils.extractBetween(response,
									"<end>", "</end>");
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// finished is set later on the UI thread, so the check at the
									// else branch may still read false; the loop then sleeps 500ms
									// and tests again before making another request.
									if (!endValue.equals("0")) {
										finished.value = true;
										dialog.dismiss();
									}
								}
							});
						}
						
						if (!endReached) {
							if (UiUtils.isAuthLost(response)) {
								Intent i = new Intent();
								i.setAction("com.sydalia.webserver.auth.lost");
								context.sendBroadcast(i);

								finished.value = true;
								dialog.dismiss();
								return;
							}
							finished.value = true;
							dialog.dismiss();
							return;
						} else {
							if (finished.value) {
								return;
							}
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							continue;
						}
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(context,
										R.string.getting_data_failed,
										Toast.LENGTH_SHORT).show();
							}
						});
						finished.value = true;
						dialog.dismiss();
						return;
					}
				}
			}
		}).start();
	}
	
	/**
	 * Starts push-button pairing directly, without the checkWpsAllowed gate.
	 */
	private void onPbcClicked(){
		startPbc(getContext());
	}
	
	/**
	 * Shows a cancelable loading dialog; cancelling only hides it with a toast, and the worker
	 * keeps running. Pairing succeeds only if the pin post's reply contains
	 * <start_pin>1</start_pin>. After that, wps_end.w.xml is polled every 500ms with no count
	 * limit, for as long as each reply carries <end>0</end>; a non-zero end or a reply without
	 * <end> dismisses the dialog quietly.
	 */
	private void startPinPairing(){
		LoadingDialog.dismiss();
		String title ="";
		LoadingDialog.show(getContext(), title, getContext().getString(R.string.please_wait));
		LoadingDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.wpssetting_pin_dialoghidewarning),
						Toast.LENGTH_SHORT).show();
			}
		});
		// The worker dismisses this captured dialog instance rather than looking LoadingDialog up
		// again later.
		final ProgressDialog progress = LoadingDialog.getDialog(); 
		progress.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = MainActivity.getBaseUrl().endsWith("/") ? MainActivity
						.getBaseUrl() + "wxml/wps.xml" : MainActivity.getBaseUrl() + "/wxml/wps.xml";
				StringBuffer buf = new StringBuffer();
				// The field text is sent as typed; the numeric input type and the 4-or-8 length
				// rule on the start button are the only limits on it here.
				HttpClient.appendParam(buf, "pin", pinInput.getText().toString());
				HttpResult result = HttpClient.post(address, buf.toString());
				if (result.code != 0 || result.body.indexOf("<start_pin>1</start_pin>") == -1) {
					((Activity)getContext()).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							progress.dismiss();
							Toast.makeText(getContext(), R.string.operation_failed,
									Toast.LENGTH_SHORT).show();
						}							
					});
					return;
				}
				address = MainActivity.getBaseUrl().endsWith("/") ? MainActivity
						.getBaseUrl() + "wps_end.w.xml"
						: MainActivity.getBaseUrl() + "/wps_end.w.xml";
				while (true) {
					result = HttpClient.get(address);
					if (result.code == 0) {
						String response = result.body;
						boolean end = false;
						if (response.indexOf("<end>") != -1) {
							String endStr = XmlTextUtils
									.extractBetween(response, "<end>", "</end>");
							if (!endStr.equals("0")) {
								((Activity)getContext()).runOnUiThread(new Runnable(){
									@Override
									public void run() {
										progress.dismiss();
									}
								});
								return;
							}
							end = true;
						}

						if (!end) {
							if (UiUtils.isAuthLost(response)) {
								Intent i = new Intent();
								i.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(i);
								((Activity)getContext()).runOnUiThread(new Runnable(){
									@Override
									public void run() {
										progress.dismiss();
									}
								});
								return;
							}
							((Activity)getContext()).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									progress.dismiss();
								}
							});
							return;
						} else {
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							continue;
						}

					} else {
						((Activity)getContext()).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(getContext(), R.string.getting_data_failed,
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				}
			}

		}).start();
		
	}
	/**
	 * Integer.valueOf throws on an empty or non-numeric text, or on a value beyond int range; the
	 * catch only prints the trace, so the click has no visible effect. Four-character PINs skip
	 * the checksum. For others, 12345670 starts at once, while 12345678 (sum 68) shows the warning
	 * first and still starts if confirmed.
	 */
	private void onPinClicked(){
		try{
			String pin = pinInput.getText().toString();
			int pinValue = Integer.valueOf(pin);
			if(pin.length() != 4 && !isValidPin(pinValue)){
				AlertDialog dlg;
				dlg = new AlertDialog.Builder(getContext())
				.setMessage(
						ResourceUtils.getString(getContext(), R.string.wpssetting_pin_checksumwarning))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								startPinPairing();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}})
						.create();
				dlg.show();
			}else {
				startPinPairing();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returning true consumes every touch event, so views beneath a view using this listener
	 * receive none.
	 */
	private class QuarantineOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	/**
	 * Returns a full-size, half-transparent black layer that swallows touches through
	 * QuarantineOnTouchListener.
	 */
	private LinearLayout getTouchQuarantine(){
		LinearLayout quarentine = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		quarentine.setLayoutParams(layoutParams);
		quarentine.setBackgroundColor(Color.parseColor("#8f000000"));
		quarentine.setOnTouchListener(new QuarantineOnTouchListener());
		return quarentine;
	}

	
	/**
	 * Appends a label-plus-input row to contentLayout and returns only the input. Zero widths with
	 * weights 1 and 3 split the row 1:3. The dp margins round to the nearest pixel: at density
	 * 2.0, 5*2+0.5 gives 10.
	 */
	private EditText createInputRow(String labelText, int maxInputLen,
			boolean readonly) {
		Context ctx = getContext();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(HORIZONTAL);

		TextView labelTextView = new TextView(ctx);
		labelTextView.setTextSize(15);
		labelTextView.setTextColor(Color.BLACK);
		labelTextView.setText(labelText);
		labelTextView.setFocusableInTouchMode(true);

		
		LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		llparam.gravity = Gravity.CENTER_VERTICAL;
		llparam.leftMargin = (int) (dm.density * 5 + 0.5f);
		llparam.weight = 1;
		labelTextView.setLayoutParams(llparam);

		EditText inputEditText = new EditText(ctx);
		inputEditText.setTextSize(15);
		inputEditText.setTextColor(Color.BLACK);
		UiUtils.setMaxLength(inputEditText, maxInputLen);
		UiUtils.applyInputStyle(inputEditText);
		if (readonly) {
			UiUtils.setEditable(inputEditText, false);
		}

		llparam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		llparam.gravity = Gravity.CENTER_VERTICAL;
		llparam.leftMargin = (int) (dm.density * 5 + 0.5f);
		llparam.rightMargin = (int) (dm.density * 5 + 0.5f);
		llparam.weight = 3;
		inputEditText.setLayoutParams(llparam);

		ll.addView(labelTextView);
		ll.addView(inputEditText);

		llparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llparam.topMargin = (int) (dm.density * 10 + 0.5f);
		contentLayout.addView(ll, llparam);

		return inputEditText;
	}
	
	/**
	 * Only radios[0] and radios[1] are used, and fewer than two throw
	 * ArrayIndexOutOfBoundsException. build relies on this order, reading child 0 as disable and
	 * child 1 as enable. The group has the same 1:3 weight split with its label as input rows.
	 */
	private RadioGroup createRadioRow(String label, String... radios) {
		Context ctx = getContext();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();

		int pad = (int) (dm.density * 5 + 0.5f);

		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(HORIZONTAL);

		TextView labelTextView = new TextView(ctx);
		labelTextView.setTextSize(15);
		labelTextView.setTextColor(Color.BLACK);
		labelTextView.setText(label);
		labelTextView.setFocusableInTouchMode(true);

		LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		llparam.gravity = Gravity.CENTER_VERTICAL;
		llparam.leftMargin = pad;
		llparam.weight = 1;
		labelTextView.setLayoutParams(llparam);

		RadioGroup rg = new RadioGroup(ctx);
		rg.setOrientation(RadioGroup.HORIZONTAL);

		llparam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		llparam.gravity = Gravity.CENTER_VERTICAL;
		llparam.weight = 3;
		
		rg.setPadding(pad, pad, pad, pad);
		rg.setLayoutParams(llparam);

		RadioButton radioButton = new RadioButton(ctx);
		radioButton.setTextSize(11);
		radioButton.setTextColor(Color.BLACK);
		radioButton.setText(radios[0]);
		radioButton.setSingleLine();
		llparam = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		llparam.gravity = Gravity.CENTER_VERTICAL;
		llparam.weight = 1;
		radioButton.setLayoutParams(llparam);

		RadioButton secondRadioButton = new RadioButton(ctx);
		secondRadioButton.setTextSize(11);
		secondRadioButton.setTextColor(Color.BLACK);
		secondRadioButton.setText(radios[1]);
		secondRadioButton.setSingleLine();
		llparam = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		llparam.gravity = Gravity.CENTER_VERTICAL;
		llparam.weight = 1;
		secondRadioButton.setLayoutParams(llparam);

		rg.addView(radioButton);
		rg.addView(secondRadioButton);

		ll.addView(labelTextView);
		ll.addView(rg);

		llparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llparam.topMargin = (int) (dm.density * 15 + 0.5f);
		llparam.bottomMargin = (int) (dm.density * 5 + 0.5f);
		contentLayout.addView(ll, llparam);

		return rg;

	}

	/**
	 * Adds a right-aligned button to contentLayout. addLine follows it with a full-width 1px white
	 * divider.
	 */
	private Button createButton(String text, boolean addLine) {
		Context ctx = getContext();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		int pad = (int) (dm.density * 5 + 0.5f);

		Button btn = new Button(ctx);
		btn.setTextSize(15);
		btn.setTextColor(Color.BLACK);
		btn.setText(text);
		btn.setBackgroundResource(R.drawable.bg_btn_custom);
		btn.setPadding(pad * 2, 0, pad * 2, 0);

		LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		llparam.gravity = Gravity.RIGHT;
		llparam.topMargin = (int) (dm.density * 10 + 0.5f);
		llparam.rightMargin = pad;
		btn.setLayoutParams(llparam);
		contentLayout.addView(btn);

		if (addLine) {
			View v = new View(ctx);
			int bg = Color.WHITE;
			v.setBackgroundColor(bg);
			llparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			llparam.topMargin = pad;
			llparam.leftMargin = pad;
			llparam.rightMargin = pad;
			v.setLayoutParams(llparam);
			contentLayout.addView(v, llparam);
		}

		return btn;
	}

	/**
	 * With one text, adds a single small wrapped line. With two or more, adds a label/value row
	 * split 1:3 that uses only the first two texts, leaving any later array slots null. With no
	 * texts the else branch reads texts[0] and throws.
	 */
	private TextView[] createTextRow(String... texts) {
		Context ctx = getContext();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();

		int pad = (int) (dm.density * 5 + 0.5f);

		TextView[] views = new TextView[texts.length];

		if (views.length == 1) {
			TextView itemTextView = new TextView(ctx);
			itemTextView.setTextSize(11);
			itemTextView.setTextColor(Color.BLACK);
			itemTextView.setText(texts[0]);

			views[0] = itemTextView;

			LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llparam.topMargin = pad;
			llparam.rightMargin = pad;
			llparam.leftMargin = pad;
			itemTextView.setLayoutParams(llparam);

			contentLayout.addView(itemTextView);
		} else {
			LinearLayout ll = new LinearLayout(ctx);
			ll.setOrientation(HORIZONTAL);

			LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
			llparam.gravity = Gravity.CENTER_VERTICAL;
			llparam.leftMargin = pad;
			llparam.weight = 1;

			TextView labelTextView = new TextView(ctx);
			labelTextView.setTextSize(15);
			labelTextView.setTextColor(Color.BLACK);
			labelTextView.setText(texts[0]);
			labelTextView.setFocusableInTouchMode(true);
			labelTextView.setLayoutParams(llparam);

			TextView itemTextView = new TextView(ctx);
			itemTextView.setTextSize(13);
			itemTextView.setTextColor(Color.BLACK);
			itemTextView.setText(texts[1]);

			llparam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			llparam.gravity = Gravity.CENTER_VERTICAL;
			llparam.leftMargin = (int) (dm.density * 5 + 0.5f);
			llparam.rightMargin = (int) (dm.density * 5 + 0.5f);
			llparam.weight = 3;
			itemTextView.setLayoutParams(llparam);

			ll.addView(labelTextView);
			ll.addView(itemTextView);

			views[0] = labelTextView;
			views[1] = itemTextView;
			llparam = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llparam.topMargin = (int) (dm.density * 10 + 0.5f);
			ll.setLayoutParams(llparam);
			contentLayout.addView(ll);
		}
		return views;
	}
	
	/**
	 * Enabling restores the custom drawable, since disabling replaced it with a flat colour.
	 */
	private void setButtonEnabled(Button button, boolean enable){
		if(enable){
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.bg_btn_custom);
		}else{
			button.setEnabled(false);
			button.setBackgroundColor(disabledColor);
		}
	}
	
	/**
	 * Adds rows top to bottom in call order: warning text, WPS radios, notice, apply, push-button
	 * text and start, then PIN input and its start button.
	 */
	private void build() {
		createTextRow(ResourceUtils.getString(getContext(), R.string.wpssetting_wps_warning));
		wpsRadioGroup = createRadioRow(getContext().getResources().getString(R.string.wpssetting_wps), getContext().getResources().getString(R.string.wpssetting_wps_disable),getContext().getResources().getString(R.string.wpssetting_wps_enable));
		disableRadio = (RadioButton)wpsRadioGroup.getChildAt(0);
		enableRadio = (RadioButton)wpsRadioGroup.getChildAt(1);
		createTextRow(ResourceUtils.getString(getContext(), R.string.wpssetting_wps_notice));
		applyButton = createButton(ResourceUtils.getString(getContext(), R.string.wpssetting_wps_apply), true);
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmReset();
			}
		});
		createTextRow(ResourceUtils.getString(getContext(), R.string.wpssetting_pbc),
				ResourceUtils.getString(getContext(), R.string.wpssetting_pbc_detals));
		pbcStartButton = createButton(ResourceUtils.getString(getContext(), R.string.wpssetting_pbc_start), true);
		pbcStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPbcClicked();
			}
		});
		// Allows up to 32 characters, though the text watcher below enables the start button only
		// at exactly 4 or 8.
		pinInput = createInputRow(ResourceUtils.getString(getContext(), R.string.wpssetting_pin), 32, false);
		pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		pinStartButton = createButton(ResourceUtils
				.getString(getContext(), R.string.wpssetting_pbc_start), false);
		pinStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPinClicked();
			}
		});
		pinInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				int len = arg0.toString().length();
				if(len == 4 || len ==8){
					setButtonEnabled(pinStartButton, true);
				}else{
					setButtonEnabled(pinStartButton, false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}
	/**
	 * Needs both <state> and <wps> in the reply. On success, enc_type goes into wpsInfo before
	 * updateState runs on the UI thread, and the loading dialog is dismissed after a further
	 * 500ms. A reply missing either tag sends an auth-lost or fail-get-data broadcast instead. A
	 * failed request shows a toast, dismisses the dialog and sends the fail-get-data broadcast.
	 */
	public void loadWpsState(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = MainActivity.getBaseUrl().endsWith("/") ? MainActivity.getBaseUrl() + "mark_wps.w.xml" : MainActivity.getBaseUrl() + "/mark_wps.w.xml";
				HttpResult result = HttpClient.get(address);
				if (result.code == 0) {
					boolean success = true;
					String xml = result.body;

					if (xml.indexOf("<state>") != -1 && xml.indexOf("<wps>") != -1){
						final String state = XmlTextUtils.extractBetween(xml, "<state>", "</state>");
						String enc_type = XmlTextUtils.extractBetween(xml, "<enc_type>", "</enc_type>");
						final String brd = XmlTextUtils.extractBetween(xml, "<brd>", "</brd>");
						wpsInfo = new ValuePair();
						wpsInfo.value = enc_type;
						
						((Activity)getContext()).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								updateState(state, wpsInfo.parseIntPair(), brd);
							}
						});
					}else{
						success = false;
					}
					
					if (success) {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						((Activity)getContext()).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								LoadingDialog.dismiss();
							}
						});
					} else {
						if(UiUtils.isAuthLost(xml)){
							Intent i = new Intent();
							i.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(i);
						}else{
							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(i);
						}
					}
				} else {
					((Activity)getContext()).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							LoadingDialog.dismiss();
							Toast.makeText(getContext(), R.string.getting_data_failed,
									Toast.LENGTH_SHORT).show();
							
							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(i);
						}
					});
					
				}
			}
			
		}).start();
	}
	/**
	 * Keeps the controls usable only when isBroadCast is "1" and the first enc entry is 0, or the
	 * first is neither 1 nor 2 and the second is not 1. For example, [0,1] and [3,0] stay usable,
	 * while [2,0] and [3,1] lock every control with the radio showing the current state.
	 */
	private void updateState(String state, int wps[], String isBroadCast){
		if(state.equals("1")){
			wpsEnabled = true;
		}else{
			wpsEnabled = false;
		}
		
		boolean enable = false;
		if(wpsInfo != null && isBroadCast.equals("1")){
			int[] encTypes = wpsInfo.parseIntPair();
			if(encTypes[0] == 0 || (encTypes[0] != 1 && encTypes[0] != 2 && encTypes[1] != 1)){
				enable = true;
			}
		}
		if(enable){
			applyState(state);
		}else{
			if(!state.equals("1")){
				disableRadio.setChecked(true);
			}else{
				enableRadio.setChecked(true);
			}
			setButtonEnabled(pbcStartButton, false);
			setButtonEnabled(applyButton, false);
			setButtonEnabled(pinStartButton, false);
			disableRadio.setEnabled(false);
			enableRadio.setEnabled(false);
			pinInput.setEnabled(false);
		}
	}
	/**
	 * Used after loading and after a confirmed change. Any state other than "1" counts as
	 * disabled, which turns off both start buttons and the PIN field. The apply button and the
	 * radios stay as they were.
	 */
	private void applyState(String state){
		if(!state.equals("1")){
			disableRadio.setChecked(true);
			setButtonEnabled(pbcStartButton, false);
			setButtonEnabled(pinStartButton, false);
			pinInput.setEnabled(false);
		}else{
			enableRadio.setChecked(true);
			setButtonEnabled(pbcStartButton, true);
			pinInput.setEnabled(true);
			// Here the PIN start button is re-enabled for 4 or 8 digits, as in the text watcher
			// in build().
			int pinLen = pinInput.getText().toString().length();
			if(pinLen == 4 || pinLen == 8){
				setButtonEnabled(pinStartButton, true);
			}else{
				setButtonEnabled(pinStartButton, false);
			}
		}
	}
	/**
	 * The refresh callback does nothing here; state is read only at construction through
	 * loadWpsState.
	 */
	@Override
	public void update() {
		
	}
}
