/*
 * Shows the advanced settings as a list of preference items, each of which opens one shared host
 * activity set to a given section. The screen closes itself on certain broadcasts, or when a child
 * activity reports that it should end. onCreate registers the finish receiver, styles the action
 * bar, builds the item list through buildPreferenceScreen and addScreenItem, then attaches
 * swipe-back. Clicks are routed by comparing the clicked item's title with the same string
 * resources used to build the list, so the displayed text acts as the key. The resumed flag, kept
 * by onResume and onPause, decides whether finish plays the exit animation.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import com.pages.log.CustomTypefaceSpan;
import com.pages.log.FontUtils;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

import zallaVel.MetroConfig;
import zallaVel.MetroMainAct;

public class Preferencetest_High extends PreferenceActivity implements
Preference.OnPreferenceClickListener {

	/**
	 * Created once in registerFinishReceiver during onCreate and unregistered in onDestroy, so it
	 * must stay registered for the whole life of the activity.
	 */
	BroadcastReceiver receiver;

	/**
	 * Starts the intent from the given activity through the theme singleton rather than calling
	 * startActivity directly.
	 */
	public static void launchActivity(Activity context, Intent i) {
		ThemeBase.getInstance().startActivity(context, i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow closes this screen; any other item falls through to the
		// default handling.
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			return true;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void setActionBarTitle(ActionBar actionBar, String title) {
		// The span covers the whole title, from 0 to its length, so every character uses the light
		// font.
		SpannableString s = new SpannableString(title);
		Typeface light = FontUtils.loadTypeface(this, FontUtils.lightFontPath);
		s.setSpan(new CustomTypefaceSpan(light), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(s);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration happens first so that onDestroy always has a registered receiver to remove.
		registerFinishReceiver();

		ActionBar actionBar = getActionBar();
		UiUtils.styleActionBar(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		String title = getString(R.string.setting_advance);
		// A non-zero MetroConfig.labelWidth selects the custom light-font title; zero falls back
		// to the plain setTitle. addScreenItem follows the same rule for item titles.
		if (MetroConfig.labelWidth != 0) {
			setActionBarTitle(actionBar, title);
		} else {
			setTitle(title);
		}

		setPreferenceScreen(buildPreferenceScreen());

		// Only for these two theme types, the saved background alpha is read and passed to the
		// main screen's global setter.
		if (ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_METRO || ThemeBase.currentType == ThemeBase.ThemeType.COMMON1_HAIER_SMART) {
			int saveAlpha = UiUtils.getSmartBgAlpha(this);
			MetroMainAct.gloSetSmartBgAlpha(saveAlpha);
		}
		// 设置子Activity背景可滑动
		ThemeBase.getInstance().attachSwipeBack(this, null);
	}

	/**
	 * True between onResume and onPause; finish reads it to decide whether to play the exit
	 * animation.
	 */
	private boolean resumed;

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	private SpannableString spannableTitle(String title) {
		SpannableString s = new SpannableString(title);
		Typeface light = FontUtils.loadTypeface(this, FontUtils.lightFontPath);
		s.setSpan(new CustomTypefaceSpan(light), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	/**
	 * Each item is an empty child screen whose click is handled by this activity. Items are
	 * appended in call order, so the visible order is the order of the calls in
	 * buildPreferenceScreen.
	 */
	private PreferenceScreen addScreenItem(PreferenceManager manager, PreferenceScreen root, String title) {
		PreferenceScreen item = manager.createPreferenceScreen(this);
		if (MetroConfig.labelWidth != 0) {
			item.setTitle(spannableTitle(title));
		} else {
			item.setTitle(title);
		}
		item.setOnPreferenceClickListener(this);
		root.addPreference(item);
		return item;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The title is compared with each resource string in turn and the first match wins. A
		// title that matches none of them does nothing. Every item gets a title in addScreenItem,
		// so getTitle is not null here.
		final String title = preference.getTitle().toString();
		if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_dhcp))) {
			Intent intent = new Intent(this, CommonActivity.class);
			// The CONTENT extra carries the enum ordinal that tells CommonActivity which page to
			// show, so it depends on the enum's declaration order. Every branch uses request code
			// 1.
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		} else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_pin))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		} else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_ipfilter))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_IPFilter.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		} 
		else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_urlfilter))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_URLFilter.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		}else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_portfilter))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PortFilter.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		} else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_portforward))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_Portforward.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		} else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_macfilter))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		} else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_ddns))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		} else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_wps))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		} else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_wds))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal());
			ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
		}
		// Returning false reports the click as not consumed, so the framework's default handling
		// for the item still runs.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither the request code nor the result code is checked. If the extras hold true under
		// the key from R.string.howend, this screen closes as well. Missing data, missing extras
		// or an absent key leave it open, because getBoolean defaults to false.
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean end = bundle.getBoolean(getResources().getString(R.string.howend));
				if (end) {
					this.finish();
				}
			}
		}
	}

	private PreferenceScreen buildPreferenceScreen() {
		PreferenceManager manager = getPreferenceManager();
		PreferenceScreen root = manager.createPreferenceScreen(this);
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_dhcp));
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_pin));
		// The MAC filter entry is listed third here, although it is tested seventh in
		// onPreferenceClick; the order of the tests does not affect which page opens.
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_macfilter)); 
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_ipfilter));
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_urlfilter));
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_portfilter));
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_portforward));
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_ddns));
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_wps));
		addScreenItem(manager, root, ResourceUtils.getString(this, R.string.setting_advance_wds));
		return root;
	}

	private void registerFinishReceiver() {
		IntentFilter filterFinish = new IntentFilter();
		// Any one of these six actions dismisses the loading dialog and closes the screen.
		filterFinish.addAction("com.sydalia.webserver.auth.lost.child");
		filterFinish.addAction("com.sydalia.network.change");
		filterFinish.addAction("com.sydalia.fail.get.data");
		filterFinish.addAction("com.sydalia.logout");
		filterFinish.addAction("broadcast_action.reboot_device");
		filterFinish.addAction("broadcast_action.atuo.finish");
		// The priority only affects ordered broadcasts, where it puts this receiver early in the
		// delivery order.
		filterFinish.setPriority(1000);
		// The null check reuses an existing receiver object, but registerReceiver still runs on
		// every call.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					LoadingDialog.dismiss();
					Preferencetest_High.this.finish();
				}
			};
		}
		registerReceiver(receiver, filterFinish);
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation runs only while the activity is in the foreground. A finish triggered
		// by a broadcast while paused skips it.
		if (resumed) {
			ThemeBase.getInstance().applyExitAnimation(this, 0);
		}
	}

}
