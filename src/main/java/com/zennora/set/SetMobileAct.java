/*
 * Hosts a SetMobileLayout in a full-height scroll view, calls the layout's update when the screen
 * is left by up, back or destroy, and finishes on any of three broadcasts.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

public class SetMobileAct extends Activity {
	/**
	 * The layout is typed as Refreshable for update() and cast to View when added, so the object
	 * must be both.
	 */
	Refreshable layout;
	BroadcastReceiver receiver;

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		releaseLayout();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		if (ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_METRO) {
			setTitle("CONNECTION");
		}
		registerFinishReceiver();
		UiUtils.styleActionBar(actionBar);
		// Both branches currently build the same layout.
		if (UiUtils.appMode == UiUtils.AppMode.prod_6600) {
			layout = new SetMobileLayout(this);
		} else {
			layout = new SetMobileLayout(this);
		}

		ScrollView scrollView = new ScrollView(this);
		// fillViewport stretches content shorter than the screen to fill the scroll view.
		scrollView.setFillViewport(true);
		ViewGroup.LayoutParams scrollLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(scrollLp);
		scrollView.addView((View) layout);

		// 设置子Activity背景可滑动
		ThemeBase.getInstance().attachSwipeBack(this, null);
		setContentView(scrollView);

	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the close transition with no enter animation and a slide-out to the right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// update can run twice, here and again in onDestroy.
			releaseLayout();
			finish();
			return true;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		releaseLayout();
		super.onBackPressed();
	}

	private void releaseLayout() {
		layout.update();
	}

	private void registerFinishReceiver() {
		IntentFilter filterFinish = new IntentFilter();
		filterFinish.addAction("com.sydalia.webserver.auth.lost.child");
		filterFinish.addAction("com.sydalia.network.change");
		filterFinish.addAction("com.sydalia.fail.get.data");
		filterFinish.setPriority(1000);
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					LoadingDialog.dismiss();
					SetMobileAct.this.finish();
				}
			};
		}
		registerReceiver(receiver, filterFinish);
	}
}
