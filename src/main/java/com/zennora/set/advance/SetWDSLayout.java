/*
 * Drives a settings screen for the device's WDS links, talking to the device over HTTP at paths
 * under MainActivity's base URL. The constructor adds rows into contentLayout from top to bottom,
 * opens the shared loading dialog and calls fetchWdsList. That call fills the radio buttons, the
 * field states and the shared wdsEntries list from the device's reply. Each network action (scan,
 * add, delete, apply, reset) opens the loading dialog, runs its request on a new thread and posts
 * UI work back with runOnUiThread. A successful add, apply or delete calls fetchWdsList again to
 * reload the screen, while auth loss or a failed fetch is reported by broadcasting an intent.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.http.HttpClient.HttpResult;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResourceUtils;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;

/**
 * A vertical LinearLayout that is its own click and list-item listener; list taps on wdsList
 * arrive at onItemClick below.
 */
public class SetWDSLayout extends LinearLayout implements OnClickListener,
		OnItemClickListener, Refreshable {

	/**
	 * Sizes are in sp; titleTextSize is replaced in the constructor by the fitted size, so 15 is
	 * only the starting value.
	 */
	int warningTextSize = 13;
	int titleTextSize = 15;

	LinearLayout contentLayout;

	RadioGroup wdsRadioGroup;
	RadioButton disableRadio;
	RadioButton enableRadio;

	EditText macEdit;
	EditText commentEdit;

	MyButton applyButton;
	MyButton scanButton;
	MyButton addButton;
	MyButton resetButton;

	Button searchButton;
	Button addWdsButton;
	Button resetWifiButton;

	WDSList wdsList;

	/**
	 * Static, so every new instance overwrites it with the width measured in its own constructor.
	 */
	public static int labelWidth = 20;
	/**
	 * Width of the padded search label at 15sp plus 20dp of margin, set once in the constructor.
	 */
	int searchButtonWidth = 0;
	/**
	 * Opaque grey painted as the flat background of a disabled button by setButtonEnabled.
	 */
	int disabledColor = 0xffc6c6c6;

	/**
	 * The same list object is handed to WDSList in buildWdsList, so loadWdsStatus must clear and
	 * refill it in place rather than assign a new list, or the list view would keep showing the
	 * old one.
	 */
	ArrayList<WdsEntry> wdsEntries = new ArrayList<WdsEntry>();

	/**
	 * WDS state as last read from the device by loadWdsStatus, not the radio selection; the apply
	 * handlers compare the two to skip no-op requests.
	 */
	boolean wdsEnabled = false;

	public SetWDSLayout(Context context) {
		super(context);
		// The title size becomes whatever CommonDialog.fitTextSize returns for this sample string
		// against a 25dp bound.
		titleTextSize = CommonDialog.fitTextSize(getContext(), titleTextSize,
				UiUtils.dpToPx(getContext(), 25),
				"--MAC Address--:--Disalbe----Enable--");
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), titleTextSize));
		// The label width is the bold text width of "MAC Address " plus 10dp, rounded; for
		// example, 180px of text plus 15px of margin at density 1.5 gives 195.5, stored as 195.
		labelWidth = (int) (paint.measureText("MAC Address ") + UiUtils.dpToPx(
				getContext(), 10) + 0.5f);

		paint.setTextSize(UiUtils.spToPx(getContext(), 15));
		searchButtonWidth = (int) (paint.measureText("  SEARCH  ") + UiUtils
				.dpToPx(getContext(), 20));

		setOrientation(LinearLayout.VERTICAL);
		// Ten dp of margin on every side of contentLayout, which holds every row below.
		int interval = UiUtils.dpToPx(getContext(), 10);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.setMargins(interval, interval, interval, interval);
		contentLayout.setLayoutParams(lp);
		addView(contentLayout);

		// Rows are appended to contentLayout in call order, so this order is the on-screen order:
		// warning, mode radios and apply button, scan warning, MAC and comment rows, search/add
		// buttons, the entry list, then the reset button.
		addWarningView();

		buildModeSection();

		buildScanSection();

		buildWdsList();

		// Dismissing first clears any loading dialog still open before the new one is shown.
		LoadingDialog.dismiss();
		LoadingDialog.show(getContext(), "",
				getContext().getString(R.string.please_wait));

		// Must run after the build calls, because loadWdsStatus and updateFieldStates touch
		// macEdit, commentEdit, the buttons and wdsList.
		fetchWdsList();
	}

	/**
	 * Called from the scan worker thread; the whole body runs on the UI thread and begins by
	 * dismissing the loading dialog that startScan opened.
	 */
	private void showScanResults(final ArrayList<WifiScanEntry> entries) {
		((Activity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LoadingDialog.dismiss();
				// With no networks found the user gets a one-button alert and no list dialog is
				// built.
				if (entries.isEmpty()) {
					AlertDialog ad = new AlertDialog.Builder(getContext())
							.setMessage(
									ResourceUtils.getString(
											getContext(),
											R.string.wdssetting_notfindwifiwarning))
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					ad.show();
					return;
				}

				final LinearLayout mainLayout = new LinearLayout(getContext());
				mainLayout.setBackgroundColor(getContext().getResources()
						.getColor(R.color.smart_light_red));
				mainLayout.setOrientation(LinearLayout.VERTICAL);

				// A title-less dialog whose content is the header, the scan list and an OK button,
				// stacked in that order.
				final Dialog dialog = new Dialog(getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(mainLayout);

				int spacing = UiUtils.dpToPx(getContext(), 10);
				int normal = UiUtils.dpToPx(getContext(), 5);
				
				TextView result = new TextView(getContext());
				result.setTextSize(13);
				result.setText(ResourceUtils.getString(getContext(),
						R.string.wdssetting_search_title));
				UiUtils.applyLinearLayoutParams(result).setMargins(spacing, spacing,
						spacing, 0);
				result.setTextColor(0xffffffff);
				result.setBackgroundColor(ThemeBase.getThemeColor(getContext()));
				
				LinearLayout topSide = new LinearLayout(getContext());
				topSide.addView(result);
				
				WifiScanList scanList = new WifiScanList(getContext(),
						entries);

				scanList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Choosing a network copies its MAC into macEdit, which fires the text
						// watcher and so re-evaluates whether the add button is enabled.
						WifiScanEntry entry = entries.get(position);
						macEdit.setText(entry.mac);
						dialog.dismiss();
					}
				});

				LayoutParams sll = UiUtils.applyLinearLayoutParams(scanList);
				// List height fits all entries, capped at two thirds of the screen
				int height = entries.size()
						* WifiScanList.measureItemHeight(getContext(), scanList)
						- scanList.getDividerHeight();
				// For example, 7 entries of 60px with a 1px divider give 419px; on a 1920px-tall
				// screen the cap is 1280px, so 419 is used.
				int maxHeight = getContext().getResources().getDisplayMetrics().heightPixels * 2 / 3;
				sll.height = (height > maxHeight) ? maxHeight : height;
				sll.setMargins(spacing, normal, spacing, spacing);

				GradientDrawable drawable = new GradientDrawable();
				// The border stroke uses the list's divider height so the frame lines match the
				// row separators.
				drawable.setStroke(scanList.getDividerHeight(), 0xffaaaaaa);
				drawable.setColor(Color.TRANSPARENT);
				UiUtils.setBackground(scanList, drawable);
				scanList.setPadding(normal, 0, normal, 0);

				MyButton cancelButton = ThemeBase.createButton(getContext());
				LayoutParams clp = UiUtils.applyLinearLayoutParams(cancelButton);
				clp.setMargins(spacing, 0, spacing, spacing);
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				cancelButton.setText("OK");

				mainLayout.addView(topSide);
				mainLayout.addView(scanList);
				mainLayout.addView(cancelButton);

				dialog.show();
				// The width is applied after show(), replacing the dialog's default width with the
				// screen width less 6dp.
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = getContext().getResources().getDisplayMetrics().widthPixels
						- UiUtils.dpToPx(getContext(), 6);
				window.setAttributes(lp);
			}
		});
	}

	/**
	 * Fetches the survey page by page on a worker thread, accumulating entries, then hands them to
	 * showScanResults or reports failure.
	 */
	private void startScan() {
		LoadingDialog.show(getContext(), "",
				getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url;
				// Joins the base URL and the path with a single slash whether or not the base
				// already ends in one.
				if (MainActivity.getBaseUrl().endsWith("/")) {
					url = MainActivity.getBaseUrl() + "wxml/wifi_survey.xml";
				} else {
					url = MainActivity.getBaseUrl() + "/wxml/wifi_survey.xml";
				}

				// Set by the first page that holds all three markers and never cleared, so once a
				// page passes, later pages are not rechecked.
				boolean valid = false;
				HttpResult httpResult = null;
				String content;
				int pageCount = 0;

				ArrayList<WifiScanEntry> entries = new ArrayList<WifiScanEntry>();
				int page = 0;
				do {
					// Each request names its page index and carries scan=1; the first request is
					// page 0.
					httpResult = HttpClient.post(url, "page=" + String.valueOf(page) + "&scan=1");

					// Status 0 means the request succeeded
					if (httpResult.code != 0) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
								Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
								Intent i = new Intent();
								i.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(i);
							}
						});
						return;
					}

					content = httpResult.body;
					
					// A plain substring test for the three markers, not an XML parse; any body
					// containing all three words counts as valid.
					if (content.indexOf("cnt") != -1
									&& content.indexOf("ssid") != -1
									&& content.indexOf("mac") != -1) {
						valid = true;
					}

					if (!valid) {
						break;
					}
					
					if (page == 0) {
						// Five networks to a page, rounded up: cnt 12 gives 3 (pages 0 to 2), and
						// cnt 0 gives 0. Because this is a do-while, page 0 is still fetched once.
						// The cnt tag must hold a decimal integer, or Integer.valueOf throws on
						// this worker thread.
						pageCount = (Integer.valueOf(XmlTextUtils.extractBetween(content, "<cnt>", "</cnt>")) + 4) / 5;
					}
					
					// Parsing appends to entries, so networks from every fetched page end up in
					// one list in page order.
					WifiScanEntry.parse(entries, content);
				} while (++page < pageCount);

				// Reached when a page lacked the markers; the last response body decides whether
				// this was auth loss or a general failure.
				if (!valid) {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismiss();
						}
					});
					String str = httpResult.body;
					if (UiUtils.isAuthLost(str)) { // Auth lost
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
					} else {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.dismiss();
								Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
								Intent i = new Intent();
								i.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(i);
							}
						});
					}
					return;
				}

				showScanResults(entries);

			}
		}).start();
	}

	/**
	 * Sends the radio choice to the device on a worker thread; the parameter set depends on which
	 * radio is checked, and the body is empty when neither is.
	 */
	private void applyWdsSettings() {
		LoadingDialog.show(getContext(), "",
				getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url;
				if (MainActivity.getBaseUrl().endsWith("/")) {
					url = MainActivity.getBaseUrl() + "wxml/wds_add.xml";
				} else {
					url = MainActivity.getBaseUrl() + "/wxml/wds_add.xml";
				}

				StringBuffer sb = new StringBuffer();
				// Enabling sends enable=1, mode=3, sw=1 and restart=1; disabling sends enable=0,
				// mode=0 and restart=1.
				if (enableRadio.isChecked()) {
					HttpClient.appendParam(sb, "enable", "1");
					HttpClient.appendParam(sb, "mode", "3");
					HttpClient.appendParam(sb, "sw", "1");
					HttpClient.appendParam(sb, "restart", "1");
				} else if (disableRadio.isChecked()) {
					HttpClient.appendParam(sb, "enable", "0");
					HttpClient.appendParam(sb, "mode", "0");
					HttpClient.appendParam(sb, "restart", "1");
				}

				boolean succeed = false;
				HttpResult result = HttpClient.post(url, sb.toString());
				// Code 0 is success, as in startScan; any other code shows a lost-connection toast
				// and broadcasts the failure intent.
				if (result.code == 0) {
					String str = result.body;

					if (UiUtils.isAuthLost(str)) { // Auth lost
						((Activity) getContext()).runOnUiThread(new Runnable() {
							
							@Override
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

					// Success needs the exact text <enable>1</enable> in the reply.
					if (str.indexOf("<enable>1</enable>") != -1) {
						succeed = true;
					} else {
						// A reply with no enable tag at all goes to HttpClient.handleError; a tag
						// holding another value falls through and is shown as a failure.
						if (XmlTextUtils.extractTag(str, "enable") == null) {
							HttpClient.handleError(getContext());
							return;
						}
					}
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getContext(), R.string.ddnssetting_warn_lostconnect, Toast.LENGTH_SHORT).show();
							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(i);
						}
					});
					return;
				}

				// Copied into a final local so the UI-thread Runnable can read it.
				final boolean ok = succeed;
				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (ok) {
							Toast.makeText(getContext(),
									R.string.operation_succeeds,
									Toast.LENGTH_SHORT).show();
							// On success the loading dialog stays open; fetchWdsList dismisses it
							// once the reload has been posted.
							fetchWdsList();
						} else {
							// Status 2 means the request timed out
							if (result.code == 2) {
								Toast.makeText(getContext(), R.string.set_timeout_wait_response, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getContext(),
										R.string.operation_failed,
										Toast.LENGTH_SHORT).show();
							}
							LoadingDialog.dismiss();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Removes every colon and hyphen, so "AA:BB-CC" becomes "AABBCC"; other characters, including
	 * spaces, are kept.
	 */
	public static String stripMacSeparators(String mac) {
		mac = mac.replace(":", "");
		mac = mac.replace("-", "");
		return mac;
	}

	/**
	 * Checks the count and duplicates on the UI thread, then posts the new entry from a worker
	 * thread.
	 */
	private void addWdsEntry() {
		// At most 8 entries; the ninth add attempt only shows a warning toast.
		if (wdsEntries.size() >= 8) {
			Toast.makeText(
					getContext(),
					ResourceUtils.getString(getContext(),
							R.string.wdssetting_addwarning), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String mac = macEdit.getText().toString();
		// Both the typed MAC and each stored MAC go through UiUtils.normalizeMac before
		// comparison, so the same address in two spellings counts as a repeat.
		mac = UiUtils.normalizeMac(mac);

		boolean repeated = false;
		for (int i = 0; i < wdsEntries.size(); ++i) {
			String m = wdsEntries.get(i).mac;
			m = UiUtils.normalizeMac(m);
			if (mac.equals(m)) {
				repeated = true;
				break;
			}
		}

		if (repeated) {
			Toast.makeText(
					getContext(),
					ResourceUtils.getString(getContext(),
							R.string.wdssetting_macaddresswarning),
					Toast.LENGTH_SHORT).show();
			return;
		}

		LoadingDialog.show(getContext(), "", getContext().getResources()
				.getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url;
				if (MainActivity.getBaseUrl().endsWith("/")) {
					url = MainActivity.getBaseUrl() + "wxml/wds_add.xml";
				} else {
					url = MainActivity.getBaseUrl() + "/wxml/wds_add.xml";
				}

				// The field is read again on the worker thread, and this time the separators are
				// stripped instead of normalised, so the request carries bare characters.
				String mac = macEdit.getText().toString();
				mac = stripMacSeparators(mac);

				StringBuffer sb = new StringBuffer();
				HttpClient.appendParam(sb, "mac", mac);
				// rate is always sent as 0; the comment is passed through UiUtils.encodeValue
				// before being appended.
				HttpClient.appendParam(sb, "rate", "0");
				HttpClient.appendParam(sb, "comment",
						UiUtils.encodeValue(commentEdit.getText().toString()));

				boolean succeed = false;
				HttpResult result = HttpClient.post(url, sb.toString());
				if (result.code == 0) {
					String str = result.body;

					if (UiUtils.isAuthLost(str)) { // Auth lost
						((Activity) getContext()).runOnUiThread(new Runnable() {
							
							@Override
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

					// Success needs the exact text <add>1</add>; a reply without any add tag goes
					// to HttpClient.handleError.
					if (str.indexOf("<add>1</add>") != -1) {
						succeed = true;
					} else {
						if (XmlTextUtils.extractTag(str, "add") == null) {
							HttpClient.handleError(getContext());
							return;
						}
					}
				} else {
					// Unlike applyWdsSettings, a non-zero code here is handed entirely to
					// HttpClient.handleError.
					HttpClient.handleError(getContext());
					return;
				}

				final boolean ok = succeed;
				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (ok) {
							Toast.makeText(getContext(),
									R.string.operation_succeeds,
									Toast.LENGTH_SHORT).show();
							fetchWdsList();
						} else {
							// Status 2 means the request timed out
							if (result.code == 2) {
								Toast.makeText(getContext(), R.string.set_timeout_wait_response, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getContext(),
										R.string.operation_failed,
										Toast.LENGTH_SHORT).show();
							}
							LoadingDialog.dismiss();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Asks the device to restart, then closes the hosting activity with a result.
	 */
	private void resetWifi() {
		LoadingDialog.show(getContext(), "", getContext().getResources()
				.getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url;
				if (MainActivity.getBaseUrl().endsWith("/")) {
					url = MainActivity.getBaseUrl() + "wxml/wds_add.xml";
				} else {
					url = MainActivity.getBaseUrl() + "/wxml/wds_add.xml";
				}

				StringBuffer sb = new StringBuffer();
				HttpClient.appendParam(sb, "restart", "1");

				HttpResult result = HttpClient.post(url, sb.toString());
				// Only auth loss stops the flow; a failed request or any other reply still reaches
				// the finish step below.
				if (result.code == 0) {
					String str = result.body;

					if (UiUtils.isAuthLost(str)) { // Auth lost
						((Activity) getContext()).runOnUiThread(new Runnable() {
							
							@Override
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
				}

				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The activity finishes with RESULT_OK and a boolean extra set to true, so
						// the caller gets the same result whatever the device replied.
						LoadingDialog.dismiss();
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putBoolean("END?", true);
						intent.putExtras(b);
						((Activity) getContext()).setResult(Activity.RESULT_OK,
								intent);
						((Activity) getContext()).finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Dispatches by identity against the MyButton fields; the live buttons built in this class
	 * have their own anonymous listeners instead.
	 */
	@Override
	public void onClick(View view) {
		if (view == addButton) {
			addWdsEntry();
		} else if (view == applyButton) {
			Log.v("ADDC", "recordWDSEnable = " + wdsEnabled
					+ "|mRaEn.isChecked() = " + enableRadio.isChecked());
			// Returns without asking when the checked radio already matches wdsEnabled: enabled
			// with Enable checked, or disabled with Disable checked. For example, wdsEnabled true
			// and Disable checked shows the confirmation.
			if (wdsEnabled && enableRadio.isChecked() || disableRadio.isChecked()
					&& !wdsEnabled) {
				return;
			}

			AlertDialog ad = new AlertDialog.Builder(getContext())
					.setMessage(
							ResourceUtils.getString(getContext(),
									R.string.wdssetting_applywarning))
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									applyWdsSettings();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			ad.show();
		} else if (view == resetButton) {
			AlertDialog ad = new AlertDialog.Builder(getContext())
					.setMessage(
							ResourceUtils.getString(getContext(),
									R.string.wdssetting_resetwifiwarning))
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									resetWifi();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			ad.show();
		} else if (view == scanButton) {
			startScan();
		}
	}

	/**
	 * Adds a horizontal label-plus-field row to contentLayout and returns the field; limit caps
	 * the typed length and disabled makes the field non-editable.
	 */
	private EditText createEditRow(String title, int limit, boolean disabled) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		TextView txt = new TextView(context);
		txt.setTextSize(15);
		txt.setTextColor(0xff000000);
		txt.setText(title);
		txt.setFocusableInTouchMode(true);
		// Zero widths with weights 1 and 2 split the row one third for the label and two thirds
		// for the field.
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		// Converts 5dp to pixels with rounding; at density 1.5 this is 7.5 + 0.5 = 8px.
		lp.leftMargin = (int) (5 * dm.density + 0.5f);
		lp.weight = 1;
		txt.setLayoutParams(lp);

		EditText edit = new EditText(context);
		edit.setTextSize(15);
		edit.setTextColor(0xff000000);
		UiUtils.setMaxLength(edit, limit);
		UiUtils.applyInputStyle(edit);
		if (disabled) {
			UiUtils.setEditable(edit, false);
		}
		lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = lp.rightMargin = (int) (5 * dm.density + 0.5f);
		lp.weight = 2;
		edit.setLayoutParams(lp);

		layout.addView(txt);
		layout.addView(edit);

		lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (10 * dm.density + 0.5f);
		contentLayout.addView(layout, lp);
		return edit;
	}

	/**
	 * Adds a label and a two-button horizontal RadioGroup as a row; item1 becomes child 0 and
	 * item2 child 1.
	 */
	private RadioGroup createRadioRow(String label, String item1, String item2) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int leftRightMargin = (int) (5 * dm.density + 0.5f);
		LayoutParams lp;
		LinearLayout group = new LinearLayout(context);
		group.setOrientation(LinearLayout.HORIZONTAL);

		TextView txt = new TextView(context);
		txt.setTextSize(15);
		txt.setTextColor(0xff000000);
		txt.setText(label);
		txt.setFocusableInTouchMode(true);
		lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = leftRightMargin;
		lp.weight = 1;
		txt.setLayoutParams(lp);

		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.weight = 2;
		radioGroup.setPadding(leftRightMargin, leftRightMargin, leftRightMargin,
				leftRightMargin);
		radioGroup.setLayoutParams(lp);

		RadioButton rb = new RadioButton(context);
		rb.setTextSize(11);
		rb.setTextColor(0xff000000);
		rb.setText(item1);
		rb.setSingleLine();
		// RadioGroup.LayoutParams are needed because the buttons are children of the RadioGroup;
		// equal weights give each half of its width.
		lp = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.weight = 1;
		rb.setLayoutParams(lp);

		RadioButton rb2 = new RadioButton(context);
		rb2.setTextSize(11);
		rb2.setTextColor(0xff000000);
		rb2.setText(item2);
		rb2.setSingleLine();
		lp = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.weight = 1;
		rb2.setLayoutParams(lp);

		radioGroup.addView(rb);
		radioGroup.addView(rb2);

		group.addView(txt);
		group.addView(radioGroup);

		lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (15 * dm.density + 0.5f);
		lp.bottomMargin = (int) (5 * dm.density + 0.5f);
		contentLayout.addView(group, lp);
		return radioGroup;
	}

	/**
	 * Builds one row of buttons and returns them in items order; flag picks where a one-pixel
	 * white divider goes.
	 */
	private Button[] createButtonRow(int flag, String... items) {
		Context context = getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int leftRightMargin = (int) (5 * dm.density + 0.5f);
		LayoutParams lp;
		Button[] buttons = new Button[items.length];

		LinearLayout layout = new LinearLayout(context);
		// A single item gets a vertical wrapper and horizontal padding of twice the margin.
		if (items.length == 1) {
			layout.setOrientation(LinearLayout.VERTICAL);
			Button btn = new Button(context);
			btn.setTextSize(15);
			btn.setTextColor(0xff000000);
			btn.setText(items[0]);
			btn.setBackgroundResource(R.drawable.bg_btn_custom);
			btn.setPadding(leftRightMargin * 2, 0, leftRightMargin * 2, 0);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.rightMargin = leftRightMargin;
			btn.setLayoutParams(lp);
			layout.addView(btn);
			buttons[0] = btn;
		} else {
			layout.setOrientation(LinearLayout.HORIZONTAL);
			Button btn = new Button(context);
			btn.setTextSize(15);
			btn.setTextColor(0xff000000);
			btn.setText(items[0]);
			btn.setBackgroundResource(R.drawable.bg_btn_custom);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			btn.setLayoutParams(lp);

			Button btn2 = new Button(context);
			btn2.setTextSize(15);
			btn2.setTextColor(0xff000000);
			btn2.setText(items[1]);
			btn2.setBackgroundResource(R.drawable.bg_btn_custom);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.leftMargin = lp.rightMargin = leftRightMargin;
			lp.gravity = Gravity.CENTER_VERTICAL;
			btn2.setLayoutParams(lp);

			layout.addView(btn);
			layout.addView(btn2);
			buttons[0] = btn;
			buttons[1] = btn2;
		}

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// flag 0: divider above the row, flag 1: divider below it
		if (flag == 0) {
			View v = new View(context);
			v.setBackgroundColor(Color.WHITE);
			LayoutParams lpp = new LayoutParams(LayoutParams.FILL_PARENT, 1);
			lpp.topMargin = leftRightMargin;
			lpp.leftMargin = leftRightMargin;
			lpp.rightMargin = leftRightMargin;
			v.setLayoutParams(lpp);
			contentLayout.addView(v, lpp);
		}
		lp.topMargin = (int) (10 * dm.density + 0.5f);
		// The row wraps its buttons and sits at the right edge of contentLayout.
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.RIGHT;
		contentLayout.addView(layout, lp);

		// Any flag other than 0 or 1, such as the -1 used for the reset row, adds no divider.
		if (flag == 1) {
			View v = new View(context);
			v.setBackgroundColor(Color.WHITE);
			LayoutParams lpp = new LayoutParams(LayoutParams.FILL_PARENT, 1);
			lpp.topMargin = leftRightMargin;
			lpp.leftMargin = leftRightMargin;
			lpp.rightMargin = leftRightMargin;
			v.setLayoutParams(lpp);
			contentLayout.addView(v, lpp);
		}
		return buttons;
	}

	/**
	 * Enabling restores the drawable background; disabling replaces it with the flat
	 * disabledColor, so the two calls must be paired to keep the look consistent.
	 */
	private void setButtonEnabled(Button view, boolean enabled) {
		if (enabled) {
			view.setEnabled(true);
			view.setBackgroundResource(R.drawable.bg_btn_custom);
		} else {
			view.setEnabled(false);
			view.setBackgroundColor(disabledColor);
		}
	}

	/**
	 * The add button is enabled only when the comment is non-empty and UiUtils.isValidMac accepts
	 * the MAC text; the comment is checked first.
	 */
	private void updateAddButtonState() {
		if (commentEdit.getText().toString().isEmpty()) {
			setButtonEnabled(addWdsButton, false);
			return;
		}
		if (UiUtils.isValidMac(macEdit.getText().toString())) {
			setButtonEnabled(addWdsButton, true);
		} else {
			setButtonEnabled(addWdsButton, false);
		}
	}

	/**
	 * Adds the scan warning, the MAC and comment rows, and the search/add buttons, with add
	 * starting disabled.
	 */
	private void buildScanSection() {
		TextView warningText = new TextView(getContext());
		warningText.setText(ResourceUtils.getString(getContext(),
				R.string.wpssetting_wds_enable_warning));
		warningText.setTextSize(warningTextSize);
		warningText.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		int topBottom = UiUtils.dpToPx(getContext(), 5);
		lp.setMargins(0, topBottom, 0, topBottom);
		contentLayout.addView(warningText, lp);

		// 17 characters fits six hex pairs with five separators; the comment is capped at 32.
		macEdit = createEditRow(
				ResourceUtils.getString(getContext(),
						R.string.wdssetting_macaddress), 17, false);
		commentEdit = createEditRow(
				ResourceUtils.getString(getContext(),
						R.string.wdssetting_comment), 32, false);

		// Both fields re-run updateAddButtonState after every edit, including text set by code
		// such as a scan pick.
		macEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAddButtonState();
			}
		});

		commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAddButtonState();
			}
		});

		Button[] buttons = createButtonRow(
				1,
				ResourceUtils.getString(getContext(), R.string.wdssetting_search),
				ResourceUtils.getString(getContext(), R.string.wdssetting_add));
		searchButton = buttons[0];
		addWdsButton = buttons[1];
		
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startScan();
			}
		});
		
		addWdsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addWdsEntry();
			}
		});
		
		// Starts disabled until both fields satisfy updateAddButtonState.
		setButtonEnabled(addWdsButton, false);
	}

	/**
	 * Creates the entry list on the shared wdsEntries and the reset button row beneath it.
	 */
	private void buildWdsList() {
		wdsList = new WDSList(getContext(), wdsEntries);
		Context context = getContext();
		UiUtils.applyLinearLayoutParams(wdsList);
		int padding = UiUtils.dpToPx(context, 5);
		ThemeBase.applyBorder(wdsList);
		wdsList.setPadding(padding, padding, padding, padding);
		// List taps go to this class's onItemClick, which handles deletion.
		wdsList.setOnItemClickListener(this);
		LinearLayout.LayoutParams lp = UiUtils.applyLinearLayoutParams(wdsList);
		lp.setMargins(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(wdsList);

		// Flag -1 means no divider around the reset row.
		Button[] resetButtonContainer = createButtonRow(
				-1, ResourceUtils.getString(getContext(),
						R.string.wdssetting_resetwifi));
		resetWifiButton = resetButtonContainer[0];
		resetWifiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog ad = new AlertDialog.Builder(getContext())
						.setMessage(
								ResourceUtils.getString(getContext(),
										R.string.wdssetting_resetwifiwarning))
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										resetWifi();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create();
				ad.show();
			}
		});
	}

	/**
	 * Adds the top warning text; making it focusable in touch mode lets it take focus ahead of the
	 * edit fields below.
	 */
	private void addWarningView() {
		TextView warningView = new TextView(getContext());
		warningView.setFocusableInTouchMode(true);
		warningView.setText(ResourceUtils.getString(getContext(),
				R.string.wpssetting_wds_warning));
		warningView.setTextColor(Color.BLACK);
		warningView.setTextSize(warningTextSize);
		contentLayout.addView(warningView);
	}

	/**
	 * Builds the Disable/Enable radio row and its apply button.
	 */
	private void buildModeSection() {
		wdsRadioGroup = createRadioRow(
				ResourceUtils.getString(getContext(),
						R.string.wdssetting),
				ResourceUtils.getString(getContext(),
						R.string.wdssetting_wds_disable),
				ResourceUtils.getString(getContext(),
						R.string.wdssetting_wds_enable));
		// Relies on createRadioRow adding item1 (disable) as child 0 and item2 (enable) as child
		// 1.
		disableRadio = (RadioButton) wdsRadioGroup.getChildAt(0);
		enableRadio = (RadioButton) wdsRadioGroup.getChildAt(1);

		createButtonRow(
				1,
				ResourceUtils.getString(getContext(),
						R.string.apply))[0].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same no-change test as in onClick: only a radio choice that differs from
				// wdsEnabled leads to the confirmation and applyWdsSettings.
				if (wdsEnabled && enableRadio.isChecked() || disableRadio.isChecked()
						&& !wdsEnabled) {
					return;
				}

				AlertDialog ad = new AlertDialog.Builder(getContext())
						.setMessage(
								ResourceUtils.getString(getContext(),
										R.string.wdssetting_applywarning))
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										applyWdsSettings();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				ad.show();
			}
		});
	}

	/**
	 * Runs on the UI thread with the combined reply from fetchWdsList and pushes it into the
	 * radios, the field states and the entry list.
	 */
	private void loadWdsStatus(String res) {
		Log.d("ADDC", "res->\n" + res);
		// Each value is the text between its tags; these calls assume the tags exist, which
		// fetchWdsList checked before calling.
		String state = XmlTextUtils.extractBetween(res, "<state>", "</state>");
		String fastMode = XmlTextUtils.extractBetween(res, "<wifi>", "</wifi>");
		String uplinkMode = XmlTextUtils.extractBetween(res, "<mode>", "</mode>");

		// Only the exact string "1" counts as enabled; any other state value checks Disable.
		if (state.equals("1")) {
			enableRadio.setChecked(true);
			wdsEnabled = true;
		} else {
			disableRadio.setChecked(true);
			wdsEnabled = false;
		}

		// Called after the radio is set, because updateFieldStates reads enableRadio.
		updateFieldStates(fastMode, uplinkMode);

		// Entries are parsed from both fetched pages, so the list reflects the whole concatenated
		// reply.
		wdsEntries.clear();
		WdsEntry.parse(wdsEntries, res);
		// An empty list is hidden entirely instead of shown empty.
		if (wdsEntries.isEmpty()) {
			wdsList.setVisibility(View.GONE);
		} else {
			wdsList.setVisibility(View.VISIBLE);
		}
		wdsList.refresh();
	}

	/**
	 * Locks or unlocks the entry controls from the device's wifi and mode values and the enable
	 * radio.
	 */
	private void updateFieldStates(String fastMode, String uplinkMode) {
		// Locks everything when wifi is "0" or mode is neither "2" nor "3"; for example wifi "1"
		// with mode "2" unlocks, while wifi "1" with mode "1" locks.
		if (fastMode.equals("0") || !uplinkMode.equals("2") && !uplinkMode.equals("3")) {
			macEdit.setEnabled(false);
			commentEdit.setEnabled(false);
			setButtonEnabled(searchButton, false);
			setButtonEnabled(addWdsButton, false);
			setButtonEnabled(resetWifiButton, false);
		} else {
			// The fields are editable only while Enable is checked, and onItemClick also uses
			// commentEdit's enabled state to allow deletes.
			if (enableRadio.isChecked()) {
				macEdit.setEnabled(true);
				commentEdit.setEnabled(true);
			} else {
				macEdit.setEnabled(false);
				commentEdit.setEnabled(false);
			}

			// The add button is not enabled here; it stays governed by updateAddButtonState via
			// the text watchers.
			setButtonEnabled(searchButton, true);
		}
	}

	/**
	 * Fetches the status on a worker thread, posts loadWdsStatus on success, and dismisses the
	 * loading dialog last.
	 */
	public void fetchWdsList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url;
				if (MainActivity.getBaseUrl().endsWith("/")) {
					url = MainActivity.getBaseUrl() + "wxml/wds.xml";
				} else {
					url = MainActivity.getBaseUrl() + "/wxml/wds.xml";
				}

				boolean valid = false;
				String str = "";
				// Two requests, for page 0 and page 1, and the successful bodies are concatenated
				// into one string.
				HttpResult result = HttpClient.post(url, "page=" + 0);
				if (result.code == 0) {
					str += result.body;
				}
				result = HttpClient.post(url, "page=" + 1);
				if (result.code == 0) {
					str += result.body;
				}
				// The branch uses the page-1 response's code; a page-0 failure only leaves its
				// body out of str.
				if (result.code == 0) {
					// All four tags must appear somewhere in the combined text.
					if (str.indexOf("<wifi>") != -1
							&& str.indexOf("<mode>") != -1
							&& str.indexOf("<state>") != -1
							&& str.indexOf("<cnt>") != -1) {
						valid = true;
						final String tmp = str;
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadWdsStatus(tmp);
							}
						});
					}
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LoadingDialog.dismiss();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(i);
						}
					});
					return;
				}

				// Unlike the other failure paths, these broadcasts are sent without dismissing the
				// loading dialog here.
				if (!valid) {
					String content = str;
					if (UiUtils.isAuthLost(content)) { // Auth lost
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
					} else {
						Intent i = new Intent();
						i.setAction("com.sydalia.fail.get.data");
						getContext().sendBroadcast(i);
					}
					return;
				} else {
					try {
						// The 500ms pause keeps the loading dialog up a little after loadWdsStatus
						// has been posted; an interruption is only logged.
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Turns a tap on an entry into a confirmed delete; taps on other lists are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == wdsList) {
			// Position 0 never deletes; position n refers to wdsEntries entry n - 1.
			if (position == 0) {
				return;
			}

			// Deleting is allowed only while the edit fields are enabled, which requires Enable
			// checked and an unlocking wifi/mode pair.
			if (!commentEdit.isEnabled()) {
				return;
			}

			final int index = position - 1;
			AlertDialog ad = new AlertDialog.Builder(getContext())
					.setMessage(R.string.confirm_deletion)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteWdsEntry(index);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			ad.show();
		}
	}

	/**
	 * Sends a delete for one entry by page and slot, then reloads the list whatever the reply was,
	 * unless auth was lost.
	 */
	private void deleteWdsEntry(final int index) {
		LoadingDialog.show(getContext(), "",
				getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url;
				if (MainActivity.getBaseUrl().endsWith("/")) {
					url = MainActivity.getBaseUrl() + "wxml/wds_del.xml";
				} else {
					url = MainActivity.getBaseUrl() + "/wxml/wds_del.xml";
				}

				// Entries 1-5 are on page 0, the rest on page 1
				int index_ = index + 1;
				StringBuffer sb = new StringBuffer();
				// For example, list position 1 gives index 0 and slot 1, sending page=0 and no1=1;
				// position 7 gives index 6, slot 7 - 5 = 2, sending page=1 and no2=2.
				if (index_ < 6) {
					String page = String.valueOf(index_);
					HttpClient.appendParam(sb, "page", "0");
					HttpClient.appendParam(sb, "no" + page, page);
				} else {
					index_ = index_ - 5;
					String page = String.valueOf(index_);
					HttpClient.appendParam(sb, "page", "1");
					HttpClient.appendParam(sb, "no" + page, page);

				}

				HttpResult result = HttpClient.post(url, sb.toString());
				if (result.code == 0) {
					String str = result.body;

					if (UiUtils.isAuthLost(str)) { // Auth lost
						((Activity) getContext()).runOnUiThread(new Runnable() {
							
							@Override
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
				}

				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The reload also dismisses the loading dialog opened at the start of the
						// delete.
						fetchWdsList();
					}
				});
			}
		}).start();
	}

	/**
	 * Refreshable's hook is left empty; this screen reloads only through fetchWdsList.
	 */
	@Override
	public void update() {
		// Nothing to refresh here
	}
}
