package com.sydalia.ui.Main;

import android.support.v4.app.FragmentActivity;

import com.sydalia.ui.theme.ThemeBase;

/**
 * Base of the activities that host support fragments. Finishing plays the theme's exit
 * animation, as the other hosts do.
 */
public class MyFragmentActivity extends FragmentActivity {
    @Override
    public void finish() {
        super.finish();
        ThemeBase.getInstance().applyExitAnimation(this, 0);
    }
}
