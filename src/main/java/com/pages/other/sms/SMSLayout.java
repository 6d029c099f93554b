/*
 * A LinearLayout that fulfils the Refreshable contract with an update that does nothing.
 */
package com.pages.other.sms;

import android.content.Context;
import android.widget.LinearLayout;

public class SMSLayout extends LinearLayout implements com.sydalia.ui.Main.Refreshable{

	public SMSLayout(Context context) {
		super(context);
	}

	@Override
	public void update() {
	}

}
