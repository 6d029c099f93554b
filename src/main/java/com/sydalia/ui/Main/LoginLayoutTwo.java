/*
 * Builds a centred vertical column over a background: a logo and a white message, with the
 * background and logo loaded from assets. Each tick call adds one dot, cycling from 0 to 3, and
 * redraws the message, so repeated ticks animate the text.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.UiUtils;

/**
 * Connecting screen of the ZTE and common themes: a background asset, a logo asset and a message
 * whose trailing dots tick.
 */
public class LoginLayoutTwo extends LinearLayout implements Ticker {
    TextView messageView;
    String text;
    int dots;

    public LoginLayoutTwo(Context context, String logoAsset, String bgAsset) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        UiUtils.setBackground(this, UiUtils.loadDrawable(context, bgAsset));
        ImageView logo = new ImageView(context);
        logo.setImageBitmap(UiUtils.loadBitmap(context, logoAsset));
        addView(logo);
        text = context.getResources().getString(R.string.connecting_device);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(text);
        addView(messageView);
    }

    @Override
    public void tick() {
        // Wraps after three: 0, 1, 2, 3, 0. substring(0, dots) takes that many dots, so the
        // message shows with none, one, two, then three dots.
        dots = (dots + 1) % 4;
        messageView.setText(text + "...".substring(0, dots));
    }
}
