/*
 * Shows one number's conversation and acts on it. Replies go through SMSActivityNew.send. A long
 * press turns on the adapter's selection mode and swaps the reply bar for the selection bar. The
 * adapter is built on the inherited records list, which deleteSelected trims once the router
 * accepts a delete. Selection state lives in the adapter. endSelection clears it and brings the
 * reply bar back, and it is reached from copy, cancel, back and any delete that removed rows.
 */
package com.pages.other.sms;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.http.HttpClient;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One number's messages ("intent_value" the number, "intent_values" its records), oldest first.
 * A reply is sent to that number. A long press starts selection: copy one message, delete the
 * selected ones. Any change returns RESULT_OK so the list reloads.
 */
public class SMSActivityNext extends SMSActivityOrigin {
	ListView listView;
	View replyBar;
	EditText replyEdit;
	Button sendButton;
	View selectionBar;
	Button copyButton;
	Button deleteButton;
	Button cancelButton;
	SmsListAdapter2 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing list becomes an empty one, so the sort and the adapter never get null.
		if (records == null) {
			records = new ArrayList<HashMap<String, String>>();
		}
		// Sorts the shared list in place before initLayout; every position used later indexes this
		// order.
		sortByDateAscending(records);
		initLayout(R.layout.layout_sms_next);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.idLv1);
		replyBar = findViewById(R.id.r2);
		replyEdit = (EditText) findViewById(R.id.edt1);
		sendButton = (Button) findViewById(R.id.btn4);
		selectionBar = findViewById(R.id.r1);
		copyButton = (Button) findViewById(R.id.btn1);
		deleteButton = (Button) findViewById(R.id.btn2);
		cancelButton = (Button) findViewById(R.id.btn3);
		// 268 is the same cap the new-message screen puts on its text.
		replyEdit.addTextChangedListener(new MaxLengthWatcher(replyEdit, 268));
		adapter = new SmsListAdapter2(this, records);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = replyEdit.getText().toString();
				if (text.length() == 0) {
					Toast.makeText(activity, R.string.sms_text_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				hideKeyboard(activity, v, replyEdit);
				// value is this conversation's number; on success send finishes this screen with
				// RESULT_OK.
				SMSActivityNew.send(SMSActivityNext.this, value, text);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In selection mode a tap toggles the row; otherwise the tap goes to the adapter's
				// clearMessageStatus for that row.
				if (adapter.selectionMode) {
					adapter.toggleSelection(position);
				} else {
					adapter.clearMessageStatus(position);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!adapter.selectionMode) {
					// startSelection counts one without marking a row; the toggle marks the
					// pressed one, which getSelectedMessage's count expects.
					adapter.startSelection(position);
					goneView(replyBar);
					showView(selectionBar);
				}
				adapter.toggleSelection(position);
				// Returning true consumes the long press, so the item click listener does not
				// toggle the row a second time.
				return true;
			}
		});

		copyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = adapter.getSelectedMessage();
				// An empty text means there is nothing to copy; selection stays on so the user can
				// pick a row.
				if (text.length() == 0) {
					Toast.makeText(activity, R.string.sms_copy_selectone, Toast.LENGTH_SHORT).show();
					return;
				}
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("sms", text));
				Toast.makeText(activity, R.string.sms_copied, Toast.LENGTH_SHORT).show();
				endSelection();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With nothing selected the button does nothing and shows no toast.
				if (!adapter.getSelectedPositions().isEmpty()) {
					deleteSelected();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endSelection();
			}
		});
	}

	/**
	 * Shared by copy, cancel, back and any delete that removed rows.
	 */
	void endSelection() {
		adapter.clearSelection();
		goneView(selectionBar);
		showView(replyBar);
	}

	/**
	 * Deletes the selected messages with wxml/sms_del.xml, one request per folder and 20 ids each
	 * (no20 down to no01), as the list screen does.
	 */
	void deleteSelected() {
		// Positions are turned into records here on the UI thread, before the worker starts, so
		// the worker never reads the adapter.
		final ArrayList<HashMap<String, String>> selected = new ArrayList<HashMap<String, String>>();
		for (int position : adapter.getSelectedPositions()) {
			selected.add(records.get(position));
		}
		LoadingDialog.show(this, "", getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				String base = MainActivity.getBaseUrl();
				// Adds a slash only when the base URL lacks one.
				String path = (base.endsWith("/") ? base : base + "/") + "wxml/sms_del.xml";
				boolean ok = true;
				final ArrayList<HashMap<String, String>> deleted = new ArrayList<HashMap<String, String>>();
				// Each folder gets its own requests; a record whose sms_state is neither "0" nor
				// "1" is put in no request.
				for (String folder : new String[]{"0", "1"}) {
					ArrayList<String> ids = new ArrayList<String>();
					ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
					for (HashMap<String, String> map : selected) {
						if (folder.equals(map.get("sms_state"))) {
							ids.add(map.get("messageid"));
							maps.add(map);
						}
					}
					// Batches of at most 20: 25 ids in one folder give two requests, one of 20 ids
					// and one of 5.
					for (int i = 0; i < ids.size(); i += 20) {
						StringBuilder body = new StringBuilder("href=" + folder);
						// count 1 to 11 gives no20 down to no10, and 12 to 20 gives no09 down to
						// no01, so every name has two digits. Three ids a, b, c in folder 1 give
						// href=1&no20=a&no19=b&no18=c.
						for (int j = i, count = 1; j < ids.size() && j < i + 20; j++, count++) {
							body.append(count > 11 ? "&no0" : "&no").append(21 - count).append('=').append(ids.get(j));
						}
						// A failed batch only clears ok. ids and maps are filled in step, so the
						// subList holds exactly the records of the batch that succeeded.
						if (HttpClient.post(path, body.toString()).code != 0) ok = false;
						else deleted.addAll(maps.subList(i, Math.min(i + 20, ids.size())));
					}
				}
				final boolean succeeded = ok;
				runOnUiThread(new Runnable() {
					public void run() {
						LoadingDialog.dismiss();
						// Rows the router accepted leave the list even when another batch failed.
						if (!deleted.isEmpty()) {
							setResult(RESULT_OK);
							records.removeAll(deleted);
							endSelection();
						}
						// After any failure the screen stays open with the messages that are left.
						if (!succeeded) {
							Toast.makeText(activity, R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(activity, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
						// Closes once no message is left.
						if (records.isEmpty()) finish();
					}
				});
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// Back leaves selection mode before it leaves the screen.
		if (adapter.selectionMode) {
			endSelection();
		} else {
			super.onBackPressed();
		}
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
		// The home button, a successful send, back and an emptied list all close through this
		// override, so the exit animation runs every time.
		super.finish();
		ThemeBase.getInstance().applyExitAnimation(this, 0);
	}
}
