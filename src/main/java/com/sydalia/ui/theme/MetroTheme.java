/*
 * A ThemeBase subclass that adds slide transitions and swipe-back. startActivity and
 * startActivityForResult2 put the boolean extra "anim_ed" on the intent and play a slide-in. When
 * the started activity later exits, applyExitAnimation reads that extra and plays a slide-out.
 * applyLteMode sets the shared ThemeBase flags and switches UiUtils.appMode to prod_LTE, the mode
 * SMSLayout maps to the wxml path. The class also builds this theme's button.
 */
package com.sydalia.ui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.SwipeBackLayout;
import com.sydalia.ui.UiUtils;

import zallaVel.LoginPageLayout;

public class MetroTheme extends ThemeBase {

	public static TimeMode mode = TimeMode.UNKNOWN;

	public static void applyLteMode() {
		ThemeBase.forceDisabled = false;
		ThemeBase.animationsEnabled = true;
		ThemeBase.swipeEnabled = true;
		ThemeBase.actionBarEnabled = true;
		UiUtils.appMode = UiUtils.AppMode.prod_LTE;
	}
	
	public enum TimeMode {
		UNKNOWN, TIME_HAIER_SMARTFREN_711, TIME_HAIER_SMARTFREN_9X07_START
	}

	@Override
	public void attachSwipeBack(Activity ac, View rootView){
		// Swipe-back comes from SwipeBackLayout attaching itself to the activity; rootView is not
		// used.
		new SwipeBackLayout(ac).attachToActivity(ac);
	}
	
	@Override
	public void applyExitAnimation(Context context, int markedFinishDelay) {
		// Non-Activity contexts and intents without "anim_ed" keep the system's default exit
		// transition.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			Intent intent = activity.getIntent();
			if (intent != null) {
				if (intent.getBooleanExtra("anim_ed", false)) {
					// An enter animation of 0 means the activity being revealed does not animate;
					// only this one slides out.
					activity.overridePendingTransition(0, R.anim.base_slide_right_out);
				}
			}
		}
	}

	@Override
	public void startActivity(Context context, Intent intent) {
		boolean needAnim = false;
		if (context instanceof Activity) {
			// "anim_ed" tells the started activity to slide out when it finishes; chooser intents are left alone
			String s = intent.getAction();
			if (s == null) {
				intent.putExtra("anim_ed", true);
				needAnim = true;
			} else if (!s.equals("android.intent.action.CHOOSER")) {
				intent.putExtra("anim_ed", true);
				needAnim = true;
			} else {
			}
		}
		// overridePendingTransition must follow the startActivity call for the transition to
		// apply.
		context.startActivity(intent);
		Log.v("ADDC", "--------------xxxxx=" + needAnim);
		// needAnim is true only for an Activity context, so the cast below is reached only when it
		// holds.
		if (needAnim) {
			((Activity) context).overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
		}
	}

	@Override
	public void startActivityForResult2(Context context, Intent intent, int requestCode) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			String s = intent.getAction();
			// Unlike startActivity, this defaults to animating, and only chooser intents turn it
			// off.
			boolean needAnim = true;
			if (s == null) {
				intent.putExtra("anim_ed", true);
			} else if (!s.equals("android.intent.action.CHOOSER")) {
				intent.putExtra("anim_ed", true);
			} else {
				needAnim = false;
			}

			// A non-Activity context starts nothing at all here.
			activity.startActivityForResult(intent, requestCode);
			if (needAnim) {
				activity.overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
			}
		}
	}

	/**
	 * currentType is a constant fixed to HAIER_SMARTFREN_METRO in ThemeBase, so this returns true.
	 */
	public static boolean isHaierSmartfren() {
		return (currentType == ThemeType.HAIER_SMARTFREN_METRO || currentType == ThemeType.HAIER_SMARTFREN_OPENGL);
	}
	
	public static MyButton createMetroButton(Context context) {
		// The fill comes from a color resource and the border from LoginPageLayout.borderColor.
		// Vertical padding is 4dp, not the 10dp used by the other button helpers.
		int bk = context.getResources().getColor(R.color.smart_button_red);
		MyButton btnConnect = new MyButton(context, bk, LoginPageLayout.borderColor, true);
		btnConnect.setMinWidth(0);
		btnConnect.setMinHeight(0);
		int top = UiUtils.dpToPx(context, 4);
		int side = UiUtils.dpToPx(context, 15);
		btnConnect.setPadding(side, top, side, top);
		btnConnect.setTextColor(Color.WHITE);
		btnConnect.setTextSize(15);
		return btnConnect;
	}

}
