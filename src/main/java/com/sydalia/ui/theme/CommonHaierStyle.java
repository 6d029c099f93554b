/*
 * Static styling for one theme type that ThemeBase routes to. It draws a thin outline and builds a
 * padded MyButton with white text, and both use the fixed ARGB getters at the bottom.
 */
package com.sydalia.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.UiUtils;

public class CommonHaierStyle {
	/**
	 * Transparent fill with a 1px stroke in the button color gives an outline only.
	 */
	public static void applyBorder(View view) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.TRANSPARENT);
		gd.setStroke(1, getButtonColor());
		UiUtils.setBackground(view, gd);

	}

	public static MyButton createButton(Context context) {
		MyButton btnConnect = new MyButton(context, getButtonColor(), getBorderColor(), true);
		// Zero minimums let the padding and text set the size: 10dp top and bottom, 15dp left and
		// right, converted to pixels.
		btnConnect.setMinWidth(0);
		btnConnect.setMinHeight(0);
		int top = UiUtils.dpToPx(context, 10);
		int side = UiUtils.dpToPx(context, 15);
		btnConnect.setPadding(side, top, side, top);
		btnConnect.setTextColor(Color.WHITE);
		btnConnect.setTextSize(15);
		return btnConnect;
	}

	public static int getButtonColor() {
		return 0xff388e3a;
	}

	public static int getBorderColor() {
		return 0xff277d2b;
	}

	public static int getTextColor() {
		return 0xff517d8a;
	}
}
