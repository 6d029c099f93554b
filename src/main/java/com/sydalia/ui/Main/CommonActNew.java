/*
 * Generic activity that shows a View class chosen by the caller. It reads the class from the CLASS
 * intent extra, builds it through its Context constructor and stacks it under a Toolbar in a
 * vertical layout. A content view that implements ToolbarTheme receives the toolbar, may supply a
 * background, and is kept so it can be cleared when the screen closes. A broadcast receiver for
 * three app actions dismisses the loading dialog and closes the screen.
 */
package com.sydalia.ui.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.UiUtils;

public class CommonActNew extends AppCompatActivity {

	protected Toolbar toolbar;

	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver;

	@Override
	protected void onDestroy() {

		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		
		if(!cleanedUp) {
			releasePlugin();
			cleanedUp = true;
		}
		
		super.onDestroy();
	}
	
	private void registerBroadcastFilters() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydalia.webserver.auth.lost.child");
		filter.addAction("com.sydalia.network.change");
		filter.addAction("com.sydalia.fail.get.data");
		// Priority only matters when these actions are sent as ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // An existing receiver is reused, so a second call registers the same object again.
        if(receiver == null) {
    		receiver = new BroadcastReceiver() {
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				LoadingDialog.dismiss();
    				CommonActNew.this.finish();
    			}
    		};
        }
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Set after the first releasePlugin call, so later exits cannot clear the plugin a second
	 * time. For example, a back press followed by onDestroy clears it only once.
	 */
	boolean cleanedUp = false;
	
	@Override
	public void onBackPressed() {
		
		if(!cleanedUp) {
			releasePlugin();
			cleanedUp = true;
		}
		
		super.onBackPressed();
	}

	ToolbarTheme pluginView;
	
	private void releasePlugin() {
		if(pluginView != null) {
			pluginView.clear();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		toolbar = new Toolbar(this);
		setSupportActionBar(toolbar);

		layout.addView(toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!cleanedUp) {
					releasePlugin();
					cleanedUp = true;
				}
				finish();
			}
		});

		// The content view class to show is passed in by the caller
		Class<? extends View> clazz = (Class<? extends View>) getIntent().getSerializableExtra("CLASS");
		try {
			// A missing CLASS extra, a non-View class, a class without a public Context
			// constructor, or a throwing constructor all end in the catch below, leaving only the
			// toolbar on screen.
			View cnView = (View) clazz.getConstructor(Context.class).newInstance(this);
			com.sydalia.ui.UiUtils.applyLinearLayoutParams(cnView);
			layout.addView(cnView);
			if(cnView instanceof ToolbarTheme) {
				 ToolbarTheme ttp = (ToolbarTheme) cnView;
				 	ttp.attach(toolbar);
				 	
				 	Drawable backDrawable = ttp.getThemeBackground();
					if(backDrawable != null)
						com.sydalia.ui.UiUtils.setBackground(layout, backDrawable);
					pluginView = ttp;
			} else {
				// Only views that do not implement ToolbarTheme get this default navigation icon.
				Drawable icon = UiUtils.loadDrawable(this, "res/common/cs_actionbar_icon.png");
				toolbar.setNavigationIcon(icon);
			}
		} catch (Exception e) {
			// the content view could not be created; show only the toolbar
			Log.e("CommonActNew", "Could not create content view", e);
		}
		
		setContentView(layout);
		
		registerBroadcastFilters();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if(!cleanedUp) {
				releasePlugin();
				cleanedUp = true;
			}
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
