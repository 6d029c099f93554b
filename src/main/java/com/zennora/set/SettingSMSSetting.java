package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

/**
 * The SMS settings page: a themed box that tells where text messages are handled. The router has
 * nothing to set for them, so the page reads and sends nothing.
 */
public class SettingSMSSetting extends LinearLayout {

    public SettingSMSSetting(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = UiUtils.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(VERTICAL);
        ThemeBase.applyBorder(box);
        UiUtils.applyLinearLayoutParams(box);
        addView(box);

        TextView header = new TextView(context);
        header.setTextSize(13);
        UiUtils.setBold(header);
        header.setTextColor(Color.WHITE);
        header.setBackgroundColor(ThemeBase.getThemeColor(context));
        header.setText(ResourceUtils.getString(context, R.string.setting_sms));
        box.addView(header);

        TextView note = new TextView(context);
        note.setTextSize(15);
        note.setTextColor(Color.BLACK);
        note.setPadding(padding / 2, padding, padding / 2, padding);
        note.setText(ResourceUtils.getString(context, R.string.smssetting_note));
        box.addView(note);
    }
}
