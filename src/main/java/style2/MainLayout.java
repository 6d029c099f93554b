/*
 * Builds a tile dashboard: a full-width connection tile on top, then a row of two columns holding
 * four clickable tiles. The constructor only creates the shared text views, signal indicator and
 * transfer panel; the tiles are built once, on the first onSizeChanged, which adjusts scale from
 * the view's aspect ratio, calls showCommonLayout and then notifies the hosting Style2Act. Clicks
 * map each tile to a QuickAccessLayout component ordinal for openPage. updateStatus, updateSignal,
 * setUnreadCount and resetStatus write into the views created here, and the speed-panel methods
 * need the layout built because they use transferLayout's parent.
 */
package style2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.sydalia.ui.common.MyIndicator;
import com.sydalia.ui.theme.ConnectionStatusList;
import com.sydalia.ui.theme.StyleHelper;

import java.util.ArrayList;

import zallaVel.ClickableLinelayout;
import zallaVel.QuickAccessLayout;

/**
 * 第二种主界面
 */
public class MainLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Width of one grid column: half the screen width after three margins, e.g. (1080 - 3*30) / 2
     * = 495 px.
     */
    int columnWidth;
    int state;
    /**
     * Outer margin in pixels, as computed in the constructor.
     */
    int margin;
    /**
     * Square icon edge in pixels, set in showCommonLayout before any tile is created.
     */
    int iconSize;
    int rowHeight;

    /**
     * Starts at 1.35 and is multiplied once by the aspect factor in onSizeChanged; the connection
     * tile divides columnWidth by it to reserve room for the grid rows.
     */
    float scale;

    ClickableLinelayout notificationItem, wifiDiskItem, settingItem, statusItem, connectionItem;
    TextView statsView,
            notificationView;

    TextView receivedText,
            uploadText,
            downloadText,
            durationText,
            deviceNameText;

    MyIndicator signalIndicator;
    TextView signalLabel;

    ImageView uploadIcon,
            downloadIcon;
    LinearLayout transferLayout;

    /**
     * Guards the one-time build in onSizeChanged, so later size changes do not add the tiles
     * again.
     */
    boolean sized;

    /**
     * Translucent white backgrounds handed to every tile: alpha 0x10 at rest and 0x30 while
     * pressed.
     */
    public static int colorNormal = 0x10FFFFFF,
            colorPressed = 0x30FFFFFF;

    public MainLayout(Context context) {
        super(context);
        state = 0;
        scale = 1.35f;
        sized = false;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        setOrientation(LinearLayout.VERTICAL);


        // Top margin is half the side margin scaled by the text scale, e.g. 30 px and text scale
        // 1.0 give 15 px.
        LinearLayout.LayoutParams rLayout = UiUtils.applyLinearLayoutParams(this);
        int p = 10;
        // 10 dp in pixels times the activity's margin scale, truncated; at density 3 and scale 1
        // this is 30.
        p = (int) (UiUtils.dpToPx(getContext(), p) * Style2Act.getMarginScale(getContext()));
        rLayout.setMargins(p, (int) (((double) p) * 0.5d * Style2Act.getTextScale(getContext())), p, p);
        margin = p;

        columnWidth = (width - p * 3) / 2;

        // createStatusItem later puts a new view in statsView, so this one is the target only
        // until the layout is built; notificationView, by contrast, is reused in its tile.
        statsView = createTextView();
        notificationView = createTextView();

        Bitmap a0 = UiUtils.loadBitmap(getContext(), "res/mts/signal/signal_noservice.png");

        Bitmap a1 = UiUtils.loadBitmap(getContext(), "res/mts/signal/signal1.png");
        Bitmap a2 = UiUtils.loadBitmap(getContext(), "res/mts/signal/signal2.png");
        Bitmap a3 = UiUtils.loadBitmap(getContext(), "res/mts/signal/signal3.png");
        Bitmap a4 = UiUtils.loadBitmap(getContext(), "res/mts/signal/signal4.png");


        Bitmap a5 = UiUtils.loadBitmap(getContext(), "res/mts/signal/signal5.png");
        // The indicator receives the no-service image first, then the five level images in order.
        signalIndicator = new MyIndicator(getContext(), a0, a1, a2, a3, a4, a5);
        signalLabel = createTextView();


        uploadText = createTextView();
        downloadText = createTextView();

        uploadIcon = new ImageView(getContext());
        downloadIcon = new ImageView(getContext());

        // Filled and placed in its row by createConnectionItem; that row is what showSpeedPanel
        // and resetStatus show or hide.
        transferLayout = new LinearLayout(getContext());
        receivedText = createTextView();
        durationText = createTextView();
        deviceNameText = createTextView();
    }

    int alpha = 255;

    public void setAlphaValue(int value) {
        if (alpha != value) {
            alpha = value;
        }
    }


    @Override
    public void onClick(View v) {
        // Each tile asks Style2Act to open a page with -1 and the matching component ordinal;
        // clicks from any other view do nothing.
        Style2Act activity = (Style2Act) v.getContext();
        if (v == notificationItem) {
            activity.openPage(-1, QuickAccessLayout.ComponentType.sms.ordinal());
        } else if (v == wifiDiskItem) {
            activity.openPage(-1, QuickAccessLayout.ComponentType.wifi_disk.ordinal());
        } else if (v == settingItem) {
            activity.openPage(-1, QuickAccessLayout.ComponentType.setting.ordinal());
        } else if (v == statusItem) {
            activity.openPage(-1, QuickAccessLayout.ComponentType.Status.ordinal());
        } else if (v == connectionItem) {
            activity.openPage(-1, QuickAccessLayout.ComponentType.Connection.ordinal());
        }
    }

    public void showSpeedPanel() {
        // getParent is null until createConnectionItem has put transferLayout in its row, so this
        // needs the layout built.
        ViewGroup vg = (ViewGroup) transferLayout.getParent();
        vg.setVisibility(VISIBLE);
    }

    public boolean isSpeedPanelVisible() {
        ViewGroup vg = (ViewGroup) transferLayout.getParent();
        // Both levels count: updateStatus toggles the panel itself, while showSpeedPanel and
        // resetStatus toggle its row.
        return vg.getVisibility() == VISIBLE && transferLayout.getVisibility() == VISIBLE;
    }

    public void resetStatus() {
        receivedText.setText("-/-");
        durationText.setText("-:-:-");
        statsView.setText("");
        notificationView.setText("");
        ViewGroup vg = (ViewGroup) transferLayout.getParent();
        // INVISIBLE hides the row but keeps its space, so the tile layout does not shift.
        vg.setVisibility(INVISIBLE);
        deviceNameText.setText("No Device");
    }


    public void updateStatus(String source, String connectStatus, String recieved, String send, String duration,
                             String connectedUser, String uploadSpeed, String downloadSpeed) {
        // A null connectStatus, received, send, connectedUser or source returns with nothing
        // changed; duration and both speeds are not checked here.
        if (connectStatus == null)
            return;

        if (recieved == null)
            return;

        if (send == null)
            return;

        if (connectedUser == null)
            return;

        if (source == null)
            return;

        try {
            // A non-numeric status throws here, before any view is touched, and the catch below
            // leaves the screen unchanged.
            int status = Integer.valueOf(connectStatus);
            ArrayList<String> strings = ConnectionStatusList.getStatusTexts();
            // Only a status that indexes the status text list updates the device name and panel;
            // the counts, duration and user line below are written either way.
            if (status > -1 && status < strings.size()) {
                deviceNameText.setText(strings.get(status));
                // Status 0 or anything above 2 shows the transfer panel, e.g. 3 shows it and fills
                // in both speeds when neither is null; 1 and 2 hide it.
                if (status == 0 || status > 2) {
                    transferLayout.setVisibility(VISIBLE);
                    if (uploadSpeed != null && downloadSpeed != null) {
                        uploadText.setText(uploadSpeed);
                        downloadText.setText(downloadSpeed);
                    }
                } else {
                    transferLayout.setVisibility(INVISIBLE);
                }
            }
            // E.g. "12MB" and "3MB" display as "12MB/3MB".
            receivedText.setText(recieved + "/" + send);
            durationText.setText(duration);
            statsView.setText(connectedUser + " WIFI USER(S)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUnreadCount(String unreadCount) {
        // A count of "0" leaves the previous text in place; resetStatus is what clears it.
        if (!unreadCount.equals("0")) {
            notificationView.setText(unreadCount + " unread " + "notification(s)");
        }
    }

    public void updateSignal(String s1, String s3, String sy) {
        // All three strings must be non-null; sy chooses the source: 0 means no service, 1 uses s1
        // with label "1X", any other value uses s3 with "3G+".
        if (sy == null)
            return;

        if (s1 == null) {
            return;
        }
        if (s3 == null) {
            return;
        }
        try {
            int st = Integer.valueOf(sy);
            if (st == 0) {
                //no service.
                signalIndicator.setLevel(0);
                return;
            }
            if (st == 1) {
                int v1 = Integer.valueOf(s1);
                // Values above 5 are shifted down by 6, e.g. 8 becomes level 2, while 0 to 5 pass
                // through.
                if (v1 > 5) v1 -= 6;
                signalIndicator.setLevel(v1);
                signalLabel.setText("1X");
                return;
            }
            // A non-numeric s1 or s3 throws before setLevel, so the indicator and label keep their
            // previous state.
            int v3 = Integer.valueOf(s3);

            if (v3 > 5) v3 -= 6;
            signalIndicator.setLevel(v3);
            signalLabel.setText("3G+");
        } catch (Exception e) {

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int l, int t) {
        super.onSizeChanged(w, h, l, t);
        if (!sized) {
            // Aspect factor of this view, e.g. w=1080 and h=1500 give 585*1080/(450*1500) = 0.936,
            // so scale becomes 1.35*0.936 ≈ 1.264.
            float locatedScale = (585.0f * w) / (float) (450 * h);
            scale *= locatedScale;
            showCommonLayout();
            sized = true;
            ((Style2Act) getContext()).onLayoutReady();
        }
    }

    public void showCommonLayout() {
        int width = getWidth();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // Icon edge scales with screen width: 1080 * 326 / 2048 = 171 px.
        iconSize = w * 326 / 2048;
        rowHeight = UiUtils.dpToPx(getContext(), 50);
        // createConnectionItem adds its tile to this layout itself, so it sits above the grid row
        // added next.
        createConnectionItem();
        LinearLayout li = new LinearLayout(getContext());
        addView(li);
        {
            UiUtils.applyLinearLayoutParams(li);
            // Weight sum 2 with each column at weight 1 splits the row evenly.
            li.setWeightSum(2);
            // This column is added first, so in the horizontal row it appears on the left with
            // status and wifi disk, while addLeftColumn's notification and setting column lands on
            // the right.
            addRightColumn(li);
            addLeftColumn(li);
        }
    }

    private TextView createTextView() {
        // Common styling for every label: app typeface, 12 sp times the text scale, white,
        // centred; callers override size or gravity where needed.
        TextView tv = new TextView(getContext());
        tv.setTypeface(StyleHelper.getTypeface(getContext()));
        tv.setTextSize(Style2Act.getTextScale(getContext()) * 12.0f);
        tv.setTextColor(0xffffffff);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private void addLeftColumn(LinearLayout lLayout) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setWeightSum(2);
        lLayout.addView(column);
        LinearLayout.LayoutParams cLayout = UiUtils.horizontalWeightParams(column, 1.0f);
        // Half a margin on the inner edge, matching the other column's half, leaves one full
        // margin between the columns.
        cLayout.setMargins(margin / 2, margin, 0, 0);

        notificationItem = createNotificationItem();
        cLayout = UiUtils.verticalWeightParams(notificationItem, 1.0f);
        // Each tile has weight 1 of the column's 2, so both are equally tall; the half margins
        // below the top tile and above the bottom tile add up to one margin.
        cLayout.setMargins(0, 0, 0, margin / 2);
        column.addView(notificationItem);

        settingItem = createSettingItem();
        cLayout = UiUtils.verticalWeightParams(settingItem, 1.0f);
        cLayout.setMargins(0, margin / 2, 0, 0);
        column.addView(settingItem);


    }

    private void addRightColumn(LinearLayout lLayout) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setWeightSum(2);
        lLayout.addView(column);
        LinearLayout.LayoutParams cLayout = UiUtils.horizontalWeightParams(column, 1.0f);
        cLayout.setMargins(0, margin, margin / 2, 0);

        statusItem = createStatusItem();
        cLayout = UiUtils.verticalWeightParams(statusItem, 1.0f);
        cLayout.setMargins(0, 0, 0, margin / 2);
        column.addView(statusItem);

        wifiDiskItem = createWifiDiskItem();
        cLayout = UiUtils.verticalWeightParams(wifiDiskItem, 1.0f);
        cLayout.setMargins(0, margin / 2, 0, 0);
        column.addView(wifiDiskItem);
    }

    private ClickableLinelayout createStatusItem() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        ClickableLinelayout item = new ClickableLinelayout(getContext(), colorNormal, colorPressed);
        item.setGravity(Gravity.CENTER);
        item.setOrientation(VERTICAL);
        item.setOnClickListener(this);

        // Empty text view placed above the icon, as in the notification tile.
        TextView ghost = createTextView();
        item.addView(ghost);

        ImageView iv = new ImageView(getContext());
        {
            // The asset is loaded at iconSize square and the view is fixed to the same size.
            Bitmap b = UiUtils.loadAsset(getContext(), "res/mts/metro/status.png", iconSize, iconSize);
            UiUtils.applyBitmap(iv, b);
            iv.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        }
        item.addView(iv);

        TextView tv = createTextView();
        tv.setText("STATISTICS");
        item.addView(tv);

        // From here on updateStatus writes the user count into this view, at 10 sp scaled, smaller
        // than the tile label.
        statsView = createTextView();
        statsView.setTextSize(Style2Act.getTextScale(getContext()) * 10.0f);
        item.addView(statsView);
        return item;
    }

    private ClickableLinelayout createSettingItem() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        ClickableLinelayout item = new ClickableLinelayout(getContext(), colorNormal, colorPressed);
        item.setGravity(Gravity.CENTER);
        item.setOrientation(VERTICAL);
        item.setOnClickListener(this);

        ImageView iv = new ImageView(getContext());
        {
            Bitmap b = UiUtils.loadAsset(getContext(), "res/mts/metro/Configure.png", iconSize, iconSize);
            UiUtils.applyBitmap(iv, b);
            iv.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        }
        item.addView(iv);

        TextView tv = createTextView();
        tv.setText("SETTING");
        item.addView(tv);
        return item;
    }


    private ClickableLinelayout createNotificationItem() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        ClickableLinelayout item = new ClickableLinelayout(getContext(), colorNormal, colorPressed);
        item.setGravity(Gravity.CENTER);
        item.setOrientation(VERTICAL);
        item.setOnClickListener(this);

        TextView ghost = createTextView();
        item.addView(ghost);

        ImageView iv = new ImageView(getContext());
        {
            Bitmap b = UiUtils.loadAsset(getContext(), "res/mts/metro/NotificationsChg.png", iconSize, iconSize);
            UiUtils.applyBitmap(iv, b);
            iv.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        }
        item.addView(iv);

        TextView tv = createTextView();
        tv.setText("NOTIFICATION");
        item.addView(tv);

        // Reuses the view made in the constructor, so unread text set before the layout was built
        // stays visible.
        notificationView.setTextSize(Style2Act.getTextScale(getContext()) * 10.0f);
        item.addView(notificationView);

        return item;
    }

    private ClickableLinelayout createWifiDiskItem() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        ClickableLinelayout item = new ClickableLinelayout(getContext(), colorNormal, colorPressed);
        item.setGravity(Gravity.CENTER);
        item.setOrientation(VERTICAL);
        item.setOnClickListener(this);

        // Like the setting tile, this one has no empty view or detail line, only icon and label
        // centred.
        ImageView iv = new ImageView(getContext());
        {
            Bitmap b = UiUtils.loadAsset(getContext(), "res/mts/metro/Micro SD CardChg.png", iconSize, iconSize);
            UiUtils.applyBitmap(iv, b);
            iv.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        }
        item.addView(iv);

        TextView tv = createTextView();
        tv.setText("WIFI DISK");
        item.addView(tv);
        return item;
    }

    private ClickableLinelayout createConnectionItem() {

        // This view's own size, known here because the build runs from onSizeChanged.
        int w = getWidth();
        int h = getHeight();
        int textSize = (int) (14.0f * Style2Act.getTextScale(getContext()));
        String testString = "444.44KB/444.44KB--";
        // Status text is fitted to the right panel's width: tile width minus the left panel's
        // columnWidth and the 5 dp right margin, e.g. 1080 - 495 - 15 = 570 px.
        int statusTextSize = CommonDialog.fitTextSize(getContext(), textSize, w - columnWidth - UiUtils.dpToPx(getContext(), 5), testString, StyleHelper.getTypeface(getContext()));
        testString = "Connecting... ";
        // The title fit starts two sizes above the fitted status size.
        int titleTextSize = CommonDialog.fitTextSize(getContext(), statusTextSize + 2, w - columnWidth - UiUtils.dpToPx(getContext(), 5), testString, StyleHelper.getTypeface(getContext()));

        String testString1 = "Lg";
        Rect normalRect1 = CommonDialog.measureText(getContext(), statusTextSize, testString1, StyleHelper.getTypeface(getContext()));
        Rect normalRect2 = CommonDialog.measureText(getContext(), titleTextSize, testString1, StyleHelper.getTypeface(getContext()));

        // "Lg" covers both ascender and descender; four status lines plus one title line match the
        // five rows added to the status list below.
        int statusListHeight = normalRect1.height() * 4 + normalRect2.height();


        ClickableLinelayout item = new ClickableLinelayout(getContext(), colorNormal, colorPressed);
        // Stored before returning so onClick recognises the tile; showCommonLayout ignores the
        // return value.
        this.connectionItem = item;


        item.setOnClickListener(this);
        ViewGroup.LayoutParams lp = UiUtils.applyLinearLayoutParams(item);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Reserves room for three margins and two grid rows of columnWidth/scale each, e.g. 1500 -
        // 90 - 2*391 = 628.
        lp.height = h - margin * 3 - (int) (columnWidth / scale) * 2;
        // Removes the same scaled top offset the constructor put on this layout, e.g. 628 - 15 =
        // 613.
        lp.height -= (int) (((double) margin) * 0.5d * Style2Act.getTextScale(getContext()));

        addView(item);


        //left panel
        {
            LinearLayout left = new LinearLayout(getContext());
            left.setOrientation(LinearLayout.VERTICAL);
            left.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams lpLeft = UiUtils.applyLinearLayoutParams(left);
            // The left panel is exactly one column wide and as tall as the tile.
            lpLeft.width = columnWidth;
            lpLeft.height = lp.height;
            item.addView(left);

            //icon
            ImageView iv = new ImageView(getContext());
            {
                Bitmap b = UiUtils.loadAsset(getContext(), "res/mts/metro/connection.png", iconSize, iconSize);
                UiUtils.applyBitmap(iv, b);
                iv.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
            }
            left.addView(iv);

            TextView tv = createTextView();
            tv.setText("CONNECTION");
            left.addView(tv);


        }


        //right panel
        {
            LinearLayout right = new LinearLayout(getContext());
            right.setOrientation(LinearLayout.VERTICAL);
            // This 5 dp right margin is the one taken off the width in the text-size fits above.
            UiUtils.applyLinearLayoutParams(right).setMargins(0, 0, UiUtils.dpToPx(getContext(), 5), 0);
            item.addView(right);

            LinearLayout line = new LinearLayout(getContext());
            line.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // The speed row takes half the height left over by the status list, e.g. (613 - 200) /
            // 2 = 206 px.
            UiUtils.setFixedHeight(line, (lp.height - statusListHeight) / 2);
            right.addView(line);

            transferLayout.setOrientation(LinearLayout.VERTICAL);
            // Weight 1 gives the transfer panel whatever width the signal frame leaves, and this
            // row becomes its parent.
            UiUtils.setWeight(transferLayout, 1.0f);
            transferLayout.setGravity(Gravity.LEFT);
            line.addView(transferLayout);
            {
                LinearLayout t1 = new LinearLayout(getContext());
                t1.setGravity(Gravity.CENTER_VERTICAL);
                UiUtils.setWrapContent(t1);
                transferLayout.addView(t1);
                {
                    Bitmap b = UiUtils.loadBitmap(getContext(), "res/mts/upload.png");
                    uploadIcon.setImageBitmap(b);
                    // Transfer icons are shown at their bitmap's own pixel size.
                    UiUtils.setImageSize(uploadIcon, b.getWidth(), b.getHeight());
                    t1.addView(uploadIcon);
                }

                // Fixed 12 sp, replacing the text-scaled size from createTextView.
                uploadText.setTextSize(12);
                t1.addView(uploadText);
            }
            {
                LinearLayout t2 = new LinearLayout(getContext());
                t2.setGravity(Gravity.CENTER_VERTICAL);
                UiUtils.setWrapContent(t2);
                transferLayout.addView(t2);
                {
                    Bitmap b = UiUtils.loadBitmap(getContext(), "res/mts/download.png");
                    downloadIcon.setImageBitmap(b);
                    UiUtils.setImageSize(downloadIcon, b.getWidth(), b.getHeight());
                    t2.addView(downloadIcon);
                }

                downloadText.setTextSize(12);
                t2.addView(downloadText);


            }
            // The frame stacks the signal label on top of the indicator.
            FrameLayout power = new FrameLayout(getContext());
            line.addView(power);
            power.addView(signalIndicator);
            power.addView(signalLabel);
            Rect parent = CommonDialog.measureText(getContext(), 12, "Lg", StyleHelper.getTypeface(getContext()));
            // Indicator height is 1.8 times the "Lg" height at 12, and its width follows the first
            // level image's aspect ratio, e.g. text height 40 gives 72 px tall and a 60x40 image
            // gives 108 px wide.
            int signalHeight = (int) (parent.height() * 1.8f);
            Bitmap b = signalIndicator.getLevelBitmap(0);
            UiUtils.setImageSize(signalIndicator, signalHeight * b.getWidth() / b.getHeight(), signalHeight);
            int tSize = 12;
            // Shrinks the label until its "Lg" height is no more than 0.8 of the size-12 height,
            // then drops one size further.
            while (CommonDialog.measureText(getContext(), tSize, "Lg", StyleHelper.getTypeface(getContext())).height() > parent.height() * 0.8f)
                tSize--;
            signalLabel.setTextSize(tSize - 1);

            // Rows in order: label, received/sent value, duration label, duration value, then the
            // device name at the larger title size.
            String ss2sLine[] = {"Received/Sent"};
            {
                LinearLayout statusList = new LinearLayout(getContext());
                statusList.setOrientation(LinearLayout.VERTICAL);
                statusList.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                right.addView(statusList);

                {
                    TextView tv1 = createTextView();
                    tv1.setGravity(Gravity.LEFT);
                    tv1.setTextSize(statusTextSize);
                    tv1.setText(ss2sLine[0]);
                    statusList.addView(tv1);
                }
                {
                    receivedText.setGravity(Gravity.LEFT);
                    receivedText.setTextSize(statusTextSize);
                    statusList.addView(receivedText);
                }
                {
                    TextView tv = createTextView();
                    tv.setGravity(Gravity.LEFT);
                    tv.setTextSize(statusTextSize);
                    tv.setText("Duration");
                    statusList.addView(tv);
                }
                {
                    durationText.setGravity(Gravity.LEFT);
                    durationText.setTextSize(statusTextSize);
                    statusList.addView(durationText);
                }
                {
                    deviceNameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    deviceNameText.setTextSize(titleTextSize);
                    statusList.addView(deviceNameText);
                }

            }
        }

        return item;
    }


}
