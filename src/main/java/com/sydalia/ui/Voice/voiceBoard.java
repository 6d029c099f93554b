/*
 * A LinearLayout whose constructor calls setupLayout, which is empty, so it has no children.
 */
package com.sydalia.ui.Voice;

import android.content.Context;
import android.widget.LinearLayout;

public class voiceBoard extends LinearLayout {
	   public voiceBoard(Context context) {
	        super(context);
	        setupLayout(context);	
	    }
	   public void setupLayout(Context context) {
	    }
}
