/*
 * Theme contract for a support Toolbar: attach it, supply a background, clear.
 */
package com.sydalia.ui.Main;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

public interface ToolbarTheme {
	public void clear();
	public Drawable getThemeBackground();
	public void attach(Toolbar bar);
}
