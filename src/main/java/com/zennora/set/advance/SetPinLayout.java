/*
 * Builds a SIM PIN management screen and talks to a local web server to read and change the PIN
 * state. The constructor lays out an operation spinner, a PIN row, a new-PIN row, an attempts
 * label and an Apply button, then shows a loading dialog and calls loadState on a background
 * thread. The fetched state code decides, in applyState, which operations the spinner offers and
 * which rows are visible. Spinner selections relabel the rows, and Apply validates input lengths
 * before submitPin posts a numbered action. The view must be hosted by an Activity, because the
 * worker threads cast the context to post back to the UI thread and to finish it.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.http.HttpClient.HttpResult;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResourceUtils;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.zennora.set.TextListAdapter;

import java.util.ArrayList;

public class SetPinLayout extends LinearLayout implements Refreshable {

	/**
	 * Stays null until applyState first runs, so onApply does nothing before the first state load.
	 * Its display text is the only record of which operation the user picked.
	 */
	TextListAdapter adapter;
	LinearLayout rootLayout = null;
	LinearLayout newPinRow = null;
	Spinner operationSpinner = null;
	EditText pinInput, newPinInput = null;
	/**
	 * These labels are static, so every constructor overwrites them for all instances. Operations
	 * are told apart by comparing them with equals() against the adapter's display text, so the
	 * five strings must differ from one another.
	 */
	public static String enabledLabel;
	public static String disabledLabel;
	public static String changeLabel;
	public static String pukLockedLabel;
	public static String verifyLabel;
	/**
	 * This is only a starting value; the constructor replaces it with a measured width before any
	 * row is built.
	 */
	public static int labelWidth = 20;
	int textSize = 15;
	TextView attemptsLabel;
	TextView pinLabel = null;
	TextView newPinLabel = null;
	Button applyButton;

	public SetPinLayout(Context context) {
		super(context);

		enabledLabel = context.getResources().getString(R.string.w_pinenabled);
		disabledLabel = context.getResources()
				.getString(R.string.w_pindisabled);
		changeLabel = context.getResources().getString(R.string.w_pinchange);
		pukLockedLabel = context.getResources().getString(R.string.w_pinpuklocked);
		verifyLabel = context.getResources().getString(R.string.w_pinverify);

		// Compute label width
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// The width is the bold text width at 15sp plus 10dp, rounded by adding 0.5 before
		// truncating. For example, text measuring 150px plus 20px (10dp at density 2) gives
		// (int)170.5 = 170.
		labelWidth = (int) (paint.measureText("PIN Operation   ")
				+ UiUtils.dpToPx(getContext(), 10) + 0.5f);

		// Root
		int margin = UiUtils.dpToPx(getContext(), 10);
		setOrientation(VERTICAL);
		rootLayout = new LinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(margin, margin, margin, margin);
		rootLayout.setLayoutParams(params);

		// Input rows
		buildOperationRow();
		buildPinRow();
		buildNewPinRow();
		buildActionRow();

		// Append
		addView(rootLayout);

		// Dismissing first replaces any dialog already showing. loadState dismisses this one once
		// the state has been applied.
		LoadingDialog.dismiss();
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		// Load UI
		loadState();
	}

	/**
	 * Adds the button to rootLayout as a side effect, so the call position decides where it
	 * appears. Dimensions are dp values rounded to pixels: at density 2 the padding is 10px, the
	 * horizontal padding 20px and the top margin 20px.
	 */
	private Button createButton(String label) {
		Context context = getContext();
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (5 * density + 0.5f);

		// Button
		Button button = new Button(context);
		button.setTextSize(15);
		button.setTextColor(Color.BLACK);
		button.setText(label);
		button.setBackgroundResource(R.drawable.bg_btn_custom);
		button.setPadding(padding * 2, 0, padding * 2, 0);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		params.topMargin = (int) (10 * density + 0.5f);
		params.rightMargin = padding;
		button.setLayoutParams(params);

		rootLayout.addView(button);

		return button;
	}
	/**
	 * Like createButton, this appends the view to rootLayout itself. It returns a centered red
	 * TextView with a 15dp top margin (rounded to pixels).
	 */
	private TextView createLabel(String label) {
		Context context = getContext();
		float density = context.getResources().getDisplayMetrics().density;

		// Label
		TextView labelView = new TextView(context);
		labelView.setGravity(Gravity.CENTER);
		labelView.setTextSize(15);
		labelView.setTextColor(Color.RED);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (15 * density + 0.5f);
		labelView.setLayoutParams(params);
		rootLayout.addView(labelView);

		return labelView;
	}
	void buildActionRow() {
		// Apply button
		attemptsLabel = createLabel("");
		applyButton = createButton(ResourceUtils.getString(getContext(),
				R.string.apply));
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onApply();
			}
		});
	}

	// Process received XML data
	private void applyState(final String dsc, final String state, final String pinAttempts, final String pukAttempst) {
		try {
			switch (Integer.valueOf(state)) {
			case 2: { // Verify
				pinInput.setHint(ResourceUtils.getString(getContext(),
						R.string.pinsetting_pincode_hint));
				pinLabel.setText(ResourceUtils.getString(getContext(),
						R.string.pinsetting_pincode));
				// Verifying needs only the current PIN, so the new-PIN row is hidden.
				newPinRow.setVisibility(GONE);

				ArrayList<String> list = new ArrayList<String>();
				list.add(verifyLabel);
				if (adapter == null) {
					adapter = new TextListAdapter(list, textSize,
							getContext());
					// The adapter is set again in both branches so the spinner reloads the
					// replaced item list.
					operationSpinner.setAdapter(adapter);
				} else {
					adapter.updateItems(list, getContext());
					operationSpinner.setAdapter(adapter);
				}
				if (!pinAttempts.equals("-")) {
					attemptsLabel.setText(ResourceUtils.getString(getContext(),
							R.string.pinsetting_remainingofattempts)+pinAttempts);
				}
				break;
			}
			case 0: { // Disabled
				pinInput.setHint(ResourceUtils.getString(getContext(),
						R.string.pinsetting_pincode_hint));
				pinLabel.setText(ResourceUtils.getString(getContext(),
						R.string.pinsetting_pincode));
				newPinRow.setVisibility(GONE);

				ArrayList<String> list = new ArrayList<String>();
				// When the PIN is disabled, the only choice offered is the enable label, which
				// submitPin sends as action 0.
				list.add(enabledLabel);
				if (adapter == null) {
					adapter = new TextListAdapter(list, textSize,
							getContext());
					operationSpinner.setAdapter(adapter);
				} else {
					adapter.updateItems(list, getContext());
					operationSpinner.setAdapter(adapter);

				}
				if (!pinAttempts.equals("-")) {
					attemptsLabel.setText(ResourceUtils.getString(getContext(),
							R.string.pinsetting_remainingofattempts)+pinAttempts);
				}else{
					attemptsLabel.setText(ResourceUtils.getString(getContext(),
							R.string.pinsetting_remainingofattempts)+"NaN");
				}
				break;
			}
			case 1: { // Enabled
				pinInput.setHint(ResourceUtils.getString(getContext(),
						R.string.pinsetting_pincode_hint));
				pinLabel.setText(ResourceUtils.getString(getContext(),
						R.string.pinsetting_pincode));
				newPinRow.setVisibility(GONE);

				ArrayList<String> list = new ArrayList<String>();
				list.add(disabledLabel);
				// With the PIN enabled, two choices are offered. The spinner listener shows the
				// new-PIN row only when the change label is selected.
				list.add(changeLabel);
				if (adapter == null) {
					adapter = new TextListAdapter(list, textSize,
							getContext());
					operationSpinner.setAdapter(adapter);
				} else {
					adapter.updateItems(list, getContext());
					operationSpinner.setAdapter(adapter);
				}
				if (!pinAttempts.equals("-")) {
					attemptsLabel.setText(ResourceUtils.getString(getContext(),
							R.string.pinsetting_remainingofattempts)+pinAttempts);
				}
				break;
			}
			// When PUK-locked, the first field takes the PUK and the second the new PIN. The
			// attempts shown come from the PUK count rather than the PIN count.
			case 3: { // PUK-LOCKED
				pinInput.setHint(ResourceUtils.getString(getContext(),
						R.string.pinsetting_pukcode_hint));
				newPinInput.setHint(ResourceUtils.getString(getContext(),
						R.string.pinsetting_pincode_hint));
				pinLabel.setText(ResourceUtils.getString(getContext(),
						R.string.pinsetting_pukcode));
				newPinLabel.setText(ResourceUtils.getString(getContext(),
						R.string.pinsetting_newpincode));
				newPinRow.setVisibility(VISIBLE);

				ArrayList<String> list = new ArrayList<String>();
				list.add(pukLockedLabel);
				if (adapter == null) {
					adapter = new TextListAdapter(list, textSize,
							getContext());
					operationSpinner.setAdapter(adapter);
				} else {
					adapter.updateItems(list, getContext());
					operationSpinner.setAdapter(adapter);
				}
				if (!pukAttempst.equals("-")) {
					attemptsLabel.setText(ResourceUtils.getString(getContext(),
							R.string.pinsetting_remainingofattempts)+pukAttempst);
				}
				break;
			}

			}
		} catch (NumberFormatException e) {
			CommonDialog.show(ResourceUtils.getString(getContext(),
					R.string.pinsetting_simontexistwarning), getContext(), new Runnable() {

				@Override
				public void run() {
					((Activity)getContext()).finish();
				}
			});
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// loadState
	public void loadState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String baseURL = MainActivity.getBaseUrl();
				String url = null;
				if(baseURL.endsWith("/")){
					url = MainActivity.getBaseUrl() + "mark_set_pin.w.xml";
				}else{
					url = MainActivity.getBaseUrl() + "/mark_set_pin.w.xml";
				}
				HttpResult hr = HttpClient.get(url);
				// A code of 0 is the only case treated as a received response. Any other code
				// dismisses the dialog, shows a toast and broadcasts the data-failure action.
				if (hr.code == 0) {
					String result = hr.body;

					boolean isSucceeded = false;
					if(result.indexOf("<dsc>")!=-1&&result.indexOf("<state>")!=-1
							&&result.indexOf("<pin>")!=-1&&result.indexOf("<puk>")!=-1){
						isSucceeded = true;
						// Each value is cut from between its opening and closing tag. The results
						// are made final so the UI-thread runnable can capture them.
						String dsc = XmlTextUtils.extractBetween(result, "<dsc>", "</dsc>");
						final String state = XmlTextUtils.extractBetween(result, "<state>", "</state>");
						final String pin = XmlTextUtils.extractBetween(result, "<pin>", "</pin>");
						final String puk = XmlTextUtils.extractBetween(result, "<puk>", "</puk>");
						final String finalDsc = dsc;
						((Activity) getContext())
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										applyState(finalDsc,state,pin,puk);

									}
								});
					}
					// The dismissal is posted after applyState and 500 ms later, so the dialog
					// stays up until the state has been applied.
					if(isSucceeded==true){
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						((Activity) getContext())
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();

							}
						});
					}else{
						// A body without the four tags is checked for lost authentication first.
						// In that case only the auth-lost broadcast is sent, and the early return
						// skips the general failure broadcast.
						if(UiUtils.isAuthLost(result)){
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							return;
						}
						Intent intent = new Intent();
						intent.setAction("com.sydalia.fail.get.data");
						getContext().sendBroadcast(intent);
					}

				} else {

					((Activity) getContext())
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.dismiss();
									Toast.makeText(getContext(),
											R.string.getting_data_failed,
											Toast.LENGTH_SHORT).show();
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
	 * createSpinnerRow returns a list holding the row, its label and the spinner, at indexes 0, 1
	 * and 2.
	 */
	private void buildOperationRow() {
		ArrayList<Object> views = CommonDialog.createSpinnerRow(
				getContext(),
				labelWidth,
				ResourceUtils.getString(getContext(),
						R.string.pinsetting_pinoperator), textSize);
		LinearLayout row = (LinearLayout) views.get(0);
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		TextView label = (TextView) views.get(1);
		label.setFocusableInTouchMode(true);
		operationSpinner = (Spinner) views.get(2);
		operationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Reads the choice from the adapter's display text rather than the
						// position. Only the disable and change choices touch the rows; enable,
						// verify and PUK-locked keep the layout applyState set.
						if (adapter != null) {
							String selected = adapter.getDisplayText();
							if (selected.equals(disabledLabel)) {
								pinLabel.setText(ResourceUtils.getString(
										getContext(), R.string.pinsetting_pincode));
								pinInput.setHint(ResourceUtils.getString(
										getContext(),
										R.string.pinsetting_pincode_hint));
								newPinRow.setVisibility(GONE);
							} else if (selected.equals(changeLabel)) {
								pinLabel.setText(ResourceUtils.getString(
										getContext(), R.string.pinsetting_pincode));
								pinInput.setHint(ResourceUtils.getString(
										getContext(),
										R.string.pinsetting_pincode_hint));
								newPinLabel.setText(ResourceUtils.getString(
										getContext(),
										R.string.pinsetting_newpincode));
								newPinInput.setHint(ResourceUtils.getString(
										getContext(),
										R.string.pinsetting_pincode_hint));
								newPinRow.setVisibility(VISIBLE);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		// Append row
		rootLayout.addView(row);
	}

	/**
	 * Numeric input with a maximum of 8 characters. That limit also fits the 8-digit PUK this
	 * field takes in the locked state.
	 */
	private void buildPinRow() {
		ArrayList<Object> views = CommonDialog.createInputRow(
				getContext(),
				labelWidth,
				ResourceUtils.getString(getContext(),
						R.string.pinsetting_pincode), textSize);
		LinearLayout row = (LinearLayout) views.get(0);
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		pinLabel = (TextView) views.get(1);
		pinInput = (EditText) views.get(2);
		pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Together with the minimum of 8 in onApply, this makes a PUK entry exactly 8 digits.
		UiUtils.setMaxLength(pinInput, 8);

		// Append row
		rootLayout.addView(row);
	}

	/**
	 * Starts with the PIN code label; applyState and the spinner listener relabel it. The row is
	 * kept in newPinRow so its visibility can be toggled.
	 */
	private void buildNewPinRow() {
		ArrayList<Object> views = CommonDialog.createInputRow(
				getContext(),
				labelWidth,
				ResourceUtils.getString(getContext(),
						R.string.pinsetting_pincode), textSize);
		LinearLayout row = (LinearLayout) views.get(0);
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		newPinLabel = (TextView) views.get(1);
		newPinInput = (EditText) views.get(2);
		newPinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		UiUtils.setMaxLength(newPinInput, 8);

		// Append row
		rootLayout.addView(row);
		newPinRow = row;
	}


	/**
	 * Validates by operation before submitting: every operation needs a PIN of at least 4 digits,
	 * and change and PUK-locked also need a new PIN of at least 4. The PUK must be at least 8
	 * characters, so "1234567" (7) shows the PUK length error and nothing is sent.
	 */
	public void onApply() {
		if (adapter == null) {
			return;
		}
		String selected = adapter.getDisplayText();
		if (selected.equals(enabledLabel)) {
			if (pinInput.getText().toString().length() < 4) {
				Toast.makeText(
						getContext(),
						ResourceUtils.getString(getContext(),
								R.string.pinsetting_pincode_errorshort),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (selected.equals(disabledLabel)) {
			if (pinInput.getText().toString().length() < 4) {
				Toast.makeText(
						getContext(),
						ResourceUtils.getString(getContext(),
								R.string.pinsetting_pincode_errorshort),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (selected.equals(changeLabel)) {
			if (pinInput.getText().toString().length() < 4) {
				Toast.makeText(
						getContext(),
						ResourceUtils.getString(getContext(),
								R.string.pinsetting_pincode_errorshort),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (newPinInput.getText().toString().length() < 4) {
				Toast.makeText(
						getContext(),
						ResourceUtils.getString(getContext(),
								R.string.pinsetting_pincode_errorshort),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (selected.equals(verifyLabel)) {
			if (pinInput.getText().toString().length() < 4) {
				Toast.makeText(
						getContext(),
						ResourceUtils.getString(getContext(),
								R.string.pinsetting_pincode_errorshort),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (selected.equals(pukLockedLabel)) {
			if (pinInput.getText().toString().length() < 8) {
				Toast.makeText(
						getContext(),
						ResourceUtils.getString(getContext(),
								R.string.pinsetting_pukcode_errorlength),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (newPinInput.getText().toString().length() < 4) {
				Toast.makeText(
						getContext(),
						ResourceUtils.getString(getContext(),
								R.string.pinsetting_pincode_errorshort),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Reached only when every check for the selected operation passed, or when the display
		// text matched none of the labels.
		submitPin();
	}

	// submit pin
	public void submitPin() {
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResult hr = null;
				String baseURL = MainActivity.getBaseUrl();
				String url = null;
				if(baseURL.endsWith("/")){
					url = MainActivity.getBaseUrl()
							+ "wxml/set_pin.xml";
				}else{
					url = MainActivity.getBaseUrl()
							+ "/wxml/set_pin.xml";
				}
				// The form body is assembled by HttpClient.appendParam from the action and up to
				// two arguments.
				StringBuffer buf = new StringBuffer();
				if (adapter.getDisplayText().equals(enabledLabel)) {
					HttpClient.appendParam(buf, "action", "0");
					HttpClient.appendParam(buf, "arg1", pinInput.getText()
							.toString());
					HttpClient.appendParam(buf, "arg2", "");
					hr = HttpClient.post(url, buf.toString());
				} else if (adapter.getDisplayText().equals(disabledLabel)) {
					HttpClient.appendParam(buf, "action", "1");
					HttpClient.appendParam(buf, "arg1", pinInput.getText()
							.toString());
					HttpClient.appendParam(buf, "arg2", "");
					hr = HttpClient.post(url, buf.toString());
				} else if (adapter.getDisplayText().equals(changeLabel)) {
					HttpClient.appendParam(buf, "action", "2");
					HttpClient.appendParam(buf, "arg1", pinInput.getText()
							.toString());
					HttpClient.appendParam(buf, "arg2", newPinInput.getText()
							.toString());
					hr = HttpClient.post(url, buf.toString());
				} else if (adapter.getDisplayText().equals(verifyLabel)) {
					HttpClient.appendParam(buf, "action", "3");
					HttpClient.appendParam(buf, "arg1", pinInput.getText()
							.toString());
					HttpClient.appendParam(buf, "arg2", "");
					hr = HttpClient.post(url, buf.toString());
				} else if (adapter.getDisplayText().equals(pukLockedLabel)) {
					HttpClient.appendParam(buf, "action", "4");
					HttpClient.appendParam(buf, "arg1", pinInput.getText()
							.toString());
					HttpClient.appendParam(buf, "arg2", newPinInput.getText()
							.toString());
					hr = HttpClient.post(url, buf.toString());
				}
				// Lost authentication shows a toast, dismisses the dialog and broadcasts the
				// auth-lost action before returning. Otherwise the body must contain both the ret
				// and result tags to be judged.
				if (hr.code == 0) {
					final String result = hr.body;
					if(UiUtils.isAuthLost(result)){
						((Activity) getContext())
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getContext(),
										R.string.auth_lost,
										Toast.LENGTH_SHORT).show();
								LoadingDialog.dismiss();
							}
						});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
					}
					Log.v("ADDC", "AC-->result\n" + result);
					if (result.indexOf("<ret>") != -1
							&& result.indexOf("<result>") != -1) {
						// Only an exact "<result>0</result>" counts as success. The activity then
						// gets result code 10 and closes with the slide-out animation.
						if (result.indexOf("<result>0</result>") != -1) {
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.dismiss();
											if (true) {
												Toast.makeText(
														getContext(),
														R.string.operation_succeeds,
														Toast.LENGTH_SHORT)
														.show();
												Activity activity = (Activity) getContext();
												activity.setResult(10);
												activity.finish();
												activity.overridePendingTransition(0, R.anim.base_slide_right_out);
											} else {
												Toast.makeText(
														getContext(),
														R.string.operation_failed,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						} else {
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// On a rejected operation both inputs are cleared and
											// loadState runs again. The loading dialog stays up
											// until that reload dismisses it, and the reload
											// resets the spinner choices.
											Toast.makeText(getContext(),R.string.operation_failed, Toast.LENGTH_SHORT).show();
											pinInput.setText("");
											newPinInput.setText("");
										}
									});
							loadState();
						}
					} else {
						// Covers responses missing the ret or result tags, and any nonzero request
						// code.
						HttpClient.handleError(getContext());
					}
				} else {
					HttpClient.handleError(getContext());
				}
			}
		}).start();
	}

	/**
	 * This refresh callback does nothing; the screen reloads only through loadState.
	 */
	@Override
	public void update() {

	}
}
