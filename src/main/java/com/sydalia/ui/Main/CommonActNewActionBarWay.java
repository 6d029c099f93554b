/*
 * Activity variant that hosts a caller-chosen View class under the platform ActionBar instead of a
 * Toolbar. launchPlugin resolves a class by name and starts this activity with that class in the
 * CLASS extra. onCreate builds the view through its Context constructor, wraps it in a
 * fill-viewport ScrollView inside a LinearLayout, and, if the view implements ActionBarTheme,
 * hands it the action bar and keeps it. The finish, back, home and destroy paths share the
 * cleanedUp flag, so the kept view is cleared only once, and finish also calls refresh2 on it.
 */
package com.sydalia.ui.Main;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.UiUtils;

import java.lang.reflect.Constructor;

import zallaVel.MetroMainAct;

public class CommonActNewActionBarWay extends MyActivity {

	@SuppressWarnings("unchecked")
	public static void launchPlugin(String fullClassName, Context fromActivity) {
				
		try {

			Class<? extends View> c = (Class<? extends View>) Class.forName(fullClassName);

			Intent intent = new Intent(fromActivity, CommonActNewActionBarWay.class);
			// A Class object is Serializable, which lets onCreate read it back with
			// getSerializableExtra.
			intent.putExtra("CLASS", c);
			// The activity is started through ThemeBase rather than directly on fromActivity.
			com.sydalia.ui.theme.ThemeBase.getInstance().startActivity(fromActivity, intent);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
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
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        if(receiver == null) {
    		receiver = new BroadcastReceiver() {
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				LoadingDialog.dismiss();
    				CommonActNewActionBarWay.this.finish();
    			}
    		};
        }
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Shared guard that keeps releasePlugin from running more than once across the back, home,
	 * finish and destroy paths.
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

	ActionBarTheme actionBarPlugin;
	
	private void releasePlugin() {
		if(actionBarPlugin != null) {
			actionBarPlugin.clear();
		}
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
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The action bar is set up outside the try block, before the content view is built.
		ActionBar bar = getActionBar();
		com.sydalia.ui.UiUtils.styleActionBar(bar);
		
		bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayUseLogoEnabled(false);
        
		// The content view class to show is passed in by the caller
		Class<? extends View> clazz = (Class<? extends View>)getIntent().getSerializableExtra("CLASS");
		
		try {
			Constructor<? extends View> constructor = clazz.getConstructor(Context.class);
			ScrollView sv = new ScrollView(this);
			sv.setFillViewport(true);
			sv.setVerticalScrollBarEnabled(false);
			sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// Failures here or at getConstructor, including a null extra, go to the catch, which
			// closes the screen.
			final View view = constructor.newInstance(this);
			UiUtils.applyLinearLayoutParams(view);
			
			if(view instanceof ActionBarTheme) {
				 ActionBarTheme tp = (ActionBarTheme) view;
				 	tp.attachActionBar(getActionBar());

					Drawable backDrawable = tp.getThemeBackground();
					if(backDrawable != null) {
						com.sydalia.ui.UiUtils.setBackground(view, backDrawable);
					}
					
					this.actionBarPlugin = tp;
			}
			
			com.sydalia.ui.theme.ThemeBase newThemeBase = com.sydalia.ui.theme.ThemeBase.getInstance();
			// Swipe-back is attached whether or not the view implements ActionBarTheme.
			newThemeBase.attachSwipeBack(this, null);
			
			sv.addView(view); // add the plugin view into ScrollView
			LinearLayout content = new LinearLayout(this);
			content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			content.addView(sv); // add ScrollView into LinearLayout
			// The alpha adjustment is applied to the outer layout, which becomes the content view.
			MetroMainAct.gloSetSmartBgAlpha(content);
			setContentView(content);
		} catch (Exception e) {
			// the content view could not be created; close the screen
			e.printStackTrace();
			finish();
		}
		
		// Runs even after the catch has called finish, so the receiver is still registered and is
		// later removed in onDestroy.
		registerBroadcastFilters();
	}
	
	@Override
	public void finish() {
		
		// refresh2 runs on every call to finish. From the home button, releasePlugin has already
		// cleared the view before this runs. From the receiver or a direct finish, refresh2 runs
		// first and the clear follows.
		if(actionBarPlugin != null) {
			actionBarPlugin.refresh2();
		}
		
		if(!cleanedUp) {
			releasePlugin();
			cleanedUp = true;
		}
		
		super.finish();
	}
}
