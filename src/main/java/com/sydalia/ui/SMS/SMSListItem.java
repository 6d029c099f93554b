/*
 * Builds one SMS row as a vertical stack. On top is a header holding a bold name with a
 * right-aligned time under it, and the message body follows. The constructor builds the header
 * before the body, which sets their order. The three TextViews are public so outside code can fill
 * in their text.
 */
package com.sydalia.ui.SMS;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class SMSListItem extends LinearLayout {
    public TextView nameView;
    public TextView timeView;
    public TextView bodyView;
    
    public SMSListItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        buildHeader();
        buildBody();
    }
    
    private void buildHeader() {
        LinearLayout lv=new LinearLayout(getContext());
        UiUtils.applyLinearLayoutParams(lv);
        lv.setOrientation(VERTICAL);
        addView(lv);
        
        nameView = new TextView(getContext());
        nameView.getPaint().setFakeBoldText(true); 
        nameView.setTextSize(15);
        UiUtils.applyLinearLayoutParams(nameView);
        lv.addView(nameView);
        
        timeView = new TextView(getContext());
        timeView.setTextSize(15);
        UiUtils.applyLinearLayoutParams(timeView);
        // Right gravity pushes the time to the right edge of its full-width row.
        timeView.setGravity(Gravity.RIGHT);
        lv.addView(timeView);
    }
    
    private void buildBody() {
        bodyView = new TextView(getContext());
        UiUtils.applyLinearLayoutParams(bodyView);
        addView(bodyView);
    }
    
}
