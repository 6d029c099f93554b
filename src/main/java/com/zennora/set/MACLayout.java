/*
 * Wraps a top_tek_QR_list, built from the given strings with the MAC filter type, in a
 * LinearLayout. refreshList forwards to that list.
 */
package com.zennora.set;

import android.content.Context;
import android.widget.LinearLayout;

import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

public class MACLayout extends LinearLayout {

    public top_tek_QR_list macList;

    public void refreshList() {
        // macList is assigned in the constructor, so it is non-null on any constructed instance.
        macList.refresh();
    }

    public MACLayout(Context context, ArrayList<String> result) {
        super(context);

        macList = new top_tek_QR_list(context, result, com.zennora.set.FilterType.MAC);
        UiUtils.applyLinearLayoutParams(macList);
        addView(macList);

    }

    public void setList(ArrayList<String> result) {

    }

}
