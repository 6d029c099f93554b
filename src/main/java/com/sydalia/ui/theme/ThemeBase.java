/*
 * Central theme switch. The constant currentType selects, at class initialization, which helper
 * sets the shared flags and UiUtils.appMode. It also decides whether getInstance builds a
 * MetroTheme or a plain ThemeBase. The instance methods are the plain activity starters that
 * MetroTheme overrides to add transitions. The static helpers for button, color, border and title
 * dispatch on currentType to CommonHaierStyle, MetroTheme or StyleHelper.
 */
package com.sydalia.ui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.CommonActNewActionBarWay;
import com.sydalia.ui.Main.MyButton;

public class ThemeBase {

	public static boolean animationsEnabled;
	public static boolean swipeEnabled;
	public static boolean actionBarEnabled;

	static ThemeBase instance;

	public enum ThemeType {
		SYDALIA, HAIER_SMARTFREN_METRO, HAIER_SMARTFREN_OPENGL, ZTE_MTS, COMMON1_HAIER_SMART, RELIANCE
	}

	/**
	 * Changing this constant changes the mode setup below, the instance class, the button factory,
	 * the theme color and the border in one step.
	 */
	public static final ThemeType currentType = ThemeType.HAIER_SMARTFREN_METRO;

	static {
		// Three types share MetroTheme's LTE setup and ZTE_MTS uses StyleHelper's. The other types
		// set no flags or mode here.
		if (currentType == ThemeType.HAIER_SMARTFREN_METRO
				|| currentType == ThemeType.HAIER_SMARTFREN_OPENGL
				|| currentType == ThemeType.COMMON1_HAIER_SMART) {
			MetroTheme.applyLteMode();
		} else if (currentType == ThemeType.ZTE_MTS) {
			StyleHelper.setupZteMode();
		}
	}

	/**
	 * Static initializers run in textual order, so this assignment runs after the block above and
	 * overwrites what that setup wrote; both write false.
	 */
	public static boolean forceDisabled = false;

	public void applyExitAnimation(Context context, int markedFinishDelay) {
	}

	public void attachSwipeBack(Activity ac, View rootView){
	}

	public void startPlainActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}
	/**
	 * Needs an Activity context; any other Context fails the cast.
	 */
	public void startPlainActivityForResult(Context context, Intent intent, int requestCode) {
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public void startActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}

	public void startActivityForResult2(Context context, Intent intent, int requestCode) {
		// A non-Activity context is ignored and nothing is started.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	public static ThemeBase getInstance() {
		// Created once, on first call. Only HAIER_SMARTFREN_METRO gets MetroTheme, even though the
		// static block also gives HAIER_SMARTFREN_OPENGL the LTE setup.
		if (instance == null) {
			if (currentType == ThemeType.HAIER_SMARTFREN_METRO) {
				instance = new MetroTheme();
			} else {
				instance = new ThemeBase();
			}
		}
		return instance;
	}

	/**
	 * Does nothing.
	 */
	public static void resetTheme() {
	}

	public static void setActionBarTitle(String tittle, Context context) {
		// Only ZTE_MTS launches the action-bar title; with the current constant this call has no
		// effect.
		if (currentType == ThemeType.ZTE_MTS) {
			CommonActNewActionBarWay.launchPlugin(tittle, context);
		}
	}
	/**
	 * Returns null for SYDALIA, HAIER_SMARTFREN_OPENGL and RELIANCE, so callers must allow for
	 * that.
	 */
	public static MyButton createButton(Context context){
		if (currentType == ThemeType.COMMON1_HAIER_SMART) {
			return CommonHaierStyle.createButton(context);
		} else if (currentType == ThemeType.HAIER_SMARTFREN_METRO) {
			return MetroTheme.createMetroButton(context);
		} else if (currentType == ThemeType.ZTE_MTS) {
			 return StyleHelper.createButton(context);
		}
		return null;
	}
	
	public static int getThemeColor(Context context) {
		if (currentType == ThemeType.COMMON1_HAIER_SMART) {
			return CommonHaierStyle.getTextColor();
		} else if (currentType == ThemeType.HAIER_SMARTFREN_METRO) {
			return context.getResources().getColor(R.color.smart_blue);
		} else if (currentType == ThemeType.ZTE_MTS) {
			return StyleHelper.getGrayColor();
		}
		// Fallback ARGB value for every type not handled above.
		return 0xffe0e0e0;
	}

	public static void applyBorder(View view) {
		// Types not listed keep their existing background.
		if (currentType == ThemeType.COMMON1_HAIER_SMART) {
			CommonHaierStyle.applyBorder(view);
		} else if (currentType == ThemeType.HAIER_SMARTFREN_METRO) {
			view.setBackgroundResource(R.drawable.border_light_red_content_trans);
		} else if (currentType == ThemeType.ZTE_MTS) {
			StyleHelper.applyRedBorder(view);
		}
	}
}
