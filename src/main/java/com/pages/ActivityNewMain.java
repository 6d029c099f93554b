/*
 * Builds a dashboard screen of widget groups (logo, battery, Wi-Fi, signal, network, USSD) inside
 * a swipe menu and fills them with fixed starting values. onCreate applies the theme, inflates the
 * layout and writes the coloured log-state line. It then calls initViews, which finds each group
 * by id, reaches its inner views by child position and stores them in a ViewRefs holder that the
 * activity's methods share. Because binding is positional, the layout's child order is part of the
 * contract: reordering children makes a cast fail with ClassCastException or binds the wrong view.
 */
package com.pages;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brioal.swipemenu.view.BLSwipeMenu;
import com.pages.log.ScreenMetrics;
import com.pages.widget.BLBatteryView;
import com.pages.widget.TwinkleTextView;
import com.pages.widget.WdgSignalView;
import com.pakistan.mobilink.jazzwifi.R;

public class ActivityNewMain extends Activity {
    /**
     * Holder that initViews fills during onCreate; its fields stay null until then, so
     * onBackPressed depends on onCreate having run.
     */
    ViewRefs views = new ViewRefs();

    @Override
    public void onBackPressed() {
        // When the menu's a() returns true, c() is called and the default handling, which finishes
        // the activity, is skipped.
        if (views.swipeMenu.a()) {
            views.swipeMenu.c();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that the inflated views are
        // styled by it; setting it after inflation would not restyle views that already exist.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        views.logoLayout = (ViewGroup) findViewById(R.id.vgLogo);
        // Child 1 of the logo group is the text container, and its child 0 is the same TextView
        // that initViews later stores as logoTextFirst, so the log-state text lands on that view.
        ViewGroup logoInternalLayout = (ViewGroup) views.logoLayout.getChildAt(1);
        TextView logoTextLog = (TextView) logoInternalLayout.getChildAt(0);
        // Must run after setContentView, because the lookups above need the inflated layout;
        // initViews binds this view again but does not change its text.
        setLogStateText(logoTextLog);

        initViews();
    }

    /**
     * Binds all views from XML layout, ans sets requiered properties.
     */
    private void initViews() {
        // The first call in the process builds the metrics from this activity, and later calls
        // reuse that instance.
        ScreenMetrics screenMetrics = ScreenMetrics.getInstance(this);

        // Bound first because the menu properties set near the end of this method need it.
        views.swipeMenu = (BLSwipeMenu) findViewById(R.id.main_swipemenu);

        /* Logo Widget Init */
        views.logoLayout = (ViewGroup) findViewById(R.id.vgLogo);
        // Get container layouts.
        ViewGroup vgLogoInternalLayout = (ViewGroup) views.logoLayout.getChildAt(1);
        // Positions 0 to 3 of the inner container must hold three TextViews and then the
        // TwinkleTextView, in that order.
        views.logoTextFirst = (TextView) vgLogoInternalLayout.getChildAt(0);
        views.logoTextSecond = (TextView) vgLogoInternalLayout.getChildAt(1);
        views.logoTextThird = (TextView) vgLogoInternalLayout.getChildAt(2);
        views.logoTwinkleText = (TwinkleTextView) vgLogoInternalLayout.getChildAt(3);

        /* Battery Widget Init */
        views.batteryLayout = (ViewGroup) findViewById(R.id.vgBattery);
        // In the battery group the battery view is child 0 and the icon is child 1, the reverse of
        // the Wi-Fi group below.
        views.batteryView = (BLBatteryView) views.batteryLayout.getChildAt(0);
        views.batteryIcon = (ImageView) views.batteryLayout.getChildAt(1);

        /* Wireless Widget Init */
        views.wifiLayout = (ViewGroup) findViewById(R.id.vgWifi);
        // In the Wi-Fi group child 0 is the icon and child 1 is a container whose first two
        // children are the texts.
        ViewGroup vgWifiInternalLayout = (ViewGroup) views.wifiLayout.getChildAt(1);
        views.wifiIcon = (ImageView) views.wifiLayout.getChildAt(0);
        views.wifiTextFirst = (TextView) vgWifiInternalLayout.getChildAt(0);
        views.wifiTextSecond = (TextView) vgWifiInternalLayout.getChildAt(1);

        /* Signal Tower Widget Init */
        views.signalLayout = (ViewGroup) findViewById(R.id.vgSignal);
        ViewGroup vgSignalInternalLayout = (ViewGroup) views.signalLayout.getChildAt(1);
        // The signal view is child 0, and its three texts sit inside the container at child 1.
        views.signalView = (WdgSignalView) views.signalLayout.getChildAt(0);
        views.signalTextFirst = (TextView) vgSignalInternalLayout.getChildAt(0);
        views.signalTextSecond = (TextView) vgSignalInternalLayout.getChildAt(1);
        views.signalTextThird = (TextView) vgSignalInternalLayout.getChildAt(2);

        /* Network Connection Widget. */
        views.networkLayout = (ViewGroup) findViewById(R.id.vgNetworkConnection);
        ViewGroup networkInternalLayout = (ViewGroup) views.networkLayout.getChildAt(1);
        // The network texts are child 1 of the rows at indexes 2 and 3; rows 0 and 1 of the
        // container are not bound.
        ViewGroup networkInternalLayout2 = (ViewGroup) networkInternalLayout.getChildAt(2);
        ViewGroup networkInternalLayout3 = (ViewGroup) networkInternalLayout.getChildAt(3);
        views.networkIcon = (ImageView) views.networkLayout.getChildAt(0);
        views.networkTextFirst = (TextView) networkInternalLayout2.getChildAt(1);
        views.networkTextSecond = (TextView) networkInternalLayout3.getChildAt(1);

        /* USSD Widget Init */
        views.ussdLayout = (ViewGroup) findViewById(R.id.vgUssd);
        ViewGroup ussdInternalLayout = (ViewGroup) views.ussdLayout.getChildAt(1);
        // The icon rows are children 1 and 3 of the USSD container and the text is child 4;
        // children 0 and 2 are not bound. Each row supplies three icons, six in all.
        ViewGroup vgUssdLvlBig = (ViewGroup) ussdInternalLayout.getChildAt(1);
        ViewGroup vgUssdLvlHidden = (ViewGroup) ussdInternalLayout.getChildAt(3);
        views.ussdText = (TextView) ussdInternalLayout.getChildAt(4);
        views.ussdIconFirst = (ImageView) vgUssdLvlBig.getChildAt(0);
        views.ussdIconSecond = (ImageView) vgUssdLvlBig.getChildAt(1);
        views.ussdIconThird = (ImageView) vgUssdLvlBig.getChildAt(2);
        views.ussdIconFourth = (ImageView) vgUssdLvlHidden.getChildAt(0);
        views.ussdIconFifth = (ImageView) vgUssdLvlHidden.getChildAt(1);
        views.ussdIconSixth = (ImageView) vgUssdLvlHidden.getChildAt(2);

        /* Menu properties */
        views.swipeMenu.a(this, R.color.main_menu_bg);
        // Entry 50 of the width table is half the screen width in pixels, for example 540 on a
        // display 1080 pixels wide.
        views.swipeMenu.setMenuOffset(screenMetrics.getXSteps()[50]);
        views.swipeMenu.setStyleCode(1113);

        /* Set images for widgets with specified color */
        views.wifiIcon.setImageDrawable(getTintedDrawable(R.drawable.icon_wifi, R.color.white));
        views.batteryIcon.setImageDrawable(getTintedDrawable(R.drawable.icon_switch, R.color.white));
        views.networkIcon.setImageDrawable(getTintedDrawable(R.drawable.ic_launcher, R.color.white));

        /* Set signal values for signal widget */
        views.signalView.setSignal(4);
    }

    /**
     * Specifies text for LogState textview in Log Widget.
     * Sets text value and color.
     *
     * @param textFirst - TextView for LogStateText.
     */
    private void setLogStateText(TextView textFirst) {
        // Builds "Log State OFF", 13 characters long. The span runs from index 10, the length of
        // "Log State ", to index 13, so only "OFF" takes the colour.
        String signal = "OFF";
        String logState = "Log State " + signal;
        SpannableString str = new SpannableString(logState);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of "OFF" uncoloured.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6026")), "Log State ".length(), logState.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textFirst.setText(str);
    }

    /**
     * For getting specific color image.
     *
     * @param drawableRes - drawable resource
     * @param colorRes    - color resource
     * @return Drawable
     */
    public Drawable getTintedDrawable(int drawableRes, int colorRes) {
        // Passing null loads the drawable without applying a theme.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableRes, null);
        // SRC_IN keeps the drawable's alpha shape and fills every visible pixel with the tint, so
        // a multicoloured icon becomes one flat colour.
        drawable.setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(colorRes),
                        PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    /**
     * Define view references.
     */
    class ViewRefs {

        /* swipe menu */
        BLSwipeMenu swipeMenu;

        /* Logo */
        ViewGroup logoLayout;
        TextView logoTextFirst;
        TextView logoTextSecond;
        TextView logoTextThird;
        TwinkleTextView logoTwinkleText;

        /* Battery */
        ViewGroup batteryLayout;
        ImageView batteryIcon;
        BLBatteryView batteryView;

        /* Wifi */
        ViewGroup wifiLayout;
        ImageView wifiIcon;
        TextView wifiTextFirst;
        TextView wifiTextSecond;

        /* Signal */
        ViewGroup signalLayout;
        WdgSignalView signalView;
        TextView signalTextFirst;
        TextView signalTextSecond;
        TextView signalTextThird;

        /* Network Connection. */
        ViewGroup networkLayout;
        ImageView networkIcon;
        TextView networkTextFirst;
        TextView networkTextSecond;

        /* USSD */
        ViewGroup ussdLayout;
        TextView ussdText;
        ImageView ussdIconFirst;
        ImageView ussdIconSecond;
        ImageView ussdIconThird;
        ImageView ussdIconFourth;
        ImageView ussdIconFifth;
        ImageView ussdIconSixth;

    }

}
