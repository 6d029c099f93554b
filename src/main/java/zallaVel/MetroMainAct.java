package zallaVel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pages.ussd.DeviceStatus;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.UiUtils;

/**
 * The metro main screen: status bar, the connection circle, the fixed tiles and the four
 * quick-access slots. WelcomAct starts it with "CON" (whether the router answered) and "SER" (the
 * DeviceStatus it read).
 */
public class MetroMainAct extends Activity implements HandlerSource {

    public static int windowWidth, windowHeight;
    public static int batteryLevel;
    public static boolean fotaShown, resumed, defaultLogin, sdcardLoginChecked;
    static float scaleFactor = 1f;
    static int smartBgAlpha = 255;
    static View smartBg;

    Handler handler = new Handler();
    boolean online;
    DeviceStatus status;
    StatusBarLayout statusBar;
    WaterWaveView circle;
    MainMetro_Cpy tiles;
    QuickAccessLayout quickAccess;
    SideTipLayout_Camera cameraTip;

    /** Screen width against a 360dp-wide reference screen. */
    public static float getWidthScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / (360f * dm.density);
    }

    /** Screen height against a 640dp-high reference screen. */
    public static float getHeightScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / (640f * dm.density);
    }

    public static float getScaleFactor() {
        return scaleFactor;
    }

    /** Stores the main background's alpha and applies it to the main screen. */
    public static void gloSetSmartBgAlpha(int alpha) {
        smartBgAlpha = alpha;
        if (smartBg != null) gloSetSmartBgAlpha(smartBg);
    }

    /** Gives a page the main screen's background at the stored alpha. */
    public static void gloSetSmartBgAlpha(View view) {
        if (view == null) return;
        Drawable bg = UiUtils.loadDrawable(view.getContext(), "res/smartfren_haier/bk.jpg");
        bg.setAlpha(smartBgAlpha);
        UiUtils.setBackground(view, bg);
    }

    /** The file path behind a content or file Uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        App.instance.setMetroMainAct(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
        scaleFactor = Math.min(getWidthScale(this), getHeightScale(this));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        statusBar = new StatusBarLayout(this);
        root.addView(statusBar);

        FrameLayout middle = new FrameLayout(this);
        circle = new WaterWaveView(this, 1f);
        middle.addView(circle, new FrameLayout.LayoutParams(windowWidth / 2, windowWidth / 2, Gravity.CENTER));
        cameraTip = new SideTipLayout_Camera(this);
        middle.addView(cameraTip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
        root.addView(middle, new LinearLayout.LayoutParams(-1, 0, 1f));

        tiles = new MainMetro_Cpy(this);
        root.addView(tiles, new LinearLayout.LayoutParams(-1, 0, 1f));
        quickAccess = new QuickAccessLayout(this, 1f);
        root.addView(quickAccess, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
        smartBg = root;
        gloSetSmartBgAlpha(root);

        online = getIntent().getBooleanExtra("CON", false);
        showStatus(online ? (DeviceStatus) getIntent().getSerializableExtra("SER") : null);
    }

    @Override
    protected void onDestroy() {
        if (smartBg != null && smartBg.getContext() == this) smartBg = null;
        super.onDestroy();
    }

    /** Shows a status read from the router, or the offline screen for null. */
    void showStatus(DeviceStatus s) {
        status = s;
        online = s != null;
        tiles.setEnabledState(online);
        if (!online) {
            circle.setTitles(getString(R.string.w_disconnected), "");
            tiles.resetStatus();
            quickAccess.setLoginState(0);
            return;
        }
        statusBar.updateStatus(String.valueOf(s.onex), String.valueOf(s.roam), String.valueOf(s.batt),
                String.valueOf(s.batt_p), s.cspn == null ? "" : s.cspn, String.valueOf(s.pin), "0",
                s.pin == 3 ? "9" : "-1");
        // netstatus follows ConnectionStatusList: 1 disconnected, 2 connecting, 3 tearing down.
        if (s.netstatus == 1) circle.setTitles(getString(R.string.w_disconnected), getString(R.string.w_connect));
        else if (s.netstatus == 2) circle.setTitles(getString(R.string.w_connecting), "");
        else if (s.netstatus == 3) circle.setTitles(getString(R.string.w_disconnecting), "");
        else circle.setTitles(getString(R.string.w_connected), getString(R.string.w_disconnect));
        tiles.setLoginState(s.login);
        quickAccess.setLoginState(s.login);
    }

    public boolean isOnlineMode() {
        return online;
    }

    /** Called by the connection circle when it is pressed. */
    public void openConnection() {
    }

    /** A tile was tapped: slot 0-3 for a quick-access slot, -1 for a fixed tile. */
    public void onQuickAccessClick(int slot, int type) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
