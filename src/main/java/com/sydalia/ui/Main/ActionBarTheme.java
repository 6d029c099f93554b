/*
 * Theme contract for an ActionBar: attach it, supply a background drawable, clear and refresh.
 */
package com.sydalia.ui.Main;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public interface ActionBarTheme {
	public void clear();
	public Drawable getThemeBackground();
	public void attachActionBar(ActionBar actionbar);
	public void refresh2();
}
