package com.sydalia.ui.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pages.ussd.LoginActivity;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

/**
 * The login page: a prompt and a button that opens the login screen.
 */
public class LoginLayout extends LinearLayout {

    public LoginLayout(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = UiUtils.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(context);
        prompt.setTextSize(15);
        prompt.setTextColor(Color.BLACK);
        prompt.setText(ResourceUtils.getString(context, R.string.clicktologin));
        addView(prompt);

        Button login = ThemeBase.createButton(context);
        login.setText(R.string.leftmenu_userlogin);
        login.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ThemeBase.getInstance().startActivity(context,
                        new Intent(context, LoginActivity.class).putExtra("sdcard", ""));
            }
        });
        addView(login);
    }
}
