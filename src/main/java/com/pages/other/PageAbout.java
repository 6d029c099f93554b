/*
 * Shows a device information page as a vertical LinearLayout, built in one of two ways chosen at
 * construction. One way adds fixed title/value rows and fills them from an XML page fetched over
 * HTTP on a worker thread. The other inflates a ListView backed by AboutAdapter and fills it from
 * device info obtained through UssdRequests, after fitting title and value text sizes to the
 * screen width. Both ways show LoadingDialog before starting work, dismiss it through
 * runOnUiThread in their result handlers, and apply network results to views only inside those
 * UI-thread runnables.
 */
package com.pages.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pages.log.FontUtils;
import com.pages.log.Logger;
import com.pages.log.PrefsUtils;
import com.pages.log.ScreenMetrics;
import com.pages.log.SizeUtils;
import com.pages.ussd.DeviceInfo;
import com.pages.ussd.ResponseCallback;
import com.pages.ussd.UssdRequests;
import com.pages.ussd.UssdResponseParser;
import com.pages.ussd.XmlTextUtils;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zallaVel.MetroConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * The page has two layouts, chosen by MetroConfig.labelWidth. Non-zero builds a list filled from
 * USSD requests; zero builds fixed rows filled from the about XML over HTTP.
 */
public class PageAbout extends LinearLayout {

    /**
     * These label constants are public and mutable; the rows built here take their titles from
     * string resources and the list takes them from a string array, not from these fields.
     */
    public static String TITLE_ABOUT = "About";
    public static String LABEL_WEBUI_VERSION = "WebUI Version";
    public static String LABEL_SOFTWARE_VERSION = "Software Version";
    public static String LABEL_HARDWARE_VERSION = "Hardware Version";
    public static String LABEL_MAC_ADDRESS = "MAC Address";
    public static String LABEL_IMSI = "IMSI";
    public static String LABEL_IMEI = "IMEI";

    // via web page
    TextView webUiVersionView;
    TextView softwareVersionView;
    TextView hardwareVersionView;
    TextView macAddressView;
    TextView imsiView;
    TextView imeiView;

    // widths used when fitting the text size
    int nameWidth;
    int valueWidth;
    int paddingWidth;
    /**
     * fetchAboutInfo adds these four as dp and converts the sum to pixels to get the padding
     * passed to findFittingTextSize.
     */
    int extraSpace;

    // via ussd
    private AboutAdapter adapter;
    /**
     * Holds one AboutItem per title in the about_list_item array, in array order; loadPhoneInfo's
     * values array is written into these positions by index.
     */
    private List<AboutItem> items;
    /**
     * Both sizes start from the font_size_normal_high dimension converted to sp and are then
     * replaced by the fitted sizes; getView reads them on every bind.
     */
    private float titleTextSize;
    private float valueTextSize;
    private Typeface typeface;
    private String[] itemTitles;

    /**
     * Set by the USSD response callbacks; while it is null, loadPhoneInfo skips the value update
     * and only dismisses the dialog.
     */
    DeviceInfo info = null;

    Context context;

    /**
     * context is stored before either init runs because initList and its helpers read this field
     * rather than getContext().
     */
    public PageAbout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        if (MetroConfig.labelWidth != 0) {
            initList();
        } else {
            initRows();
        }
    }

    /**
     * Adds one horizontal title/value row, plus an optional 1 dp divider, to this layout and
     * returns the value TextView so the caller can fill it later. Weights 2 and 3 split the row
     * width 40/60 between title and value after margins.
     */
    private TextView addInfoRow(String title, boolean isFirstItem, boolean hasDivider) {
        Context context = getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // dp_16 is 10 dp in pixels, rounded to nearest: at density 2.0 it is (int)(20 + 0.5) = 20
        // px. It sets the title's left margin, the top margin of every row after the first, and
        // the divider margins.
        int dp_16 = (int) (dm.density * 10 + 0.5f);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView tvTitle = new TextView(context);
        tvTitle.setTextSize(15);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setText(title);
        tvTitle.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = dp_16;
        layoutParams.weight = 2;
        tvTitle.setLayoutParams(layoutParams);

        final TextView tvValue = new TextView(context);
        tvValue.setTextSize(14);
        tvValue.setTextColor(Color.BLACK);
        layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = (int) (5 * dm.density + 0.5f);
        layoutParams.rightMargin = (int) (5 * dm.density + 0.5f);
        layoutParams.weight = 3;
        tvValue.setLayoutParams(layoutParams);

        row.addView(tvTitle);
        row.addView(tvValue);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The first row is pushed down 20 dp, every later row by dp_16.
        if (isFirstItem)
            layoutParams.topMargin = (int) (dm.density * 20 + 0.5f);
        else
            layoutParams.topMargin = dp_16;
        row.setLayoutParams(layoutParams);
        addView(row);

        // initRows passes false only for the last row, so dividers sit between rows and not below
        // the last one.
        if (hasDivider) {
            View divider = new View(context);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (dm.density * 1 + 0.5f));
            layoutParams.topMargin = dp_16;
            layoutParams.leftMargin = dp_16;
            layoutParams.rightMargin = dp_16;
            divider.setLayoutParams(layoutParams);
            divider.setBackgroundColor(Color.parseColor("#22FFFFFF"));

            addView(divider);
        }

        return tvValue;
    }

    /**
     * Rows are created in screen order, and all six value views must exist before fetchAboutInfo
     * starts, because its UI callback writes to each of them.
     */
    private void initRows() {
        Context context = getContext();

        webUiVersionView = addInfoRow(ResourceUtils.getString(context, R.string.about_webuiversion), true, true);
        softwareVersionView = addInfoRow(ResourceUtils.getString(context, R.string.about_softwareversion), false, true);
        hardwareVersionView = addInfoRow(ResourceUtils.getString(context, R.string.about_hardwareversion), false, true);
        macAddressView = addInfoRow(ResourceUtils.getString(context, R.string.about_macaddress), false, true);
        imsiView = addInfoRow(ResourceUtils.getString(context, R.string.about_imsi), false, true);
        imeiView = addInfoRow(ResourceUtils.getString(context, R.string.about_imei), false, false);

        // Dismissing before showing clears any dialog still open, so the new one is the one the
        // fetch result dismisses.
        LoadingDialog.dismiss();
        LoadingDialog.show(context, "", context.getString(R.string.please_wait));
        fetchAboutInfo();
    }

    /**
     * Returns the largest size, counting down from startSize in steps of 1 sp, at which the text
     * drawn bold fits the available width: the whole screen width minus padding, or half of that
     * when fullSize is false. Example: a 1080 px wide screen with padding 80 and fullSize false
     * gives (1080 - 80) / 2 = 500 px, so the loop stops at the first size whose measured width is
     * at most 500.
     */
    public static int findFittingTextSize(Context context, int startSize, int padding, String text, boolean fullSize) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int pixelWidth = fullSize ? dm.widthPixels - padding : (dm.widthPixels - padding) / 2;
        int textSize = startSize;
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // shrink the size until the bold text fits the width
        while (true) {
            // The size is converted from sp to pixels on each pass because Paint measures text in
            // pixels.
            paint.setTextSize(UiUtils.spToPx(context, (float) textSize));
            if (paint.measureText(text) <= pixelWidth)
                return textSize;
            textSize--;
        }
    }

    /**
     * Runs the request on a new thread because Android does not allow network calls on the UI
     * thread. The six values are read by plain tag extraction from the response body, and only the
     * UI-thread runnable touches the views.
     */
    public void fetchAboutInfo() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String aboutUrl = MainActivity.getBaseUrl() + "mark_about.w.xml";
                    HttpGet get = UiUtils.createGet(aboutUrl);
                    // createHttpClient receives 8000. A non-200 status and both caught exceptions
                    // all lead to reportAboutFailure.
                    HttpResponse response = UiUtils.createHttpClient(8000).execute(get);

                    if (response.getStatusLine().getStatusCode() == 200) {
                        final String result = EntityUtils.toString(response.getEntity());
                        Logger.debug("About result = " + result);

                        final String uiversion = XmlTextUtils.extractBetween(result, "<uiver>", "</uiver>");
                        final String imsi = XmlTextUtils.extractBetween(result, "<imsi>", "</imsi>");
                        final String swver = XmlTextUtils.extractBetween(result, "<swver>", "</swver>");
                        final String hwver = XmlTextUtils.extractBetween(result, "<hwver>", "</hwver>");
                        final String imei = XmlTextUtils.extractBetween(result, "<imei>", "</imei>");
                        final String macaddr = XmlTextUtils.extractBetween(result, "<macaddr>", "</macaddr>");
                        // IMEI is not passed here, so only the other five values decide the
                        // longest string.
                        String longest = longestString(uiversion, imsi, swver, hwver, macaddr);
                        findFittingTextSize(getContext(), 18, UiUtils.dpToPx(getContext(), nameWidth + valueWidth + extraSpace + paddingWidth),
                                longest, false);

                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                webUiVersionView.setText(uiversion);
                                softwareVersionView.setText(swver);
                                hardwareVersionView.setText(hwver);
                                macAddressView.setText(macaddr);
                                imsiView.setText(imsi);
                                imeiView.setText(imei);

                                LoadingDialog.dismiss();
                            }
                        });
                    } else {
                        reportAboutFailure();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    reportAboutFailure();
                } catch (IOException e) {
                    e.printStackTrace();
                    reportAboutFailure();
                }

            }
        }).start();

    }

    /**
     * Broadcasts the fail-get-data action and dismisses the dialog. It is called from the worker
     * thread, so the dismissal is posted to the UI thread.
     */
    private void reportAboutFailure() {
        Intent intentFailGetData = new Intent();
        intentFailGetData.setAction("com.sydalia.fail.get.data");
        getContext().sendBroadcast(intentFailGetData);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Returns the longest argument, or the empty string when none are given. The <= comparison
     * lets a later argument of equal length win: for ("abcd", "wxyz") it returns "wxyz".
     */
    private String longestString(String... params) {
        String longest = "";
        for (int index = 0; index < params.length; ++index) {
            if (longest.length() <= params[index].length())
                longest = params[index];
        }

        return longest;
    }

    /**
     * Builds the list layout: loads the light typeface, derives the start text size from a
     * dimension resource, creates one empty item per title, attaches AboutAdapter to the inflated
     * ListView and then starts loadPhoneInfo.
     */
    private void initList() {
        typeface = FontUtils.loadTypeface(context, FontUtils.lightFontPath);
        items = new ArrayList<AboutItem>(7);

        valueTextSize = titleTextSize = SizeUtils.pxToSp(context,
                context.getResources().getDimension(R.dimen.font_size_normal_high));
        Logger.debug("textSize=" + titleTextSize);

        itemTitles = context.getResources().getStringArray(R.array.about_list_item);
        for (int index = 0; index < itemTitles.length; ++index) {
            AboutItem item = new AboutItem(itemTitles[index], null);
            items.add(item);
        }

        // Inflating with attachToRoot false returns the layout itself, so it is added explicitly
        // with addView below.
        View listLayout = LayoutInflater.from(context).inflate(R.layout.layout_about, this, false);
        ListView lv = (ListView) listLayout.findViewById(R.id.lv);
        adapter = new AboutAdapter();
        lv.setAdapter(adapter);

        addView(listLayout);
        loadPhoneInfo();
    }

    /**
     * On a worker thread, fits the title size and queries device info, then refreshes the MDN
     * fields only when queryUssdInfo returns 1. The normalized values are sized and handed to the
     * adapter on the UI thread.
     */
    private void loadPhoneInfo() {
        LoadingDialog.show(context, "", context.getString(R.string.please_wait));

        new Thread(new Runnable() {

            @Override
            public void run() {
                adjustTitleSize(itemTitles);
                if (queryUssdInfo() == 1) refreshUssdInfo();
                if (info != null) {
                    // Missing values are replaced by the title_unknown string: an empty or "0"
                    // mdn, and an nvMdn of "-1".
                    String unknown = context.getString(R.string.title_unknown);
                    if (TextUtils.isEmpty(info.mdn))
                        info.mdn = unknown;
                    else
                        info.mdn = info.mdn.equals("0") ? unknown : info.mdn;
                    info.nvMdn = !info.nvMdn.equals("-1") ? info.nvMdn : unknown;
                    // The order must match the titles in the about_list_item array, because
                    // updateValues assigns by index and drops values past the item count.
                    final String[] values = {info.mdn, info.imei, info.imsi, info.swver,
                            info.hwver, info.uiver, info.macaddr, info.nvMdn};
                    adjustValueSize(values);

                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (info != null)
                                adapter.updateValues(values);
                            LoadingDialog.dismiss();
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Requests the about page and parses it into info on a 200 response. When
     * XmlTextUtils.isNotLoginPage returns false, a logout broadcast is sent and info is left as it
     * was. The int result comes straight from UssdRequests.getAboutPage.
     */
    private int queryUssdInfo() {
        return UssdRequests.getAboutPage(new ResponseCallback() {

            @Override
            public void onResponse(int code, String result) {
                if (code == 200) {
                    if (!XmlTextUtils.isNotLoginPage(result)) {
                        Intent intentNotLogin = new Intent();
                        intentNotLogin.setAction("com.sydalia.logout");
                        context.sendBroadcast(intentNotLogin);
                        return;
                    }
                    info = UssdResponseParser.parseDeviceInfo(result);
                }
            }
        });
    }

    /**
     * Requests the MDN page and copies only nvMdn and mdn from the parsed result into the existing
     * info; on a non-200 code it sets mdn to the unknown string. The same login check as in
     * queryUssdInfo applies.
     */
    private int refreshUssdInfo() {
        return UssdRequests.getMdnPage(new ResponseCallback() {

            @Override
            public void onResponse(int code, String result) {
                if (code == 200) {

                    if (!XmlTextUtils.isNotLoginPage(result)) {
                        Intent intentNotLogin = new Intent();
                        intentNotLogin.setAction("com.sydalia.logout");
                        context.sendBroadcast(intentNotLogin);
                        return;
                    }

                    Logger.info("result :" + result);
                    DeviceInfo newInfo = UssdResponseParser.parseMdnInfo(result);
                    info.nvMdn = newInfo.nvMdn;
                    info.mdn = newInfo.mdn;
                } else
                    info.mdn = context.getString(R.string.title_unknown);
            }
        });
    }

    /**
     * A non-zero stored about_list_title_size is reused, so the fitting below runs only while no
     * size is stored. Otherwise the longest title is fitted to 3/7 of the screen width minus 46
     * dp, and the result is stored and applied.
     */
    private void adjustTitleSize(String[] strings) {

        float savedSize = PrefsUtils.getFloat(context, "about_list_title_size");
        if (savedSize != 0) {
            titleTextSize = savedSize;
            return;
        }
        // Example: a 1080 px screen at density 3 loses 138 px for 46 dp, leaving 942. Titles get
        // 942 * 3 / 7 ≈ 403.7 px, and values, in adjustValueSize, get 942 * 4 / 7 ≈ 538.3 px, so
        // the two columns split the same width 3:4.
        float maxTitleHeight = (ScreenMetrics.getInstance(context).width - SizeUtils.dpToPx(context, 46));
        float maxTitleWidth = maxTitleHeight * 3 / 7;
        SizeUtils.fitTextSize(context, SizeUtils.longestString(strings), titleTextSize, maxTitleWidth,
                new SizeUtils.SizeCallback() {

                    @Override
                    public void onSizeFound(float size) {
                        PrefsUtils.putFloat(context, "about_list_title_size", size);
                        titleTextSize = size;
                    }
                });
    }

    /**
     * Fits the longest value to the remaining 4/7 of the same width. The size is saved under
     * about_list_value_size, but no stored value is read here, so it is recomputed on every load.
     */
    private void adjustValueSize(String[] strings) {
        float maxValueHeight = (ScreenMetrics.getInstance(context).width - SizeUtils.dpToPx(context, 46));
        float maxValueWidth = maxValueHeight * 4 / 7;
        SizeUtils.fitTextSize(context, SizeUtils.longestString(strings), valueTextSize, maxValueWidth, new SizeUtils.SizeCallback() {

            @Override
            public void onSizeFound(float size) {
                PrefsUtils.putFloat(context, "about_list_value_size", size);
                valueTextSize = size;
            }
        });
    }

    /**
     * Pairs a title with its value; value is null until updateValues fills it.
     */
    class AboutItem {
        String value;
        String title;

        public AboutItem(String title, String value) {
            this.value = value;
            this.title = title;
        }
    }

    /**
     * Serves the items list to the ListView; each item's position is its id.
     */
    class AboutAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies values into items by position, up to the shorter of the two lengths, then
         * notifies the list to rebind. A null array changes nothing.
         */
        public void updateValues(String... values) {
            if (values == null)
                return;
            for (int index = 0; index < Math.min(getCount(), values.length); ++index)
                items.get(index).value = values[index];
            notifyDataSetChanged();
        }

        /**
         * Uses the ViewHolder pattern: a new row is inflated and its two TextViews are looked up
         * once and stored as the tag, while a recycled row reuses that tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_about_list_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.valueView = (TextView) convertView.findViewById(R.id.tvValue);
                // The typeface is set only when a row is created, since it does not change after
                // initList.
                holder.titleView.setTypeface(typeface);
                holder.valueView.setTypeface(typeface);
                // The title and value sizes are reapplied on every bind, so recycled rows pick up
                // later size changes.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setTextSize(titleTextSize);
            holder.valueView.setTextSize(valueTextSize);
            AboutItem item = items.get(position);

            holder.titleView.setText(item.title);
            holder.valueView.setText(item.value);
            return convertView;
        }

    }

    /**
     * Caches the two TextViews of a list row so getView avoids repeated findViewById lookups.
     */
    class ViewHolder {
        TextView valueView;
        TextView titleView;
    }

}
