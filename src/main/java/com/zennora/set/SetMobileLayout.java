/*
 * Builds a vertical Android panel that shows a mobile link's status and usage figures and lets the
 * user post a dial request or clear usage history. The constructor lays out rows through the
 * builder helpers, then starts a background thread. About once a second that thread fetches two
 * XML replies over HTTP, joins them, and hands the text to a UI-thread runnable that copies tagged
 * values into the views. The dial button posts a conn value worked out from the latest netStatus;
 * later passes of the poll loop see the new status, settle the button caption and dismiss the
 * loading dialog. DialTracker, netStatus and dialRequested are shared between the click handlers,
 * their worker threads and the poll loop, and clear() and update() stop polling by interrupting
 * the thread.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.ActionBarTheme;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.ResourceUtils;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.MyIndicator;
import com.sydalia.ui.theme.ThemeBase;

import java.net.SocketTimeoutException;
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

public class SetMobileLayout extends LinearLayout implements View.OnClickListener, ActionBarTheme, Refreshable{

	/**
	 * Filled by every full constructor call from string resources. In CDMA mode index i is shown
	 * for netStatus i, so index 0 comes from w_connected and 4 from w_dormant. Because the field
	 * is static, a newer instance replaces the array for all instances.
	 */
	public static String[] statusNames;
	/**
	 * String-array resource indexed directly by netStatus when the app mode is prod_LTE.
	 */
	public static String[] netStatusNames;
	/**
	 * Button captions chosen by the poll loop and the click handlers; static, and reloaded by
	 * every full constructor.
	 */
	public static String connectLabel;
	public static String connectingLabel;
	public static String disconnectingLabel;
	public static String disconnectLabel;
	/**
	 * Cache for getCanonicalClassName; it stays null until that method first runs.
	 */
	static String canonicalName;
	
	/**
	 * Uptime milliseconds a dial or disconnect click may keep its in-progress caption while the
	 * polled status has not yet changed; once that time has passed, the poll loop drops the
	 * caption back to the settled one.
	 */
	public static long timeoutMillis = 4000L;
	
	MyButton historyButton;
	MyButton toggleButton;
	TextView networkNameLabel;
	TextView networkNameValue;
	MyIndicator signalIndicator;
	TextView networkTypeLabel;
	TextView networkTypeValue;
	TextView statusLabel;
	TextView statusValue;
	TextView signalLabel;
	TextView sentLabel;
	TextView sentValue;
	TextView receivedLabel;
	TextView receivedValue;
	TextView durationLabel;
	TextView durationValue;
	TextView userLabel;
	TextView userValue;
	StatisticLayout currentUsage;
	StatisticLayout totalUsage;
	Button dialButton;
	Button clearHistoryButton;
	
	/**
	 * Size in sp applied by styleTextView.
	 */
	int textSize = 15;
	
	/**
	 * Written by the click handlers on the UI thread and read by the poll loop's UI runnable, so
	 * both run on the same thread.
	 */
	DialTracker dialTracker = new DialTracker();
	public enum DialState { dialing, disconnecting, none };
	/**
	 * Label column width counted in 10dp steps. The constructor replaces the default 20 with a
	 * measured value, and every row multiplies it by its own 10dp padding in pixels.
	 */
	public static int labelCharWidth = 20;
	/**
	 * Set to true when the poll thread begins its run.
	 */
	private boolean polling;
	/**
	 * Set by the dial worker only after its POST returns 200. The poll loop clears it and
	 * dismisses the loading dialog once the status settles, so the dialog stays up until the
	 * polled status reflects the request.
	 */
	private boolean dialRequested;
	
	/**
	 * Remembers what the last click asked for and when (uptime ms), so the poll loop can tell an
	 * in-progress change from a stale one. state starts at none and startTime at construction
	 * time.
	 */
	protected class DialTracker{
		public DialState state = DialState.none;
		public long startTime = SystemClock.uptimeMillis();
	}
	
	/**
	 * Last code parsed from <netstatus>; -1 until a poll succeeds. With -1 a click still goes
	 * ahead: in LTE mode it is treated as disconnected and starts a dial, and in CDMA mode it
	 * shows the disconnecting caption.
	 */
	int netStatus = -1;
	private int counter = 0;
	LinearLayout dialRow;
	public Thread pollThread;
	public SetMobileLayout(final Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		
		// statusNames must be filled before buildStatusRow runs, because that row shows index 1 as
		// its starting text.
		statusNames = new String[] {
			context.getResources().getString(R.string.w_connected),
			context.getResources().getString(R.string.w_disconnected),
			context.getResources().getString(R.string.w_connecting),
			context.getResources().getString(R.string.w_tearingdown),
			context.getResources().getString(R.string.w_dormant)
		};
		
		Resources res = context.getResources();
		netStatusNames = res.getStringArray(R.array.connection_item_netstatus);
		connectLabel = context.getResources().getString(R.string.w_connect);
		connectingLabel = context.getResources().getString(R.string.w_connecting);
		disconnectingLabel = context.getResources().getString(R.string.w_disconnecting);
		disconnectLabel = context.getResources().getString(R.string.w_disconnect);
		
		// Measures the longest label at bold 15sp and rounds it to 10dp steps. With 10dp = 20px
		// and a 250px text, (250+20)/20 = 13 in integer division, so labels get 13*20 = 260px. The
		// result always exceeds the measured width, since floor(w/u + 1)*u > w.
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), 15.0F));
		labelCharWidth = (int)(paint.measureText("Connection Status:")+UiUtils.dpToPx(getContext(), 10))/UiUtils.dpToPx(getContext(), 10);
	
		// Runs first so the dial row sits at the top. It also keeps a reference to that row, which
		// the poll loop shows or hides.
		dialRow = buildDialRow();
		buildNetworkNameRow();
		buildNetworkTypeRow();
		addDivider();
		buildSignalRow();
		addDivider();
		
		buildStatusRow();
		addDivider();
		buildSentRow();
		buildReceivedRow();
		buildDurationRow();
		buildUserRow();
		buildCurrentUsage();
		buildTotalUsage();
		
		buildWarningView();
		buildClearHistoryButton();
		 if(ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_METRO || ThemeBase.currentType == ThemeBase.ThemeType.COMMON1_HAIER_SMART)
			 {
			 }
		
		// Runs until interrupted or until the reply counts as auth lost. Each pass makes two GETs
		// with one client, then sleeps in finally, so a failing request still waits a second
		// before the next pass.
		pollThread = new Thread(new Runnable(){
			public void run() {
				polling = true;
				// Both requests are built once and re-executed on every pass, so the status URL
				// stays fixed to the app mode read here.
				final HttpGet get = UiUtils.appMode == UiUtils.AppMode.prod_LTE ? UiUtils.createGet(MainActivity.getBaseUrl() + "mark_m_status.w.xml") : UiUtils.createGet(MainActivity.getBaseUrl() + "mark_m_status.xml");
				final HttpGet get2 = UiUtils.createGet(MainActivity.getBaseUrl()+"mark_conn.w.xml");
				while(!Thread.currentThread().isInterrupted()){
					try{
						// fetch the connection info
						final DefaultHttpClient client = UiUtils.getHttpClient();
						final HttpResponse response2 = client.execute(get2);
						// If the connection reply is not 200, tmp stays empty and only the status
						// reply is parsed this pass.
						String tmp = "";
						if(response2.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							tmp = EntityUtils.toString(response2.getEntity(), HTTP.UTF_8);
						}
						// fetch the mobile status
						final HttpResponse response = client.execute(get);
						if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							// The two bodies are joined so every later tag lookup searches both
							// replies at once. A non-200 status reply skips the whole pass.
							final String body = tmp+EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
							// When UiUtils.isAuthLost reports true, the loop broadcasts auth lost and
							// ends polling. Otherwise the parsed values are applied on the UI
							// thread, because views must not be touched from this thread.
							if(!UiUtils.isAuthLost(body)){
								((Activity)getContext()).runOnUiThread(new Runnable(){
									public void run(){
										// A missing <cspn> skips every view update for this pass
										// and broadcasts auth lost instead.
										String cspn = XmlTextUtils.extractBetween(body, "<cspn>", "</cspn>");
										if(cspn != null){
											networkNameValue.setText(cspn);
											String net_type = XmlTextUtils.extractBetween(body, "<net_type>", "</net_type>");
											if(net_type == null){
												sendAuthLostBroadcast();
												return;
											}
											// A two-part value "A,B" becomes "A(B)". One part, or
											// three or more, is left as received. The comparisons
											// below see the rewritten text.
											String[] split8 = net_type.split(",");
											if(split8!=null&&split8.length==2)
												net_type = split8[0]+"("+split8[1]+")";
											// LTE
											if(UiUtils.appMode == UiUtils.AppMode.prod_LTE){
												// "NO SERVICE" forces level 0. Otherwise <sig> is
												// parsed, and a missing or non-numeric value throws
												// inside the try, so the indicator keeps its
												// previous level.
												if(net_type.equals("NO SERVICE")){
													networkTypeValue.setText(net_type);
													signalIndicator.setLevel(0);
												}else{
													networkTypeValue.setText(net_type);
													String sig = XmlTextUtils.extractBetween(body, "<sig>", "</sig>");
													try{
														int strength = Integer.valueOf(sig);
														signalIndicator.setLevel(strength);
													}catch(Exception e){
														// ignore a malformed signal value
													}											
												}
											}
											// CDMA, EVDO
											else{
												// Non-LTE codes: "0" shows the w_noservice text at
												// level 0, "1" shows 1X and reads <onex>, and any
												// other value shows EVDO RevA and reads <evdo>.
												if(net_type.equals("0")){
													networkTypeValue.setText(getContext().getResources().getString(R.string.w_noservice));
													signalIndicator.setLevel(0);
												}else if(net_type.equals("1")){
													networkTypeValue.setText("1X");
													String sig = XmlTextUtils.extractBetween(body, "<onex>", "</onex>");
													try{
														int strength = Integer.valueOf(sig);
														signalIndicator.setLevel(strength);
													}catch(Exception e){
														// ignore a malformed signal value
													}
												}else{
													networkTypeValue.setText("EVDO RevA");
													String sig = XmlTextUtils.extractBetween(body, "<evdo>", "</evdo>");
													try{
														int strength = Integer.valueOf(sig);
														signalIndicator.setLevel(strength);
													}catch(Exception e){
														// ignore a malformed signal value
													}
												}
											}
											// From here on, each missing tag returns early, so
											// every view after it keeps last pass's value. The
											// order of the lookups therefore decides which fields
											// go stale.
											String dialText = XmlTextUtils.extractBetween(body, "<dial_mode>", "</dial_mode>");
											if(dialText == null)
												return;
											int dial = Integer.parseInt(dialText);
											String st = XmlTextUtils.extractBetween(body, "<netstatus>", "</netstatus>");
											if(st == null)
												return;
											netStatus = Integer.parseInt(st);
											// A value of -1 logs the whole reply and leaves the
											// status text unchanged.
											if(netStatus == -1){
												Log.d("*****", body);
											}else{
												// The code is used straight as an array index into
												// the name list for the current mode.
												if(UiUtils.appMode == UiUtils.AppMode.prod_LTE)
													statusValue.setText(netStatusNames[netStatus]);
												else
													statusValue.setText(statusNames[netStatus]);
											}
											// A <dial_mode> of 0 hides the dial row. Any other
											// value shows it and picks its caption below.
											if(dial != 0){
												dialRow.setVisibility(View.VISIBLE);
												if(UiUtils.appMode == UiUtils.AppMode.prod_LTE){
													// LTE: 7 shows the connecting caption. 1, 3, 5 and 9
													// form the connected group, and every other code
													// falls in the disconnected group.
													if(netStatus == 7)
														dialButton.setText(connectingLabel);
													else if(netStatus != 1 && netStatus != 3 && netStatus != 5 && netStatus != 9){
														// Disconnected group. A pending dial keeps its
														// connecting caption until timeoutMillis has passed.
														// Clicked at uptime 10000, a poll at 12500 (2500 ms)
														// still shows connecting; one at 14100 (4100 ms)
														// resets the caption to connect and the tracker to
														// none.
														long elapsed = SystemClock.uptimeMillis();
														if(dialTracker.state == DialState.dialing){
															if((elapsed - dialTracker.startTime) > timeoutMillis){
																dialButton.setText(connectLabel);
																dialTracker.state = DialState.none;
																if(dialRequested){
																	dialRequested = false;
																	LoadingDialog.dismiss();
																}
															}
															else
																dialButton.setText(connectingLabel);
														}else if(dialTracker.state == DialState.disconnecting){
															dialButton.setText(connectLabel);
															dialTracker.state = DialState.none;
															if(dialRequested){
																dialRequested = false;
																LoadingDialog.dismiss();
															}
														}else{
															dialButton.setText(connectLabel);
															if(dialRequested){
																dialRequested = false;
																LoadingDialog.dismiss();
															}
														}
													}
													else{
														// Connected group, the mirror case: a pending dial
														// has succeeded and resets at once, and a pending
														// disconnect keeps its caption for up to
														// timeoutMillis.
														long elapsed = SystemClock.uptimeMillis();
														if(dialTracker.state == DialState.dialing){
															dialTracker.state = DialState.none;
															dialButton.setText(disconnectLabel);
															if(dialRequested){
																dialRequested = false;
																LoadingDialog.dismiss();
															}
														}else if(dialTracker.state == DialState.disconnecting){
															if((elapsed - dialTracker.startTime) > timeoutMillis){
																dialButton.setText(disconnectLabel);
																dialTracker.state = DialState.none;
																if(dialRequested){
																	dialRequested = false;
																	LoadingDialog.dismiss();
																}
															}
															else
																dialButton.setText(disconnectingLabel);
														}else{
															dialButton.setText(disconnectLabel);
															if(dialRequested){
																dialRequested = false;
																LoadingDialog.dismiss();
															}
														}
													}
												}else{
													// CDMA, EVDO
													if(netStatus == 2)
														dialButton.setText(connectingLabel);
													else if(netStatus == 0 || netStatus == 4){
														dialButton.setText(disconnectLabel);
														if(dialRequested){
															dialRequested = false;
															LoadingDialog.dismiss();
														}
													}
													else{
														dialButton.setText(connectLabel);
														if(dialRequested){
															dialRequested = false;
															LoadingDialog.dismiss();
														}
													}
												}
											} else {
												dialRow.setVisibility(View.GONE);
											}
											// Byte counts have the word shortened, so "512 Bytes"
											// becomes "512 B". Other units pass through unchanged.
											String val = XmlTextUtils.extractBetween(body, "<tx>", "</tx>");
											if(val == null)
												return;
											if(val.contains("Bytes"))
												val = val.replace("Bytes", "B");
											UiUtils.setText(currentUsage.uploadView, val);
		
											val = XmlTextUtils.extractBetween(body, "<rx>", "</rx>");
											if(val == null)
												return;
											if(val.contains("Bytes"))
												val = val.replace("Bytes", "B");
											UiUtils.setText(currentUsage.downloadView, val);
		
											// Durations are shown as received, with no unit
											// rewrite.
											val = XmlTextUtils.extractBetween(body, "<active_time>", "</active_time>");
											if(val == null)
												return;
											UiUtils.setText(currentUsage.duringView, val);
		
											val = XmlTextUtils.extractBetween(body, "<all>", "</all>");
											if(val == null)
												return;
											if(val.contains("Bytes"))
												val = val.replace("Bytes", "B");
											UiUtils.setText(currentUsage.totalView, val);
		
											// The t_ tags fill the totalUsage panel the same way
											// the plain tags filled currentUsage.
											val = XmlTextUtils.extractBetween(body, "<t_tx>", "</t_tx>");
											if(val == null)
												return;
											if(val.contains("Bytes"))
												val = val.replace("Bytes", "B");
											UiUtils.setText(totalUsage.uploadView, val);
		
											val = XmlTextUtils.extractBetween(body, "<t_rx>", "</t_rx>");
											if(val == null)
												return;
											if(val.contains("Bytes"))
												val = val.replace("Bytes", "B");
											UiUtils.setText(totalUsage.downloadView, val);
		
											val = XmlTextUtils.extractBetween(body, "<t_all>", "</t_all>");
											if(val == null)
												return;
											if(val.contains("Bytes"))
												val = val.replace("Bytes", "B");
											UiUtils.setText(totalUsage.totalView, val);
		
											val = XmlTextUtils.extractBetween(body, "<t_active_time>", "</t_active_time>");
											if(val == null)
												return;
											UiUtils.setText(totalUsage.duringView, val);
		
											val = XmlTextUtils.extractBetween(body, "<user_cnt>", "</user_cnt>");
											if(val == null)
												return;
											userValue.setText(val);
										}else{
											// No <cspn> in the combined reply is handled as a lost
											// session.
											sendAuthLostBroadcast();
										}
									}
								});
							}else{
								// Auth lost ends the loop through break, so the thread finishes.
								// Nothing in this class starts polling again.
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								break;
							}
						}
					}catch(Exception e){
						// Any exception thrown on this thread, a failed request included,
						// broadcasts auth lost, but the loop keeps going.
						e.printStackTrace();
						sendAuthLostBroadcast();
					}
					finally{
						// sleep clears the interrupt flag when it throws, so the flag is set again
						// here. Without that, the while condition would miss an interrupt that
						// arrived during the sleep, and polling would go on.
						try{
							Thread.sleep(1000);
						}catch(Exception e){
							Thread.currentThread().interrupt();
						}
					}
				}
			}
		});
		// Started only after every row is built, so the fields the UI runnable writes are already
		// assigned.
		pollThread.start();
	}
	/**
	 * Builds no child views and starts no thread, which lets getCanonicalClassName get a class
	 * name without the full constructor's network polling.
	 */
	public SetMobileLayout(Context context, boolean development){
		super(context);
	}
	/**
	 * Only the first call creates a throwaway instance; later calls return the cached name.
	 */
	public static String getCanonicalClassName(Context context){
		if(canonicalName == null)
			canonicalName = new SetMobileLayout(context, true).getClass().getCanonicalName();
		return canonicalName;		
	}
	
	/**
	 * Shows the wait dialog, then POSTs clear_ts.xml on a new thread. The code ends as 1 when
	 * <clear> is "1", -1 on SocketTimeoutException and 0 in every other case. The final runnable
	 * toasts success for 1 and failure for 0 or -1, then dismisses the dialog.
	 */
	private void clearHistory() {
	
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				int code = 0;
				try {
					HttpPost post = UiUtils.createPost(MainActivity.getBaseUrl()+"/wxml/clear_ts.xml");
					DefaultHttpClient client = UiUtils.getHttpClient();
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String body = EntityUtils.toString(response.getEntity(), "UTF-8");
						String clear = XmlTextUtils.extractBetween(body, "<clear>", "</clear>");
						// A reply without <clear> for which UiUtils.isAuthLost reports true is
						// treated as auth lost. Without <clear> otherwise, the code stays 0.
						if (clear == null) {
							// This path returns before the final runnable, so it does its own
							// toast and dismiss before broadcasting.
							if (UiUtils.isAuthLost(body)) {
								((Activity) getContext()).runOnUiThread(new Runnable() {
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
						} else {
							// Any <clear> value other than "1" leaves code at 0 and reports
							// failure.
							if (clear.equals("1"))
								code = 1;
						}
					}// if
				}// try
				catch (Exception e) {
					if (e instanceof SocketTimeoutException)
						code = -1;
					e.printStackTrace();
				}// catch
				// Copied into a final local so the UI-thread runnable can read it.
				final int finalCode = code;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					public void run() {
						if (finalCode == 1)
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
						else if (finalCode == 0)
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						else if (finalCode == -1)
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						LoadingDialog.dismiss();
					}
				});// runOnUiThread
			}
		}).start();// new Thread()

	}
	
	@Override
	public void onClick(View v) {
		if(v == historyButton)
		{
			// Asks for confirmation first. Only the positive button calls clearHistory, and the
			// negative one just closes the dialog.
			new AlertDialog.Builder(getContext()).setMessage(ResourceUtils.getString(getContext(), R.string.connection_clearhistory_warning)).setPositiveButton(R.string.connection_clearhistory_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					clearHistory();
				}
			}).setNegativeButton(R.string.connection_clearhistory_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
		}
		else
		if(v == toggleButton)
		{
			// Clicks while a status is in progress (LTE 6 or 7, CDMA 2 or 3) are dropped, with
			// nothing shown.
			if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
				if(netStatus == 6 || netStatus == 7)
					return;
			} else {
				if(netStatus == 2 || netStatus == 3)
					return;
			}
			
			// Unlike the dial button, this path shows no loading dialog and never sets
			// dialRequested. The poll loop only updates dialButton, so this caption is not settled
			// by it.
			if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
				if(netStatus == 1 || netStatus == 3 || netStatus == 5 || netStatus == 9){
					toggleButton.setText(disconnectingLabel);
					dialTracker.state = DialState.disconnecting;
					dialTracker.startTime = SystemClock.uptimeMillis();
				}else{
					if (netStatus == 6) {
					}else {
						toggleButton.setText(connectingLabel);
						dialTracker.state = DialState.dialing;
						dialTracker.startTime = SystemClock.uptimeMillis();
					}
				}
			}else{
				if(netStatus == 1)
					toggleButton.setText(connectingLabel);
				else
					toggleButton.setText(disconnectingLabel);
			}
			// Posts the form field conn with a value worked out from netStatus by the same rules
			// as the caption above. The reply body is read and thrown away, and errors are only
			// printed.
			new Thread(new Runnable() {
				public void run() {
					String conn = "1";
					if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
						if(netStatus == 1 || netStatus == 3 || netStatus == 5 || netStatus == 9){
							conn = "1";
						}else{
							if (netStatus == 6) {
							}else {
								conn = "0";
							}
						}
					}else{
						if(netStatus == 1)
							conn = "0";
						else
							conn = "1";
					}
					try {
						HttpPost post = UiUtils.appMode == UiUtils.AppMode.prod_LTE ? UiUtils.createPost(MainActivity.getBaseUrl() + "wxml/conn.xml") : UiUtils.createPost(MainActivity.getBaseUrl()+"conn.xml");
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("conn", conn));
						post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
						DefaultHttpClient client = UiUtils.getHttpClient();
						HttpResponse response = client.execute(post);
						if (response.getStatusLine().getStatusCode() == 200) {
							EntityUtils.toString(response.getEntity(), "UTF-8");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}// catch
				}
			}).start();

		}
			
	}
	@Override
	public void attachActionBar(ActionBar bar) {
		// Sets the action bar title from the leftmenu_connection string.
		bar.setTitle(ResourceUtils.getString(getContext(), R.string.leftmenu_connection));
	}
	/**
	 * Sends the same auth-lost action that the poll loop and clearHistory build inline. It is
	 * called from both the poll thread and the UI runnable.
	 */
	private void sendAuthLostBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}
	@Override
	public void clear() {
		// clear and update both stop polling by interrupting. The loop exits after its current
		// pass, and the same Thread object cannot be started a second time.
		pollThread.interrupt();
	}
	@Override
	public void update() {
		pollThread.interrupt();
	}
	@Override
	public void refresh2() {

	}
	private Button createButton(String title, String subTitle){
		Context context = getContext();
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 5dp to pixels, rounding to the nearest: at density 1.5, 5*1.5+0.5 = 8.0, which
		// gives 8px. The 10dp margins below work the same way: 15.5 truncates to 15.
		int padding = (int) (5 * scale + 0.5f);
		
		Button button = new Button(context);
		button.setTextSize(15.0F);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.bg_btn_custom);
	
		// With no subtitle, the button is added straight to this layout and shows title. With one,
		// it follows a single-line title TextView in a new horizontal row and shows the subtitle.
		// In both cases the button is returned.
		if(subTitle == null){
			button.setText(title);
			LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			blp.gravity = Gravity.CENTER_VERTICAL;
			blp.topMargin = (int) (10 * scale + 0.5f);
			blp.rightMargin = padding;
			blp.bottomMargin = (int) (10 * scale + 0.5f);
			// This second gravity assignment replaces CENTER_VERTICAL, so the button ends up
			// aligned to the right.
			blp.gravity = Gravity.RIGHT;
			button.setLayoutParams(blp);
			addView(button);
		}else{
			button.setText(subTitle);
			
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(HORIZONTAL);
			
			final TextView titleView = new TextView(context);
			titleView.setTextSize(15.0F);
			titleView.setTextColor(Color.BLACK);
			titleView.setText(title);
			titleView.setFocusableInTouchMode(true);
			titleView.setSingleLine();
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.gravity = Gravity.CENTER_VERTICAL;
			lp2.leftMargin = padding;
			titleView.setLayoutParams(lp2);
			
			// Zero width with weight 3 lets the button take whatever width the title leaves in the
			// row.
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lp3.gravity = Gravity.CENTER_VERTICAL;
			lp3.leftMargin = padding;
			lp3.rightMargin = padding;
			lp3.weight = 3;
			button.setLayoutParams(lp3);
			
			ll.addView(titleView);
			ll.addView(button);
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp6.topMargin = (int) (10 * scale + 0.5f);
			addView(ll, lp6);
		}
		return button;
	}
	private void addDivider(){
		LinearLayout ll = new LinearLayout(getContext());
		// A full-width bar 1dp tall, filled with a light grey.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getContext(), 1));
		ll.setLayoutParams(llp);
		ll.setBackgroundColor(0xffc8c8c8);
		addView(ll);
	}
	private LinearLayout buildDialRow(){
		// Passes a subtitle so createButton wraps the button in its own row. The parent returned
		// below is that row only because of this.
		dialButton = createButton(ResourceUtils.getString(getContext(), R.string.connection_dialhang), ResourceUtils.getString(getContext(), R.string.connection_dialhang_connect));
		dialButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
					// The loading dialog is shown only after this check, so an ignored click
					// leaves nothing on screen.
					if (netStatus == 6 || netStatus == 7) {
						return;
					}
				} else {
					if (netStatus == 2 || netStatus == 3) {
						return;
					}
				}
				// Shown only after the in-progress check above. From here it is closed by the poll
				// loop after a 200 reply, or by the worker on failure.
				LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
				
				// LTE connected group starts a disconnect, and other codes start a dial; either
				// way the click time is recorded for the timeout check. CDMA 1 shows connecting
				// and anything else disconnecting, without touching the tracker.
				if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
					if(netStatus == 1 || netStatus == 3 || netStatus == 5 || netStatus == 9){
						dialButton.setText(disconnectingLabel);
						dialTracker.state = DialState.disconnecting;
						dialTracker.startTime = SystemClock.uptimeMillis();
					}else{
						if (netStatus == 6) {
						}else {
							dialButton.setText(connectingLabel);
							dialTracker.state = DialState.dialing;
							dialTracker.startTime = SystemClock.uptimeMillis();
						}
					}
				}else{
					if(netStatus == 1)
						dialButton.setText(connectingLabel);
					else
						dialButton.setText(disconnectingLabel);
				}
				new Thread(new Runnable(){
					public void run(){
						// Works out conn again from netStatus: LTE 3 posts conn=1, LTE 0 posts
						// conn=0, CDMA 1 posts conn=0 and CDMA 0 posts conn=1. The URL also
						// depends on the mode.
						String conn = "1";
						if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
							if(netStatus == 1 || netStatus == 3 || netStatus == 5 || netStatus == 9){
								conn = "1";
							}else{
								if (netStatus == 6) {
								}else {
									conn = "0";
								}
							}
						}else{
							if(netStatus == 1)
								conn = "0";
							else
								conn = "1";
						}
						try{
							HttpPost post = UiUtils.appMode == UiUtils.AppMode.prod_LTE ? UiUtils.createPost(MainActivity.getBaseUrl() + "wxml/conn.xml") : UiUtils.createPost(MainActivity.getBaseUrl()+"conn.xml");
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							list.add(new BasicNameValuePair("conn", conn));
							post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
							DefaultHttpClient client = UiUtils.getHttpClient();
							HttpResponse response = client.execute(post);
							int ret1 = response.getStatusLine().getStatusCode();
							Log.v("NU", "ret->"+ret1);
							// Only a 200 sets dialRequested, handing the dialog to the poll loop
							// to close. Any other status, or an exception, closes it here on the
							// UI thread.
							if(ret1 == 200){
								dialRequested = true;
								EntityUtils.toString(response.getEntity(), "UTF-8");
							}
							else{
								((Activity) getContext()).runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.dismiss();
									}
								});
							}
						}catch(Exception e){
							e.printStackTrace();
							((Activity) getContext()).runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.dismiss();
								}
							});
						}
					}
				}).start();
			}// onClick
		});// setOnClickListener
		return (LinearLayout)dialButton.getParent();
	}
	private void styleTextView(TextView t){
		// Shared look for labels and values: black, textSize sp, left-aligned.
		t.setTextColor(Color.BLACK);
		t.setTextSize(textSize);
		t.setGravity(Gravity.LEFT);
	}
	/**
	 * Label width is labelCharWidth steps of the 10dp padding, so the value column lines up with
	 * the other rows.
	 */
	private void buildNetworkNameRow(){
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(padding, padding, padding, padding);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		networkNameLabel = new TextView(getContext());
		networkNameLabel.getPaint().setFakeBoldText(true);
		networkNameLabel.setText("Network Name:");
		styleTextView(networkNameLabel);
		networkNameLabel.setLayoutParams(new LinearLayout.LayoutParams(labelCharWidth*padding, LayoutParams.WRAP_CONTENT));
		ll.addView(networkNameLabel);
		
		networkNameValue = new TextView(getContext());
		styleTextView(networkNameValue);
		ll.addView(networkNameValue);
	}
	/**
	 * The value starts as "No Service" until the first poll replaces it.
	 */
	private void buildNetworkTypeRow(){
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(padding, padding/2, padding, padding/2);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		networkTypeLabel = new TextView(getContext());
		networkTypeLabel.getPaint().setFakeBoldText(true);
		networkTypeLabel.setText(ResourceUtils.getString(getContext(), R.string.connection_networktype));
		styleTextView(networkTypeLabel);
		networkTypeLabel.setLayoutParams(new LinearLayout.LayoutParams(labelCharWidth*padding, LayoutParams.WRAP_CONTENT));
		ll.addView(networkTypeLabel);
		
		networkTypeValue = new TextView(getContext());
		networkTypeValue.setText("No Service");
		styleTextView(networkTypeValue);
		ll.addView(networkTypeValue);
		
		addView(ll);
	}
	/**
	 * Six bitmaps are loaded from fixed asset paths and passed in order bm0 to bm5. The indicator
	 * starts at level 0 in a 33x21dp box.
	 */
	private void buildSignalRow(){
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(padding, padding/2, padding, padding/2);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		
		signalLabel = new TextView(getContext());
		signalLabel.getPaint().setFakeBoldText(true);
		signalLabel.setText(ResourceUtils.getString(getContext(), R.string.connection_signallevel));
		styleTextView(signalLabel);
		signalLabel.setLayoutParams(new LinearLayout.LayoutParams(labelCharWidth*padding, LayoutParams.WRAP_CONTENT));
		ll.addView(signalLabel);
		Bitmap bm0 = UiUtils.loadBitmap(getContext(), "res/smartfren_haier/signalStrength0.png");
		Bitmap bm1 = UiUtils.loadBitmap(getContext(), "res/smartfren_haier/signalStrength1.png");
		Bitmap bm2 = UiUtils.loadBitmap(getContext(), "res/smartfren_haier/signalStrength2.png");
		Bitmap bm3 = UiUtils.loadBitmap(getContext(), "res/smartfren_haier/signalStrength3.png");
		Bitmap bm4 = UiUtils.loadBitmap(getContext(), "res/smartfren_haier/signalStrength4.png");
		Bitmap bm5 = UiUtils.loadBitmap(getContext(), "res/smartfren_haier/signalStrength5.png");
		signalIndicator = new MyIndicator(getContext(), bm0, bm1, bm2, bm3, bm4, bm5);
		
		signalIndicator.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dpToPx(getContext(), 33), UiUtils.dpToPx(getContext(), 21)));
		signalIndicator.setLevel(0);
		ll.addView(signalIndicator);
		addView(ll);
	}
	
	/**
	 * Starts at statusNames[1], the w_disconnected entry, until a poll reports a code other than
	 * -1.
	 */
	private void buildStatusRow(){
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(padding, padding/2, padding, padding/2);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		statusLabel = new TextView(getContext());
		statusLabel.getPaint().setFakeBoldText(true);
		statusLabel.setText(ResourceUtils.getString(getContext(), R.string.connection_connectionstatus));
		styleTextView(statusLabel);
		statusLabel.setLayoutParams(new LinearLayout.LayoutParams(labelCharWidth*padding, LayoutParams.WRAP_CONTENT));
		ll.addView(statusLabel);
		statusValue = new TextView(getContext());
		statusValue.setText(statusNames[1]);
		styleTextView(statusValue);
		ll.addView(statusValue);
		addView(ll);
	}
	/**
	 * The label gets a colon appended and the value starts as "0.00 byte". Sizes are set directly
	 * rather than through styleTextView, so color and gravity keep TextView defaults.
	 */
	private void buildSentRow(){
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(padding, padding/2, padding, padding/2);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		sentLabel = new TextView(getContext());
		sentLabel.getPaint().setFakeBoldText(true);
		sentLabel.setText(ResourceUtils.getString(getContext(), R.string.connection_sent)+":");
		sentLabel.setTextSize(15.0F);
		sentLabel.setLayoutParams(new LinearLayout.LayoutParams(labelCharWidth*padding, LayoutParams.WRAP_CONTENT));
		ll.addView(sentLabel);
		sentValue = new TextView(getContext());
		sentValue.setText("0.00 byte");
		sentValue.setTextSize(15.0F);
		ll.addView(sentValue);
	}
	/**
	 * Same shape as buildSentRow: the colon-suffixed label and the "0.00 byte" value use a
	 * directly set 15sp size.
	 */
	private void buildReceivedRow(){
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(padding, padding/2, padding, padding/2);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		
		receivedLabel = new TextView(getContext());
		receivedLabel.getPaint().setFakeBoldText(true);
		receivedLabel.setText(ResourceUtils.getString(getContext(), R.string.connection_received)+":");
		receivedLabel.setTextSize(15.0F);
		receivedLabel.setLayoutParams(new LinearLayout.LayoutParams(labelCharWidth*padding, LayoutParams.WRAP_CONTENT));
		ll.addView(receivedLabel);
		
		receivedValue = new TextView(getContext());
		receivedValue.setText("0.00 byte");
		receivedValue.setTextSize(15.0F);
		ll.addView(receivedValue);
	}
	/**
	 * Same row shape; the value starts as "00:00:00".
	 */
	private void buildDurationRow(){
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(padding, padding/2, padding, padding/2);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		
		durationLabel = new TextView(getContext());
		durationLabel.getPaint().setFakeBoldText(true);
		durationLabel.setText(ResourceUtils.getString(getContext(), R.string.connection_currentduring));
		durationLabel.setTextSize(15.0F);
		durationLabel.setLayoutParams(new LinearLayout.LayoutParams(labelCharWidth*padding, LayoutParams.WRAP_CONTENT));
		ll.addView(durationLabel);
		
		durationValue = new TextView(getContext());
		durationValue.setText("00:00:00");
		durationValue.setTextSize(15.0F);
		ll.addView(durationValue);
	}
	/**
	 * Same row shape; the value view is the one the poll loop writes from <user_cnt>, and it
	 * starts at "1".
	 */
	private void buildUserRow(){
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(padding, padding/2, padding, padding/2);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		
		userLabel = new TextView(getContext());
		userLabel.getPaint().setFakeBoldText(true);
		userLabel.setText(ResourceUtils.getString(getContext(), R.string.connection_currentwifiuser));
		userLabel.setTextSize(15.0F);
		userLabel.setLayoutParams(new LinearLayout.LayoutParams(labelCharWidth*padding, LayoutParams.WRAP_CONTENT));
		ll.addView(userLabel);
		
		userValue = new TextView(getContext());
		userValue.setText("1");
		userValue.setTextSize(15.0F);
		ll.addView(userValue);
	}
	/**
	 * An OccupyView set to mode 1 and 5dp is added before the panel. The panel sits in a
	 * full-width wrapper with 10dp side margins and half that above and below. The poll loop
	 * writes its upload, download, duration and total views from the plain tags.
	 */
	private void buildCurrentUsage(){
		{
			OccupyView ov = new OccupyView(getContext());  
			ov.setMode(1);
			ov.setSize(UiUtils.dpToPx(getContext(), 5));
			addView(ov);
		}
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.setMargins(padding, padding/2, padding, padding/2);
		ll.setLayoutParams(llp);
		currentUsage = new StatisticLayout(getContext());
		currentUsage.deviceStatusView.setBackgroundColor(0xff34485c);
		
		UiUtils.applyLinearLayoutParams(currentUsage);
		currentUsage.deviceStatusView.setText(ResourceUtils.getString(getContext(), R.string.connection_currentusage));
		ll.addView(currentUsage);
		addView(ll);
	}
	/**
	 * Same layout as buildCurrentUsage; the poll loop fills this panel from the t_ tags.
	 */
	private void buildTotalUsage(){
		{
			OccupyView ov = new OccupyView(getContext());   
			ov.setMode(1);
			ov.setSize(UiUtils.dpToPx(getContext(), 5));
			addView(ov);
		}
		int padding = UiUtils.dpToPx(getContext(), 10);
		LinearLayout ll = new LinearLayout(getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.setMargins(padding, padding/2, padding, padding/2);
		ll.setLayoutParams(llp);
		totalUsage = new StatisticLayout(getContext());
		totalUsage.deviceStatusView.setBackgroundColor(0xff34485c);
		UiUtils.applyLinearLayoutParams(totalUsage);
		totalUsage.deviceStatusView.setText(ResourceUtils.getString(getContext(), R.string.connection_totalusage));
		ll.addView(totalUsage);
		addView(ll);
	}
	private void buildWarningView(){
		// Static notice at 13sp, smaller than the 15sp rows.
		TextView tv = new TextView(getContext());
		int padding = UiUtils.dpToPx(getContext(), 10);
		tv.setPadding(padding, padding/2, padding, padding/2);
		tv.setTextSize(13);
		tv.setTextColor(Color.BLACK);
		tv.setText(getContext().getResources().getString(R.string.connection_warning));
		UiUtils.applyLinearLayoutParams(tv);
		addView(tv);
	}
	private void buildClearHistoryButton(){
		// Created with no subtitle, so the button is added directly to this layout, right-aligned,
		// after the warning text. It opens the same confirmation dialog as the historyButton
		// branch of onClick.
		clearHistoryButton = createButton(ResourceUtils.getString(getContext(), R.string.connection_clearhistory), null);
		clearHistoryButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				new AlertDialog.Builder(getContext()).setMessage(ResourceUtils.getString(getContext(), R.string.connection_clearhistory_warning)).setPositiveButton(R.string.connection_clearhistory_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clearHistory();
					}
				}).setNegativeButton(R.string.connection_clearhistory_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
			}
		});
	}
	@Override
	public Drawable getThemeBackground() 
	{
		// Returns no theme background drawable.
		return null;
	}
}
