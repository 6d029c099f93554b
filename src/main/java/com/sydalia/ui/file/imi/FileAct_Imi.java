/*
 * Hosts one file-browsing fragment whose kind onCreate picks from the intent's "mode" byte: 4
 * gives the camera-cache view, 2 the multi-choose upload view, 3 and 5 the local view, 1 the HTTP
 * view, and any other value the plain FileViewActivity. In mode 1 the start path follows the
 * "httpsrc" source code, the URL is normalised and published through the static currentUrl,
 * currentDir and currentUrlLength, and a network-change receiver closes the screen. Activity
 * results for request codes 0 to 2 are handed to the fragment's file manager for upload or reload.
 * Back presses go to the fragment first, then need a second press within two seconds to leave.
 */
package com.sydalia.ui.file.imi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.MyFragmentActivity;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.GuideDialog;
import com.sydalia.ui.theme.MetroTheme;
import com.sydalia.ui.theme.ThemeBase;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.miStudy.fexplorer.FileViewActivity;

public class FileAct_Imi extends MyFragmentActivity {
	public static String emptyText = "";
	public static String emptyPath = "";
	
	/**
	 * Logged as the message in place of the URL text when onCreate traces the URL.
	 */
	public static String maskText = "*****************";
	/**
	 * Used both as the intent extra name and as the saved-state key for the mode.
	 */
	public static String modeKey="mode";
	
	/**
	 * Static, so shared by every instance; only mode 1 in onCreate assigns these three, leaving
	 * currentUrl ending in "/" and currentDir equal to it minus its last character.
	 */
	public static String currentUrl;
	public static String currentDir;
	public static int currentUrlLength;
	
	String httpSearch;
	
	ActionMode actionMode;
	android.support.v7.view.ActionMode supportActionMode;
	FileViewActivity fileView;
	BroadcastReceiver networkReceiver;
	protected Handler handler;
	private long lastBackTime = 0;
	/**
	 * The context must be a FileAct_Imi or the cast throws ClassCastException.
	 */
	public static byte getMode(Context context){
		return  ((FileAct_Imi)context).mode;
	}
	/**
	 * Holds the intent's mode, or 0 when none was given; onDestroy puts it back to 0.
	 */
	byte mode=0;
	String host;
	/**
	 * -1 until set; onCreate maps 0 to images, 1 videos, 2 audios, 3 packages, 4 documents and 5
	 * to a search path.
	 */
	byte httpSource = -1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 carries a single URI; a cancelled result or missing data uploads nothing.
		if (requestCode == 0) {
			Uri uri = null;
			if (data != null && resultCode == RESULT_OK) {
				uri = data.getData();
			}
			if (uri != null) {
				fileView.getFileManager().uploadFromUri(uri);
			}
		} else if (requestCode == 1) {
			// Request 1 uploads only on RESULT_OK with a non-empty "FILE_PATH" list.
			if (resultCode == RESULT_OK) {
				ArrayList<String> paths = data
						.getStringArrayListExtra("FILE_PATH");
				if (paths != null && !paths.isEmpty()) {
					fileView.getFileManager().uploadFiles(paths);
				}
			}
		} else if (requestCode == 2){
			// Request 2 reloads the listing whatever the result code.
			fileView.getFileManager().reloadFiles();
		}
	}


	/**
	 * One receiver instance is kept and reused. Any "com.sydalia.network.change" broadcast hides
	 * the loading dialog and closes this screen.
	 */
	private void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydalia.network.change");
		// Priority only matters for ordered broadcasts, where this receiver runs ahead of
		// lower-priority ones.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

		if (networkReceiver == null) {
			networkReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					LoadingDialog.dismiss();
					finish();
				}

			};
		}
		registerReceiver(networkReceiver, filter);
	}

	public  void setFileViewEnabled(boolean enable){
		fileView.setViewEnabled(enable);
	}

	/**
	 * Uses reflection to set the framework's private sHasPermanentMenuKey to false so the action
	 * bar shows an overflow button; if the field is missing or inaccessible, the stack trace is
	 * printed and nothing else changes.
	 */
	private void disablePermanentMenuKey() {

		ViewConfiguration config = ViewConfiguration.get(this);
		Field menuKeyField;
		try {
			menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Only mode 1 creates and registers the receiver.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		// Same set of modes that onCreate passes to UiUtils.prepareActivity, so each prepared
		// screen is released once.
		if (mode == 1
				|| mode == 3
				|| mode == 4
				|| mode == 5) {
			UiUtils.releaseActivity(this);
		}
		
		mode = 0;
	}
	
	@Override
	public void finalize() {
		Log.d("12", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
	}

	public void setActionMode(ActionMode actionMode) {
		this.actionMode = actionMode;
	}

	public void setSupportActionMode(android.support.v7.view.ActionMode actionMode) {
	    this.supportActionMode = actionMode;
	}
	public ActionMode getActionMode() {
		return actionMode;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// host is only assigned in mode 1, so other modes save null here.
    	outState.putString("host", getHost());
    	outState.putByte(modeKey, mode);

		if(mode == 1) {
			outState.putByte("httpsrc", httpSource);
			// The search text is kept only for source 5, the only source whose path depends on it.
			if(httpSource == 5) outState.putString("http_search", httpSearch);
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// -1 marks an absent extra.
		byte m = intent.getByteExtra(modeKey, (byte)-1);
		if(m!=-1)mode = m;
		else if(savedInstanceState != null){
			mode = savedInstanceState.getByte("httpsrc");
		}

		// These branches, like the ones below, test m, the raw intent value, not the field mode.
		if(m == 1
				||m == 3 || m == 4 || m == 5) {
			UiUtils.prepareActivity(this);
		} else if(m == 2) {
			UiUtils.configureWindow(getWindow(), false);
		}

		// The handler is created here, so getHandler returns null before onCreate runs.
		super.onCreate(savedInstanceState);
		handler = new Handler();
		UiUtils.styleActionBar(getActionBar());
		setContentView(R.layout.file_main);

		if(m == 4) {
			Log.v("ADDC","2");
			fileView = new FileViewActivity_Local_Camera_Cache();
		}

		else if(m == 2) {
			Log.v("ADDC","5");
			fileView = new FileViewActivity_MultiChoose();
			setTitle(R.string.operation_upload_multi);
		}
		else if(m == 3) {
			Log.v("ADDC","1");
			fileView = new FileViewActivity_Local();
		}
		else if(m == 5) {
			Log.v("ADDC","3");
			fileView = new FileViewActivity_Local();
		}
		else if(m == 1) {
			Log.v("ADDC","4");
			String title = getIntent().getStringExtra("act_name");
			if(title != null) setTitle(title);
			else setTitle("WIFI DISK");
			FileViewActivity_HTTP httpView = new FileViewActivity_HTTP();
			fileView = httpView;
			// Source comes from the intent first, falling back to saved state when the extra is
			// absent.
			Byte src = getIntent().getByteExtra("httpsrc", (byte)-1);
			if(src == -1 && savedInstanceState != null){
				src = savedInstanceState.getByte("httpsrc");
			}
			httpSource = src;
			if(src == 5){
				// With saved state present the search text is taken from it, otherwise from the
				// intent.
				String search = savedInstanceState != null ? savedInstanceState.getString("http_search") : getIntent().getStringExtra("http_search");
				httpSearch = search;
				// For a search of "abc" the path becomes searchFileLabel followed by "/:abc".
				httpView.initialPath = App.searchFileLabel + "/:" + search ;
			}
			else if(src == 0){
				httpView.initialPath = App.allImagesLabel;
			}
			else if(src == 2){
				httpView.initialPath = App.allAudiosLabel;
			}
            else if(src == 3){
                httpView.initialPath = App.allPackagesLabel;
            }
			else if(src == 1){
				httpView.initialPath = App.allVideosLabel;
			}

			else if(src == 4){
			    httpView.initialPath = App.allDocumentsLabel;
            }
			// Restores the host that onSaveInstanceState stored, which already ends in "/".
			if(savedInstanceState != null) {
				String h = savedInstanceState.getString("host");
				setHost(h);
				currentUrl = h;
				currentUrlLength = currentUrl.length();
				currentDir = currentUrl.substring(0, currentUrlLength-1);
			} else {
				currentUrl = getIntent().getStringExtra("url");
				Log.d(currentUrl, maskText);
				if (currentUrl == null) {
					currentUrl = MainActivity.getBaseUrl();
				} else {
					if (!currentUrl.endsWith("/")) {
						currentUrl = currentUrl + "/";
					}
				}
				if (currentUrl == null) {
					currentUrl = MainActivity.getBaseUrl();
				}
				if (MainActivity.isLoggingEnabled()) {
					Log.d(maskText, maskText);
				}
				
				// String.replace swaps every occurrence of the old host for the router host.
				String oldHost = ResourceUtils.getOldHost();
				if (currentUrl.indexOf(oldHost) != -1) {
					currentUrl = currentUrl.replace(oldHost, ResourceUtils.getRouterHost());
				}
				setHost(currentUrl);
				currentUrlLength = currentUrl.length();
				currentDir = currentUrl.substring(0, currentUrlLength-1);
			} 
			
			// Registered only in mode 1, matching the unregister in onDestroy.
			registerNetworkReceiver();
		} else {
		    Log.v("ADDC","6");
			fileView = new FileViewActivity();
		}

		// The chosen fragment fills file_container; commit schedules the add rather than running
		// it at once.
		getSupportFragmentManager().beginTransaction().add(R.id.file_container, fileView).commit();


		if (m == 1) {
			Log.v("ADDC","7");
			if (MetroTheme.isHaierSmartfren()) {
				Log.v("ADDC","8");
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				// Defaults to true, so the guide appears until the flag below is written.
				boolean firstTime = prefs.getBoolean("first_wifi_disk", true);
				if (firstTime) {
					//display guide dialog
					Log.v("ADDC","9");
					String[] images = new String[] { "res/smartfren_haier/guide_android menu.jpg",
							"res/smartfren_haier/guide_long_click.jpg"};
					GuideDialog dialog = new GuideDialog(this, images);
					dialog.show();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("first_wifi_disk", false);
					// commit writes synchronously, so the guide is shown at most once even if the
					// screen closes right away.
					editor.commit();
				}
				
			}
		}

		// Runs after setContentView, once the window and action bar exist.
		disablePermanentMenuKey();

		ThemeBase.getInstance().attachSwipeBack(this,null);
	}

	private void onHomeAction(){
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			onHomeAction();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		// A fixed-path HTTP view skips up-navigation and the exit prompt and closes at once.
		if(fileView instanceof FileViewActivity_HTTP && ((FileViewActivity_HTTP)fileView).hasFixedPath()){
			super.onBackPressed();
			return;
		}
		// navigate up on back press

    	if (!fileView.handleBackPressed()) {
			// lastBackTime starts at 0, so the first press always toasts; e.g. a press at 10000 ms
			// toasts, one at 11500 ms (gap 1500) exits, and one at 12500 ms (gap 2500) toasts
			// again.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {

				super.onBackPressed();
			}
    	}
	}

	public String getHost() {
		return host;
	}

	private void setHost(String host) {
		this.host = host;
	}
}
