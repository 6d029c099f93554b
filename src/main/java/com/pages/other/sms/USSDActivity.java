/*
 * Runs a USSD conversation over HTTP. The send button posts the typed text, and a one-second
 * polling timer reads replies and appends both sides to a list. urlFlag is shared by the UI
 * thread, the send thread and the timer; it picks the send or answer endpoint, and a reply
 * starting with 1 sets it so the next text goes to the answer endpoint. retryCount is a countdown
 * that an accepted send arms and each empty poll lowers, ending in a network-terminated line at
 * zero. A failed send or poll shows a toast and broadcasts a failure, and finish cancels the
 * session on a background thread.
 */
package com.pages.other.sms;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.pages.ussd.ResponseCallback;
import com.pages.ussd.UssdRequest;
import com.pages.ussd.UssdRequests;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.MainActivity;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("RtlHardcoded")
public class USSDActivity extends SMSActivityOrigin {

	ListView listView;
	TimerTask timerTask = null;
	Timer timer = null;
	public int urlFlag = 0;

	EditText inputField;
	Button sendButton;
	public Button cancelButton;

	HistoryAdapter adapter;
	String receiveLabel;
	String sendLabel;

	int sessionFlag = 0;
	/**
	 * -1 means no countdown is running; an accepted send sets it to 8. Both the send thread and
	 * the timer thread write it.
	 */
	volatile int retryCount = -1;
	/**
	 * Guards startPolling so only one timer runs at a time; stopTimer clears it.
	 */
	private boolean timerRunning = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sms_next_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // The up button finishes the screen, which also sends a USSD cancel.
		 if (item.getItemId() == android.R.id.home) {
	    	 this.finish();
	    	 return true;
	     }
	     return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate reads the intent and registers the close receiver. The labels are read
		// before initLayout builds the list that shows them.
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		activity = this;
		sendLabel = getString(R.string.ussd_send);
		receiveLabel = getString(R.string.ussd_receive);
		
		this.initLayout(R.layout.layout_ussd);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		this.stopTimer();
		super.onDestroy();
	}

	/**
	 * The cancel request runs on its own thread after super.finish; its callback only resets
	 * urlFlag.
	 */
	public void finish() {
		super.finish();
		this.cancelUssd();
		ThemeBase.getInstance().applyExitAnimation(this, 0);
	}
	
	/**
	 * The cancel button stays hidden until a reply carrying flag 0 or 1 arrives.
	 */
	protected void initViews() {
		inputField = (EditText)this.findViewById(R.id.edt1);
		listView = (ListView)this.findViewById(R.id.lv1);
		sendButton = (Button)this.findViewById(R.id.btn1);
		cancelButton = (Button)this.findViewById(R.id.btn_docancel);
		cancelButton.setVisibility(View.GONE);
		inputField.setText("");
	}

	private void cancelUssd() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				UssdRequests.cancelUssd(UssdRequest.buildCancelParams(),new ResponseCallback() {

					@Override
					public void onResponse(int code, String xml) {
					urlFlag = 0;
					Log.v("fwfw", "urlFlag == "+ urlFlag);
					}
				});
			}
		}).start();
		
	}

	protected void initListeners() {
		
		// Once any response arrives, whatever its code, the callback resets urlFlag and shows a
		// success toast on the UI thread.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						UssdRequests.cancelUssd(UssdRequest.buildCancelParams(),new ResponseCallback() {

							@Override
							public void onResponse(int code, String xml) {
							urlFlag = 0;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, R.string.operation_successed,Toast.LENGTH_LONG).show();
								}
							});
							}
						});
					}
				}).start();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Transcript mode keeps the newest line in view as rows are added.
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				listView.setStackFromBottom(true);
				final String msg = inputField.getText().toString();
				// Empty input returns before polling starts or the dialog appears.
				if (msg.length() == 0) {
					return;
				}
				// Polling starts before the request, so the first timer tick at delay 0 already
				// looks for a reply.
				startPolling();
				LoadingDialog.show(activity, "", getString(R.string.please_wait));
				// The sent line is listed before the request runs, so it stays even if sending
				// fails.
				records.add(createMessage("ussd_send", inputField.getText().toString()));
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - 1);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = "";
						// urlFlag 1 means the last reply carried flag 1, so the text goes to the
						// answer endpoint instead of the send endpoint.
						if (urlFlag==1){
							url = MainActivity.getBaseUrl() + "wxml/ussd_answer.xml";
						}else {
							url = MainActivity.getBaseUrl() + "wxml/ussd_send.xml"; 
						}
						HttpClient.HttpResult ret = HttpClient.post(url, "send=" + msg);
						boolean success = false;
						// A zero result code with a send tag in the body counts as accepted and
						// arms the countdown at 8. Anything else clears the countdown and reports
						// failure.
						if (ret.code == 0) {
							String body = ret.body;
							if(body.indexOf("<send>") != -1){//if no response after 8 seconds,failed 
								retryCount = 8;
								XmlTextUtils.extractTag(body, "send").equals("0");
								success = true;
							}
						}
						if (success) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
										// The loading dialog stays up after a successful send
										// until a poll brings a reply or the countdown ends.
										inputField.setText("");
								}
							});
						} else {
							retryCount = -1;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.dismiss();
									showSendFailure(activity);
									urlFlag = 0;
								}
							});
						}
					}
				}).start();
			}
		});
		
		// Replaces any records from the intent with an empty list. It must exist before the
		// adapter is attached, since getCount reads it.
		records = new ArrayList<HashMap<String, String>>();
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
	}
	
	private HashMap<String, String> createMessage(String title, String body) {
		// The title value, ussd_send or ussd_receive, decides which side HistoryAdapter aligns the
		// row to.
		HashMap<String, String> detail = new HashMap<String, String>();
		detail.put("ussd_title", title);
		detail.put("ussd_message", body);
		return detail;
	}

	

	/* Builds one list row: a title view (id 1) above a message view (id 2) */
	private View createItemView() {
		// Converts 5 dp to pixels with rounding: at density 2 this is 10.5, truncated to 10.
		int padding = (int) (getResources().getDisplayMetrics().density * 5 + 0.5f);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		AbsListView.LayoutParams llLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(llLayoutParams);
		
		TextView tvTitle = new TextView(this);
		tvTitle.setTextSize(16);
		tvTitle.setText(getString(R.string.ussd_receive));
		tvTitle.setId(1);
		tvTitle.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams tvTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitleLayoutParams.gravity = Gravity.LEFT;
		tvTitle.setLayoutParams(tvTitleLayoutParams);
		
		TextView tvMessage = new TextView(this);
		tvMessage.setTextSize(16);
		tvMessage.setText("");
		tvMessage.setId(2);
		tvMessage.setPadding(padding, 0, padding, padding);
		LinearLayout.LayoutParams tvMessageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvMessageLayoutParams.gravity = Gravity.LEFT;
		tvMessage.setLayoutParams(tvMessageLayoutParams);
		
		ll.addView(tvTitle);
		ll.addView(tvMessage);
		
		
		return ll;
	}


	class HistoryAdapter extends BaseAdapter {
		
		public int getCount() {
			return records.size();
		}
		
		public Object getItem(int position) {
			return records.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			MessageHolder mh = null;
			if (convertView == null) {
				mh = new MessageHolder();
				v = createItemView();
				mh.titleView = (TextView)v.findViewById(1);
				mh.messageView = (TextView)v.findViewById(2);
				v.setTag(mh);
			} else {
				v = convertView;
				mh = (MessageHolder)v.getTag();
			}
			
			HashMap<String, String> message = records.get(position);
			// Any title other than ussd_receive is treated as sent and right-aligned. Gravity is
			// set on each bind because recycled rows switch between the two kinds.
			if(message.get("ussd_title").equals("ussd_receive")){
				LinearLayout.LayoutParams paramsTvTitle = (LinearLayout.LayoutParams)mh.titleView.getLayoutParams();
				paramsTvTitle.gravity = Gravity.LEFT;
				mh.titleView.setLayoutParams(paramsTvTitle);
				mh.titleView.setText(receiveLabel);
			}else {
				LinearLayout.LayoutParams paramsTvTitle = (LinearLayout.LayoutParams)mh.titleView.getLayoutParams();
				paramsTvTitle.gravity = Gravity.RIGHT;
				mh.titleView.setLayoutParams(paramsTvTitle);
				mh.titleView.setText(sendLabel);
			}
			mh.messageView.setText(message.get("ussd_message"));
			return v;
		}
		
		class MessageHolder {
			TextView titleView;
			TextView messageView;
		}
		
	}

	private void startPolling() {
		// Once started, the timer runs until stopTimer, which only onDestroy calls here.
		if (timerRunning) {
			return;
		}
		timerRunning = true;
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
            	final HttpGet get;
            	// Adds a slash only when the base URL lacks a trailing one.
            	if(MainActivity.getBaseUrl().endsWith("/")) {
            		get = UiUtils.createGet(MainActivity.getBaseUrl() + "ussd_res.w.xml");
            	} else {
            		get = UiUtils.createGet(MainActivity.getBaseUrl() + "/ussd_res.w.xml");
            	}
				boolean success = false;
            	DefaultHttpClient client = UiUtils.getHttpClient();
            	try {
            		HttpResponse response = client.execute(get);
            		int statusCode = response.getStatusLine().getStatusCode();
            		if (statusCode == 200) {
						String entity = EntityUtils.toString(response.getEntity(),
								"UTF-8");
						// A 200 response without a res tag, a non-200 status, or an exception
						// leaves success false, which reports failure below.
						if (entity.indexOf("<res>") == -1) {
							urlFlag = 0;
						} else {
							success = true;
							final String res = XmlTextUtils.extractBetween(entity, "<res>", "</res>");
							// A dash means no reply yet. success still stays true, so the
							// countdown below is lowered.
							if (!res.equals("-")) {
								synchronized (USSDActivity.this) {
									retryCount = -1;
								}
								activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.dismiss();
											
											// The first character is the flag; for 0 or 1, only
											// the text after the second character is shown.
											// Example: res 1xMenu shows Menu. An empty res has no
											// flag and is shown as it is.
											String flag = res.length() > 0 ? res.substring(0, 1) : ""; 
											String content = res;
											
											if(flag.equals("0") || flag.equals("1")) {
												content = res.substring(Math.min(2, res.length()), res.length());
											}
											
											records.add(createMessage("ussd_receive", content));
											adapter.notifyDataSetChanged();
											// Flag 0 shows a grey, unclickable cancel button and
											// keeps the send endpoint. Flag 1 makes the button
											// clickable and sends the next text to the answer
											// endpoint.
											if (flag.equals("0")) {
												cancelButton.setVisibility(View.VISIBLE);
												cancelButton.setClickable(false);
												cancelButton.setBackgroundColor(Color.GRAY);
												urlFlag = 0;
												
											} else if (flag.equals("1")) {
												cancelButton.setVisibility(View.VISIBLE);
												cancelButton.setClickable(true);
												
												cancelButton.setBackgroundResource(R.drawable.bg_main_gridview_item);
												
												urlFlag = 1;
												
											}
	
										}
					
									}
								);
							}
						}
					} else {
						urlFlag = 0;
					}
            	} catch(Exception e) {
            		e.printStackTrace();
            	} finally {
            		client.getConnectionManager().shutdown();
            	}

            	if (!success) {
            		// success == false equals api request failed
					retryCount = -1;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismiss();
							showSendFailure(activity);
							urlFlag = 0;
						}
					});
				} else {
					// The check and the decrement happen under the activity lock as one step.
					// Example: after a send sets 8, eight dash polls bring it to 0, and the ninth
					// adds the termination line and sets -1.
					synchronized (USSDActivity.this) {
					if (retryCount == 0) {
						retryCount = -1;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
								
								records.add(createMessage("ussd_receive", "Session terminate by network!"));
								adapter.notifyDataSetChanged();
								urlFlag = 0;
								Log.v("fwfw", "网络不可用 ："+ urlFlag);
							
							}
						});
	
					} else if (retryCount > -1) {
						retryCount --;
					}
					}
				}
            }
        };
        // Runs at once and then every 1000 ms on the timer's own thread, so UI changes go through
        // runOnUiThread.
        timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Resetting timerRunning lets a later startPolling create a new timer.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timerRunning = false;
		urlFlag = 0;
		Log.v("fwfw", "网络超时 ："+ urlFlag);
	}
	
	/**
	 * The broadcast reaches the close receiver that SMSActivityOrigin registers, so an open
	 * USSDActivity finishes and its onDestroy stops polling.
	 */
	public static final void showSendFailure(Activity activity) {
		Toast.makeText(activity, R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
		final Intent intent = new Intent();
		intent.setAction("com.sydalia.fail.get.data");
		activity.sendBroadcast(intent);
	}

}
