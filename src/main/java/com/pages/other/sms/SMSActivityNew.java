package com.pages.other.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pages.ussd.ResponseCallback;
import com.pages.ussd.UssdRequests;
import com.pages.ussd.XmlTextUtils;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.theme.ThemeBase;

import java.util.HashMap;

/**
 * Writes a new SMS: a number and a text, sent through the router. RESULT_OK tells the list to
 * reload.
 */
public class SMSActivityNew extends SMSActivityOrigin {
	EditText numberEdit;
	EditText textEdit;
	Button sendButton;

	/** sendSms results. */
	static final int SEND_OK = 0, SEND_FAILED = 1, SEND_AUTH_LOST = 2;

	/**
	 * POSTs sms_dst=<number>&sms_body=<text> to wxml/sms_send.xml (UssdRequests gives sms_send its
	 * longer timeouts). The router answers <send>1</send> once the message is sent. Blocking: call
	 * it off the UI thread.
	 */
	static int sendSms(String number, String text) {
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("sms_dst", number);
		pairs.put("sms_body", text);
		final int[] result = {SEND_FAILED};
		UssdRequests.postForm("wxml/sms_send.xml", pairs, new ResponseCallback() {
			public void onResponse(int code, String body) {
				if (code != 200) {
					return;
				}
				if (!XmlTextUtils.isNotLoginPage(body)) {
					result[0] = SEND_AUTH_LOST;
				} else if (body.contains("<send>1</send>")) {
					result[0] = SEND_OK;
				}
			}
		});
		return result[0];
	}

	/**
	 * Runs sendSms on a worker thread behind the loading dialog. Success toasts, returns RESULT_OK
	 * and closes the screen; a lost session sends "com.sydalia.logout", which closes it too.
	 */
	static void send(final SMSActivityOrigin activity, final String number, final String text) {
		LoadingDialog.show(activity, "", activity.getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				final int result = sendSms(number, text);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						LoadingDialog.dismiss();
						if (result == SEND_OK) {
							Toast.makeText(activity, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							activity.setResult(RESULT_OK);
							activity.finish();
						} else if (result == SEND_AUTH_LOST) {
							Toast.makeText(activity, R.string.auth_lost, Toast.LENGTH_SHORT).show();
							activity.sendBroadcast(new Intent("com.sydalia.logout"));
						} else {
							Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.layout_sms_new);
	}

	@Override
	protected void initViews() {
		numberEdit = (EditText) findViewById(R.id.edt2);
		textEdit = (EditText) findViewById(R.id.edt1);
		sendButton = (Button) findViewById(R.id.btn4);
		textEdit.addTextChangedListener(new MaxLengthWatcher(textEdit, 268));
	}

	@Override
	protected void initListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = numberEdit.getText().toString().trim();
				String text = textEdit.getText().toString();
				if (number.length() == 0) {
					Toast.makeText(activity, R.string.sms_number_empty, Toast.LENGTH_SHORT).show();
				} else if (text.length() == 0) {
					Toast.makeText(activity, R.string.sms_text_empty, Toast.LENGTH_SHORT).show();
				} else {
					hideKeyboard(activity, v, numberEdit, textEdit);
					send(SMSActivityNew.this, number, text);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		ThemeBase.getInstance().applyExitAnimation(this, 0);
	}
}
