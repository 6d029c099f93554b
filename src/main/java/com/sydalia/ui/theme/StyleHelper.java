/*
 * Styling for the theme type ThemeBase pairs with setupZteMode. That setup turns animations off,
 * keeps swipe and the action bar on, and sets UiUtils.appMode to prod_6600, which SMSLayout maps
 * to the plain sms_box.xml path. The rest gives a 1px border, a translucent background drawable, a
 * cached asset font, a padded button and fixed ARGB colors.
 */
package com.sydalia.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.UiUtils;

public class StyleHelper {
	
	static Typeface typeface;
	
	public static void setupZteMode(){
		ThemeBase.forceDisabled =false;
		ThemeBase.animationsEnabled=false;
		ThemeBase.swipeEnabled=true;
		ThemeBase.actionBarEnabled=true;
		UiUtils.appMode =UiUtils.AppMode.prod_6600;
	}
	    
    public static void applyRedBorder(View view){
        GradientDrawable gd=new GradientDrawable();
        gd.setColor(Color.TRANSPARENT);
        // The stroke color comes from a resource rather than the getters below.
        gd.setStroke(1, view.getResources().getColor(R.color.mts_loght_red));
    	UiUtils.setBackground(view, gd);
    }
    
    public static void applyBackground(View view){
    	UiUtils.setBackground(view, createBackground(view.getContext()));
    }    
    public static BitmapDrawable createBackground(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int x = dm.widthPixels < 480 ? dm.widthPixels : 480;
		int y = dm.heightPixels < 830 ? dm.heightPixels : 830;
		BitmapDrawable dw = UiUtils.loadDrawable(context, "res/mts/bk2.png");
		// Drawable alpha runs from 0 to 255, so 130 draws the image about 51% opaque.
		dw.setAlpha(130);
		return dw;
    }
    public static Typeface getTypeface(Context context){
    	// Only the first caller's Context loads the font; every later call returns the same cached
    	// Typeface.
    	if (typeface == null) {
    		typeface = Typeface.createFromAsset(context.getAssets(), "font/mainfont.ttf");
    	}
    	return typeface;
    }
    public static MyButton createButton(Context context){
		// Same sizing as CommonHaierStyle's button (10dp vertical, 15dp horizontal padding), with
		// this class's colors.
		MyButton	btnConnect = new MyButton(context, getButtonColor(), getBorderColor(), true);
		btnConnect.setMinWidth(0);
		btnConnect.setMinHeight(0);
		int top = UiUtils.dpToPx(context, 10);
		int side = UiUtils.dpToPx(context, 15);
		btnConnect.setPadding(side, top, side, top);
		btnConnect.setTextColor(Color.WHITE);
		btnConnect.setTextSize(15);
		return btnConnect;
    }
	public static boolean isZteMts() {
		// With currentType fixed to HAIER_SMARTFREN_METRO, this returns false.
		return (ThemeBase.currentType == ThemeBase.ThemeType.ZTE_MTS);
	}
    public static int getGrayColor(){
    	return 0xff666666;
    }
    public static int getAccentColor(){
    	return 0xffd70100;
    }
    public static int getBorderColor(){
    	return 0xffc53030;
    }
    public static int getButtonColor(){
    	return 0xfff33b3b;
    }
    public static int getTextColor(){
    	return 0xff444444;
    }
    
}
