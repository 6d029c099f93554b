/*
 * Lists SMS messages grouped by phone number, fetched over HTTP as XML pages for folders 0 and 1
 * from MainActivity's base URL. initData runs on a worker thread and builds one map per message
 * with buildSmsMap. It then sorts and groups them into groupedRecords plus one summary row per
 * number in records, and hands records to SmsListAdapter on the UI thread. A long press enters
 * selection mode, and Delete sends the message ids of the selected groups, or of all groups, to
 * sms_del.xml, then reloads. A plain tap opens the conversation; returning RESULT_OK for request 1
 * reloads the list.
 */
package com.pages.other.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.http.HttpClient;
import com.pages.log.Logger;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.MainActivity;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * records, groupedRecords and activity are inherited; initData rebuilds records so that row i
 * summarises group i of groupedRecords, and the click and delete handlers rely on that match.
 */
public class SMSActivityMain extends SMSActivityOrigin {
	ListView listView;
	RelativeLayout bottomBar;
	Button deleteAllButton;
	Button deleteButton;
	Button cancelButton;

	SmsListAdapter smsAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout(R.layout.layout_sms);
		
		/* Show loading dialog */
		LoadingDialog.show(this, "", getString(R.string.please_wait));

		// initData makes blocking HTTP posts, so it runs off the UI thread and posts its UI work
		// back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sms_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		if (id == R.id.action_new) {
			Intent intent = new Intent();
			intent.setClass(this, SMSActivityNew.class);
			intent.putExtra("intent_value", getString(R.string.sms_createnewmessage));
			openNewSms(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/* 返回 SMSActivityMain 刷新列表 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// openNewSms uses request code 1 for both the new-message and conversation screens, so
		// either one returning RESULT_OK triggers a full reload.
		if (requestCode == 1 && resultCode == RESULT_OK) {			
			/* Show loading dialog */
			LoadingDialog.show(this, "", getString(R.string.please_wait));

			new Thread(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			}).start();
		}
	}

	/* Start New sms for intent */
	private void openNewSms(Intent intent) {
		startActivityForResult(intent, 1);
	}
	
	/*Initiate views*/
	@Override
	protected void initViews() {
		this.listView = (ListView) findViewById(R.id.idLv1);
		this.bottomBar = (RelativeLayout) findViewById(R.id.r1);
		this.deleteAllButton = (Button) findViewById(R.id.btn1);
		this.deleteButton = (Button) findViewById(R.id.btn2);
		this.cancelButton = (Button) findViewById(R.id.btn3);

		this.deleteAllButton.setText(getString(R.string.sms_deleteall));
		this.deleteButton.setText(getString(R.string.sms_delete));
		this.cancelButton.setText(getString(R.string.sms_cancel));

		// Starting state outside selection mode: the bottom bar and Delete all are gone, and
		// Delete is ready for when the bar appears.
		showView(deleteButton);
		goneView(deleteAllButton);
		goneView(bottomBar);
	}
	
	/*Initiate listeners*/
	@Override
	protected void initListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				smsAdapter.exitSelectionMode();
				showView(deleteButton);
				hideView(deleteAllButton);
				goneView(bottomBar);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadingDialog.show(activity, "", getString(R.string.please_wait));
				// Flag 1 deletes only the selected groups.
				deleteSelected(1);
			}
		});

		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadingDialog.show(activity, "", getString(R.string.please_wait));
				// Flag 0 deletes every group in the list.
				deleteSelected(0);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.debug("adapter.isShow " + smsAdapter.selectionMode);
				// In selection mode a tap toggles the row; once nothing is selected, Delete is
				// swapped for Delete all, so the same bar then clears every group.
				if (smsAdapter.selectionMode) {
					smsAdapter.toggleSelection(position);
					Logger.debug("第 " + position + "被选中");
					if (smsAdapter.hasSelection()) {
						hideView(deleteAllButton);
						showView(deleteButton);
					}
					else {
						hideView(deleteButton);
						showView(deleteAllButton);
					}
				} else {
					// Rows line up with groupedRecords, so the same position picks the whole
					// conversation, which is passed as a Serializable extra.
					HashMap<String, String> map = ((SmsListAdapter) parent.getAdapter()).items.get(position);
					Intent intent = new Intent();
					intent.setClass(activity, SMSActivityNext.class);
					intent.putExtra("intent_value", map.get("number"));
					intent.putExtra("intent_values", groupedRecords.get(position));
					openNewSms(intent);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.debug("adapter.isShow " + smsAdapter.selectionMode);
				// Outside selection mode a long press starts it through enterSelectionMode with
				// the pressed row and shows the bar; inside selection mode it toggles the row like
				// a tap. Returning true consumes the press.
				if (smsAdapter.selectionMode) {
					Logger.debug("position " + position);
					smsAdapter.toggleSelection(position);
					if (smsAdapter.hasSelection()) {
						hideView(deleteAllButton);
						showView(deleteButton);
					} else {
						hideView(deleteButton);
						showView(deleteAllButton);
					}
				} else {
					smsAdapter.enterSelectionMode(position);
					showView(bottomBar);
				}
				return true;
			}
		});
	}

	/*Delete selected sms */
	private void deleteSelected(final int op_flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> list0 = new ArrayList<String>();
				ArrayList<String> list1 = new ArrayList<String>();
				ArrayList<Integer> listPos;

				if (op_flag == 1) {
					listPos = smsAdapter.getSelectedPositions();
				} else {
					listPos = smsAdapter.getAllPositions();
				}

				/* Add selected message into list */
				ArrayList<HashMap<String, String>> item;
				HashMap<String, String> map;
				int listPosSize = listPos.size();
				for (int i = 0; i < listPosSize; i++) {
					// Each position picks one group, and its message ids are split by sms_state
					// because each delete request names a single folder.
					item = groupedRecords.get((int) listPos.get(i));
					int size = item.size();
					for (int j = 0; j < size; j++) {
						map = item.get(j);
						if (map.get("sms_state").equals("0")) {
							list0.add(item.get(j).get("messageid"));
						} else if (map.get("sms_state").equals("1")) {
							list1.add(item.get(j).get("messageid"));
						}
					}
				}

				String path = "";
				// Joins base URL and path with exactly one slash, whether or not the base ends in
				// "/".
				if (MainActivity.getBaseUrl().endsWith("/"))
					path = MainActivity.getBaseUrl() + "wxml/sms_del.xml";
				else
					path = MainActivity.getBaseUrl() + "/wxml/sms_del.xml";
				
				/* Send request; both folders' results decide the outcome */
				boolean result0 = sendDeleteRequests(path, "0", list0);
				// The folder-1 call is the left operand of &&, so it runs even when folder 0
				// failed; success needs both.
				boolean result1 = sendDeleteRequests(path, "1", list1) && result0;
				
				// On success the toast is posted to the UI thread, then initData reloads on this
				// worker thread and dismisses the loading dialog once done.
				if (result1) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							/* Command success refresh ui */
							goneView(bottomBar);
							Toast.makeText(activity, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
						}
					});
					
					/* Refresh the list */
					initData();
				} else {
					// No reload follows a failure, so the dialog is dismissed here and the same
					// failure broadcast as initData's is sent.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							/* Close loading dialog */
							LoadingDialog.dismiss();

							/* Show alarm info */
							Toast.makeText(activity, R.string.getting_data_failed, Toast.LENGTH_SHORT).show();

							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							activity.sendBroadcast(intent);
						}
					});
				}
			}
			
			/* Sends the ids in pages of 20, numbered from 20 down to 1 */
		    private boolean sendDeleteRequests(String path, String folder_id, ArrayList<String> list) {
		    	// An empty list still makes one page and so posts a single "href=<folder>" with no
		    	// ids; result stays true if that post returns code 0.
		    	boolean result = true;
		    	
		        int totalIds = list.size();
		        Logger.debug("删除ID数目 ：" + totalIds);
		        // Ceiling of totalIds / 20 with a minimum of one: 20 gives 1, 21 gives 2, 45 gives
		        // 3.
		        int num_page = totalIds <= 20 ? 1 : 
		        			   totalIds%20 > 0 ? totalIds/20 + 1 : totalIds/20;
		        for (int i = 0; i < num_page; i++) {
		            String url = "href=" + folder_id;
		            int count = 1;
		            for (int j = i * 20; j < (i + 1) * 20 && j < totalIds; j++) {
		            	// count runs from 1 to 20 within a page, and the parameter number is 21 -
		            	// count, so ids are numbered 20 down to 1. From the twelfth id on, the
		            	// name gains a zero, giving two digits: three ids a, b, c in folder 1 give
		            	// "href=1&no20=a&no19=b&no18=c", and the twelfth id goes to "&no09".
		            	String no_prefix = count > 11 ? "&no0" : "&no";
		                url += no_prefix + (21 - count) + "=" + list.get(j);
		                count++;
		            }
		            Logger.debug("发送url : " + url);
		            // A non-zero code on any page marks the folder failed, but the remaining pages
		            // are still sent.
		            if (HttpClient.post(path, url).code != 0) {
		                result = false;
		            }
		        }

		        return result;
		    }
		}).start();
	}

	/* Load sms data of both folders from the sms box xml */
	@Override
	protected void initData() {
		String path = "";
		if (MainActivity.getBaseUrl().endsWith("/"))
			path = MainActivity.getBaseUrl() + "wxml/sms_box.xml";
		else
			path = MainActivity.getBaseUrl() + "/wxml/sms_box.xml";
		boolean result = true;
		ArrayList<HashMap<String, String>> tempRecords = new ArrayList<HashMap<String, String>>();
		// Both folders collect into one list; records and the adapter change only if every request
		// succeeded.
		for (int folder_id = 0; folder_id < 2; folder_id++) {
			// Page 0 comes first because its sms_count gives the totals that decide how many more
			// pages to request.
			String url = "href=" + folder_id + "&page=" + 0;
			HttpClient.HttpResult hr = HttpClient.post(path, url);
			if (hr.code == 0) {
				String message = hr.body;

				// A body lacking any of these three tags counts as a failed load, not an empty
				// folder.
				if (message.indexOf("<set_box>") == -1 
				 || message.indexOf("<sms_count>") == -1
				 || message.indexOf("<net_mode>") == -1) {				
					result = false;
				} else {					
					String SMS_TOTAL = XmlTextUtils.extractTag(message, "sms_count");
					// sms_count is comma-separated; field 1 is read as folder 0's total and field
					// 2 as folder 1's.
					String[] sms_total_number = SMS_TOTAL.split(",");
					int total_messages = 0;
					int num_page = 0;
					
					// Pages use the same rule as deletion: up to 20 messages make one page, and 41
					// make three.
					if (folder_id == 0) {
						total_messages = Integer.valueOf(sms_total_number[1]);
					} else if (folder_id == 1) {
						total_messages = Integer.valueOf(sms_total_number[2]);
					}
					/* Get number of page */
					num_page = total_messages <= 20 ? 1 : 
							   total_messages%20 > 0 ? total_messages/20 + 1 : total_messages/20;
					
					/* First page */
					for (int i = 0; i < 20; i++) {
						// Up to 20 entries per page: each pass parses the tags still at the front
						// of message, then cuts message after the next </sms_status> so the next
						// pass reaches the following entry; null maps are skipped.
						HashMap<String, String> map = buildSmsMap(message, folder_id);
						if (map != null) {
							tempRecords.add(map);
						}
						
						int index2 = message.indexOf("</sms_status>");
						if (index2 != -1)
							message = message.substring(index2 + "</sms_status>".length());
					}
					/* Remaining pages; a failed request marks the load failed */
					for (int i = 1; i < num_page; i++) {
						// Later pages get the same checks and parsing; a failure sets result false
						// and breaks only this page loop, so the outer loop still moves on to the
						// next folder.
						url = "href=" + folder_id + "&page=" + i;
						hr = HttpClient.post(path, url);
						if (hr.code == 0) {
							message = hr.body;
							if (message.indexOf("<set_box>") == -1
							 || message.indexOf("<sms_count>") == -1
							 || message.indexOf("<net_mode>") == -1) {
								result = false;
								break;
							} else {
								for (int j = 0; j < 20; j++) {
									HashMap<String, String> map = buildSmsMap(message, folder_id);
									if (map != null) {
										tempRecords.add(map);
									}

									int index2 = message.indexOf("</sms_status>");
									if (index2 != -1)
										message = message.substring(index2 + "</sms_status>".length());
								}
							}
						} else {
							result = false;
							break;
						}
					}
				}
			} else {
				// A failed first page breaks out of the folder loop itself, so the second folder
				// is not requested when the first fails.
				result = false;
				break;
			}
		}
		
		/* If success get data */
		if (result == true) {
			// Grouping keeps this order within each group, and each summary row copies its group's
			// first entry, so this sort decides which message represents a number.
			sortByDateDescending(tempRecords);
			groupByNumber(tempRecords);
			
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (smsAdapter == null) {
						smsAdapter = new SmsListAdapter(activity, records);
						listView.setAdapter(smsAdapter);
					} else {
						smsAdapter.replaceItems(records);
					}

					/* Close loading dialog */
					LoadingDialog.dismiss();
				}
			});
		/* If fail get data */
		} else {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					/* Close loading dialog */
					LoadingDialog.dismiss();

					/* Show alarm info */
					Toast.makeText(activity, R.string.getting_data_failed, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					intent.setAction("com.sydalia.fail.get.data");
					activity.sendBroadcast(intent);
				}
			});
		}
	}

	/* Build a hash map with sms data */
	public static final HashMap<String, String> buildSmsMap(String message, int folder_id) {
		final String sms_src = XmlTextUtils.extractTag(message, "sms_src");
		final String sms_id = XmlTextUtils.extractTag(message, "sms_id");
		final String sms_body = XmlTextUtils.extractTag(message, "sms_body");
		final String sms_time = XmlTextUtils.extractTag(message, "sms_time");
		final String sms_status = XmlTextUtils.extractTag(message, "sms_status");

		// A "-" id or time marks an empty slot; null tells the caller to add nothing.
		if (sms_id.equals("-") || sms_time.equals("-"))
			return null;

		// Keeps the text after the first comma, e.g. "1,12345" gives "12345"; with no comma
		// indexOf is -1 and the whole string is kept.
		String number = sms_src.substring(sms_src.indexOf(",") + 1);
		String body = sms_body.replace("\r\n", "\n");
		// Line breaks are normalised to "\n", then the text after the first comma is kept and a
		// trailing "]]>" is dropped: "5,hi]]>" becomes "hi".
		String msg = body.substring(body.indexOf(",") + 1);
		if (msg.endsWith("]]>")) {
			msg = msg.substring(0, msg.length() - 3); // remove last ]]>
		}
		int status = Integer.valueOf(sms_status);
		/* Creates the HashMap that will store the data */
		HashMap<String, String> map = new HashMap<String, String>();
		/* Add the data in the file loaded into the HashMap */
		map.put("number", number);
		map.put("messageid", sms_id);
		map.put("message", msg);
		map.put("date", sms_time);
		// The folder id is stored so the delete code can send each message id under the matching
		// href.
		map.put("sms_state", "" + folder_id);
		map.put("selected", "false");
		// The message counts as read at status 3 in folder 0 and status 7 in folder 1; any other
		// status stores "false".
		if (folder_id == 0) {
			if (status == 0x3)
				map.put("message_status", "true");
			else
				map.put("message_status", "false");
		} else if (folder_id == 1) {
			if (status == 0x7)
				map.put("message_status", "true");
			else
				map.put("message_status", "false");
		}
		return map;
	}

	/* Group the same numbers in one array */
	private void groupByNumber(ArrayList<HashMap<String, String>> lists) {
		if (groupedRecords == null) {
			groupedRecords = new ArrayList<ArrayList<HashMap<String, String>>>();
		} else {
			groupedRecords.clear();
		}
		
		int listSize = lists.size();
		// Each message joins the first group whose first entry has the same number, otherwise it
		// starts a new group, so groups appear in the order their numbers first occur. The scan
		// over existing groups makes this quadratic in the worst case.
		for (int i = 0; i < listSize; i++) {
			int sameIndex = groupedRecords.size();
			HashMap<String, String> current = lists.get(i);
			String number = current.get("number");

			boolean hasSameNum = false;
			for (int j = 0; j < sameIndex; j++) {
				HashMap<String, String> hash = groupedRecords.get(j).get(0);
				if (number.equals(hash.get("number"))) {
					hasSameNum = true;
					groupedRecords.get(j).add(current);
					break;
				}
			}

			if (!hasSameNum) {
				ArrayList<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();
				item.add(current);
				groupedRecords.add(item);
			}
		}

		/* Creat records array */
		if (records == null)
			records = new ArrayList<HashMap<String, String>>();
		else
			records = new ArrayList<HashMap<String, String>>(); // a new list: the adapter keeps showing the old one until replaceItems
		// One summary row per group, in group order, which keeps records index i matched to
		// groupedRecords index i.
		int groupSize = groupedRecords.size();
		for (int i = 0; i < groupSize; i++) {
			ArrayList<HashMap<String, String>> arrayList = groupedRecords.get(i);
			int itemSize = arrayList.size();
			// The first folder-0 message with message_status "true" sets 1 and stops the scan; a
			// folder-1 "true" sets 2 and the scan continues. Either value marks the row "true"; a
			// group whose only "true" entry is in folder 1 ends at 2, giving "true".
			int readStatus = 0;
			for (int j = 0; j < itemSize; j++) {
				String messageFlag = arrayList.get(j).get("sms_state");
				if (messageFlag.equals("0")) {
					if (arrayList.get(j).get("message_status").equals("true")) {
						readStatus = 1;
						break;
					}
				} else if (messageFlag.equals("1")) {
					if (arrayList.get(j).get("message_status").equals("true")) {
						readStatus = 2;
					}
				}
			}
			/* Creates the HashMap to use */
			HashMap<String, String> map = new HashMap<String, String>();
			/* Add the data in the file loaded into the HashMap */
			map.put("number", arrayList.get(0).get("number"));
			map.put("messageid", arrayList.get(0).get("messageid"));
			map.put("message", arrayList.get(0).get("message"));
			map.put("date", arrayList.get(0).get("date"));
			map.put("selected", "false");
			map.put("sms_state", arrayList.get(0).get("sms_state"));
			if (readStatus == 1 || readStatus == 2)
				map.put("message_status", "true");
			else
				map.put("message_status", "false");
			records.add(map);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		ThemeBase.getInstance().applyExitAnimation(this, 0);
	}
}
