package com.sydalia.ui.Main;

import android.content.Context;
import android.view.Gravity;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiHost;
import com.sydalia.ui.UiUtils;

import zallaVel.LoginPageLayout;

/**
 * The login page hosted by CommonActivity: the metro login page with a prompt, whose button opens
 * the login screen.
 */
public class LoginLayout extends LoginPageLayout {

    public LoginLayout(final Context context) {
        super(new UiHost() {
            public Context getContext() {
                return context;
            }
        });
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = UiUtils.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);
        applyStatus(false, ResourceUtils.getString(context, R.string.clicktologin));
    }
}
