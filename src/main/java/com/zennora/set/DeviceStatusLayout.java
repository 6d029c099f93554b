/*
 * Builds a bordered panel with a themed title above six label/value rows: network mode, network
 * status, WAN IP, DNS, WiFi status and user count. Callers fill the rows through the public value
 * TextViews, and can reach the WAN IP and DNS row layouts as a whole. The constructor sets
 * labelWidth before addRows runs, because addRow gives every label that fixed width so the value
 * column lines up.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

public class DeviceStatusLayout extends LinearLayout {
    /**
     * Static and shared by all instances; each constructor overwrites it, and addRow reads it for
     * every label's width.
     */
    public static int labelWidth = 20;
    public TextView networkModeValue;
    public TextView networkStatusValue;
    public TextView wanIpValue;
    public TextView dnsValue;
    public TextView wifiStatusValue;
    public TextView userCountValue;
    /**
     * Unlike the other rows, these two row layouts are kept as fields so outside code can reach
     * them whole.
     */
    public LinearLayout wanIpRow;
    public LinearLayout dnsRow;
    LinearLayout container;

    public DeviceStatusLayout(Context context) {
        super(context);

        Paint p = new Paint();
        Typeface tf = Typeface.DEFAULT_BOLD;
        p.setTypeface(tf);
        p.setTextSize(UiUtils.spToPx(getContext(), 15));
        // The two trailing spaces add their width to the label column, which leaves a gap between
        // each label and its value.
        float height = p.measureText("User List Number:  ");
        // Rounds to the nearest pixel, so a width of 140.4 becomes 140.
        labelWidth = (int) (height + 0.5f);

        int internalSpace = UiUtils.dpToPx(getContext(), 10);
        setOrientation(LinearLayout.VERTICAL);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(internalSpace / 2, internalSpace / 2,
                internalSpace / 2, internalSpace / 2);
        container.setLayoutParams(params);

        ThemeBase.applyBorder(this);
        addView(container);

        // The title must be added before addRows so it sits above the rows; both need container to
        // exist first.
        addTitleView();

        // labelWidth was already set above, and addRow depends on it.
        addRows();

    }

    private void addTitleView() {

        TextView titleText = new TextView(getContext());
        styleLabel(titleText);
        titleText.setTextSize(13);
        UiUtils.applyLinearLayoutParams(titleText);
        titleText.setBackgroundColor(ThemeBase.getThemeColor(getContext()));
        titleText.setTextColor(Color.WHITE);
        titleText.setText(ResourceUtils.getString(getContext(),
                R.string.status_devicestatus));
        container.addView(titleText);

    }

    private void addRows() {

        // Rows are padded in units of 10dp converted to pixels for this device.
        int internalSpace = UiUtils.dpToPx(getContext(), 10);

        LinearLayout row1 = new LinearLayout(getContext());
        // addRow later replaces this padding with top-only padding, so each row ends up with 10dp
        // above it and none below.
        row1.setPadding(0, internalSpace, 0, internalSpace);
        TextView label1 = new TextView(getContext());
        label1.setText(ResourceUtils.getString(getContext(),
                R.string.status_devicestatus_networkmode));
        styleLabel(label1);
        networkModeValue = new TextView(getContext());
        styleLabel(networkModeValue);
        // addRow appends to container, so the rows appear in the order of these calls.
        addRow(row1, label1, networkModeValue);
        addSpacer();

        LinearLayout netStatusRow = new LinearLayout(getContext());
        netStatusRow.setPadding(0, 0, 0, internalSpace);
        TextView label8 = new TextView(getContext());
        label8.setText(ResourceUtils.getString(getContext(),
                R.string.status_devicestatus_networkstatus));
        styleLabel(label8);
        networkStatusValue = new TextView(getContext());
        styleLabel(networkStatusValue);
        addRow(netStatusRow, label8, networkStatusValue);
        addSpacer();

        wanIpRow = new LinearLayout(getContext());
        wanIpRow.setPadding(0, 0, 0, internalSpace);
        TextView label2 = new TextView(getContext());
        label2.setText(ResourceUtils.getString(getContext(),
                R.string.status_devicestatus_wanip));
        styleLabel(label2);
        wanIpValue = new TextView(getContext());
        styleLabel(wanIpValue);
        addRow(wanIpRow, label2, wanIpValue);
        addSpacer();

        dnsRow = new LinearLayout(getContext());
        dnsRow.setPadding(0, 0, 0, internalSpace);
        TextView label3 = new TextView(getContext());
        label3.setText(ResourceUtils.getString(getContext(),
                R.string.status_devicestatus_dns));
        styleLabel(label3);
        dnsValue = new TextView(getContext());
        styleLabel(dnsValue);
        addRow(dnsRow, label3, dnsValue);
        addSpacer();

        LinearLayout wifiStatusRow = new LinearLayout(getContext());
        wifiStatusRow.setPadding(0, 0, 0, internalSpace);
        TextView label4 = new TextView(getContext());
        label4.setText(ResourceUtils.getString(getContext(),
                R.string.status_devicestatus_wifistatus));
        styleLabel(label4);
        wifiStatusValue = new TextView(getContext());
        styleLabel(wifiStatusValue);
        addRow(wifiStatusRow, label4, wifiStatusValue);
        addSpacer();

        // This row is given no padding of its own; addRow still sets its top padding.
        LinearLayout row5 = new LinearLayout(getContext());
        TextView label5 = new TextView(getContext());
        label5.setText(ResourceUtils.getString(getContext(),
                R.string.status_devicestatus_usercount));
        styleLabel(label5);
        userCountValue = new TextView(getContext());
        styleLabel(userCountValue);
        addRow(row5, label5, userCountValue);
    }

    /**
     * Gives labels and values the same black 15sp text, aligned to the left.
     */
    private void styleLabel(TextView labelValue) {
        labelValue.setTextColor(Color.BLACK);
        labelValue.setTextSize(15);
        labelValue.setGravity(Gravity.LEFT);
    }

    /**
     * Centres the row's children vertically, fixes the label at labelWidth, lets the value take
     * the remaining layout, and appends the finished row to container.
     */
    private void addRow(LinearLayout row, TextView label, View value) {
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyLinearLayoutParams(row);

        styleLabel(label);
        UiUtils.setFixedWidth(label, labelWidth);
        row.addView(label);

        UiUtils.applyLinearLayoutParams(value);
        row.addView(value);
        int internalSpace = UiUtils.dpToPx(getContext(), 10);
        // This overwrites any padding the caller set earlier, giving every row 10dp at the top and
        // nothing on the other sides.
        row.setPadding(0, internalSpace, 0, 0);

        container.addView(row);
    }

    private void addSpacer() {
    }
}
