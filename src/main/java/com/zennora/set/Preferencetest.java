/*
 * Settings screen that shows a list of clickable entries titled with localized strings. A click is
 * matched by title against those same strings and opens either CommonActivity, with a content-type
 * ordinal in the "CONTENT" extra, or Preferencetest_High, always with request code 1. The screen
 * closes on any of six broadcasts, on the up button, or when a child returns "END?" true. The
 * About and Reboot entries exist only when MetroConfig.labelWidth is non-zero. Reboot asks for
 * confirmation, sends the request on a background thread, then finishes on the UI thread.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import com.pages.log.CustomTypefaceSpan;
import com.pages.log.FontUtils;
import com.pages.log.Logger;
import com.pages.ussd.UssdRequests;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

import zallaVel.MetroConfig;
import zallaVel.MetroMainAct;

public class Preferencetest extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    /**
     * Stays null until registerFinishReceiver runs; onDestroy checks for that.
     */
    BroadcastReceiver receiver;
    Context context;
    /**
     * True only between onResume and onPause.
     */
    boolean resumed;
    /**
     * Starts at 0, so the first click always passes the 500 ms check in canClick.
     */
    private long lastClickTime = 0L;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives here as android.R.id.home and closes the screen
        // the same way as the back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Each path that closes this screen goes through finish, so every exit plays the theme's
        // exit animation.
        ThemeBase.getInstance().applyExitAnimation(this, 0);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, hence the null check.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void setActionBarTitle(ActionBar actionBar, String titleStr) {
        SpannableString title = new SpannableString(titleStr);
        // The span covers the whole string, from 0 to its length, so the entire title uses the
        // light font.
        title.setSpan(new CustomTypefaceSpan(FontUtils.loadTypeface(this, FontUtils.lightFontPath)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActionBar().setTitle(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Logger.debug("111222");
        // Registered here and released in onDestroy, so the receiver lives exactly as long as the
        // activity.
        registerFinishReceiver();
        Logger.debug("333222");
        ActionBar actionBar = getActionBar();
        UiUtils.styleActionBar(actionBar);
        // Shows the back arrow in the action bar; its clicks are handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        String titleStr = getString(R.string.leftmenu_setting);
        // A non-zero MetroConfig.labelWidth shows the title in the light font. Otherwise the plain activity
        // title is used.
        if (MetroConfig.labelWidth != 0) {
            setActionBarTitle(actionBar, titleStr);
        } else {
            setTitle(titleStr);
        }
        setPreferenceScreen(buildScreen());

        if (ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_METRO ||
                ThemeBase.currentType == ThemeBase.ThemeType.COMMON1_HAIER_SMART) {
            // The smart background alpha is passed on only for these two theme types.
            MetroMainAct.gloSetSmartBgAlpha(UiUtils.getSmartBgAlpha(this));
        }
        ThemeBase.getInstance().attachSwipeBack(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private SpannableString styleTitle(String titleStr) {

        // Same light-font span as setActionBarTitle, but the styled text is returned for use as an
        // entry title.
        SpannableString title = new SpannableString(titleStr);
        title.setSpan(new CustomTypefaceSpan(
                        FontUtils.loadTypeface(this, FontUtils.lightFontPath)), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }

    private PreferenceScreen addScreen(PreferenceManager manager, PreferenceScreen root, String string) {
        // Each entry is an empty sub-screen used only as a clickable row, and this activity is its
        // click listener, so every click goes to onPreferenceClick.
        final PreferenceScreen screen = manager.createPreferenceScreen(this);
        if (MetroConfig.labelWidth != 0) {
            screen.setTitle(styleTitle(string));
        } else {
            screen.setTitle(string);
        }
        screen.setOnPreferenceClickListener(this);
        root.addPreference(screen);
        return screen;
    }

    // Returns true at most once per 500 ms to ignore repeated clicks.
    public boolean canClick() {
        long time = System.currentTimeMillis();
        // The interval is measured from the last accepted click, because rejected clicks do not
        // update lastClickTime. With clicks at 1000, 1300 and 1600 ms, the first passes, 1300
        // fails (300 ms), and 1600 passes (600 ms).
        if (time - lastClickTime > 500) {
            lastClickTime = time;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // toString drops the font span that addScreen may have applied, so the plain-string
        // comparisons below still match.
        String title = preference.getTitle().toString();

        Logger.debug("setting页面中的点击监听事件");

        // A rejected repeat click does nothing and falls through to return false.
        if (canClick()) {
            if (title.equals(ResourceUtils.getString(this, R.string.setting_quick))) {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal());
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            } else if (title.equals(ResourceUtils.getString(this, R.string.setting_wifi))) {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal());
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            } else if (title.equals(ResourceUtils.getString(this, R.string.setting_network))) {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal());
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            } else if (title.equals("SMS Setting")) {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingSMSSetting.ordinal());
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            } else if (title.equals(ResourceUtils.getString(this, R.string.setting_admin))) {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal());
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            } else if (title.equals(ResourceUtils.getString(this, R.string.setting_storage))) {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_StorageSMSSetting.ordinal());
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            } else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_macfilter))) {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal());
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            } else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance))) {
                // Advanced opens a separate preference activity and passes no "CONTENT" extra.
                Intent intent = new Intent(this, Preferencetest_High.class);
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            } else if (title.equals(ResourceUtils.getString(this, R.string.title_reboot))) {
                // This entry exists only when labelWidth is non-zero, since buildScreen adds it
                // only then. Cancel just closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.title_reboot)
                        .setMessage(R.string.note_continue_to_reboot)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(R.string.title_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button starts the reboot; Cancel has an empty
                                // handler, so the dialog just closes.
                                rebootDevice();
                            }
                        })
                        .create().show();

            } else if (title.equals(ResourceUtils.getString(this, R.string.leftmenu_about))) {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_ABOUT.ordinal());
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            } else if (title.equals(ResourceUtils.getString(this, R.string.setting_advance_networkoperators))) {
                Intent intent = new Intent(this, CommonActivity.class);
                intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal());
                ThemeBase.getInstance().startActivityForResult2(this, intent, 1);
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when a child finishes without setting a result intent. A missing "END?" key
        // reads as false, so only an explicit true closes this screen.
        if (data != null) {
            Bundle bundles = data.getExtras();
            if (bundles != null) {
                if (bundles.getBoolean("END?")) {
                    finish();
                }
            }
        }
    }

    private PreferenceScreen buildScreen() {
        PreferenceManager pm = getPreferenceManager();
        // Entries appear in the order of the addScreen calls below, and each title must match a
        // branch in onPreferenceClick to do anything.
        PreferenceScreen root = pm.createPreferenceScreen(this);
        addScreen(pm, root, ResourceUtils.getString(this,
                R.string.setting_quick));

        addScreen(pm, root, ResourceUtils.getString(this,
                R.string.setting_wifi));
        addScreen(pm, root, ResourceUtils.getString(this,
                R.string.setting_network));

        addScreen(pm, root, ResourceUtils.getString(this, R.string.setting_advance_networkoperators));

        addScreen(pm, root, ResourceUtils.getString(this,
                R.string.setting_admin));
        addScreen(pm, root, ResourceUtils.getString(this,
                R.string.setting_storage));

        addScreen(pm, root, ResourceUtils.getString(this,
                R.string.setting_advance));

        // The same check controls the light-font titles, so About and Reboot appear only in that
        // configuration.
        if (MetroConfig.labelWidth != 0) {
            addScreen(pm, root, ResourceUtils.getString(this,
                    R.string.leftmenu_about));
            addScreen(pm, root, ResourceUtils.getString(this,
                    R.string.title_reboot));
        }

        return root;
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sydalia.webserver.auth.lost.child");
        filter.addAction("com.sydalia.network.change");
        filter.addAction("com.sydalia.fail.get.data");
        filter.addAction("com.sydalia.logout");
        filter.addAction("broadcast_action.reboot_device");
        filter.addAction("broadcast_action.atuo.finish");
        // Priority affects only ordered broadcasts; normal broadcasts reach every receiver
        // whatever the priority.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        Logger.debug("进入到设置页面 广播接受");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is not checked, so any of the six filtered actions dismisses the
                // loading dialog and closes the screen.
                LoadingDialog.dismiss();
                Preferencetest.this.finish();
            }
        };
        registerReceiver(receiver, filter);
    }

    private void rebootDevice() {
        // The reboot request runs off the UI thread. Closing the screen and showing the toast are
        // then posted back to the UI thread, because those must run there.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The success toast follows as soon as this call returns; no result from it is
                // checked.
                UssdRequests.rebootDevice(null);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                        LoadingDialog.dismiss();
                        Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        thread.start();
    }
}
