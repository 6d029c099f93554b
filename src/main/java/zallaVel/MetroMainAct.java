/*
 * Builds the metro main screen in code, then keeps it current: while the activity is resumed a
 * Timer polls the router's status page every three seconds, and each poll posts its DeviceStatus,
 * or null, through handler to showStatus. showStatus drives the status bar, the circle, the tiles
 * and the quick-access slots. Taps come back through openConnection and onQuickAccessClick. Router
 * requests they trigger run on a new thread via requestThenPoll, followed by a poll so the screen
 * shows their effect. Static fields share screen size, scale and the main background with other
 * pages.
 */
package zallaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pages.other.sms.SMSActivityMain;
import com.pages.other.sms.USSDActivity;
import com.pages.ussd.DeviceStatus;
import com.pages.ussd.LoginActivity;
import com.pages.ussd.ResponseCallback;
import com.pages.ussd.UssdDialog;
import com.pages.ussd.UssdQuickActivity;
import com.pages.ussd.UssdRequest;
import com.pages.ussd.UssdRequests;
import com.pages.ussd.UssdResponseParser;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.openGl.ShareDefaults;
import com.sydalia.ui.theme.ThemeBase;
import com.zennora.set.Preferencetest;
import com.zennora.set.Preferencetest_High;
import com.zennora.set.SetMobileAct;
import com.zennora.set.advance.SetWPSLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The metro main screen: status bar, the connection circle, the fixed tiles and the four
 * quick-access slots. WelcomAct starts it with "CON" (whether the router answered) and "SER" (the
 * DeviceStatus it read).
 */
public class MetroMainAct extends Activity implements HandlerSource {

    /**
     * Pixel size of the display, recorded in onCreate.
     */
    public static int windowWidth, windowHeight;
    public static int batteryLevel;
    public static boolean fotaShown, resumed, defaultLogin, sdcardLoginChecked;
    /**
     * Smaller of the width and height scales, set in onCreate; it stays 1 until then.
     */
    static float scaleFactor = 1f;
    /**
     * Alpha from 0 to 255 for the main background; 255 is fully opaque. smartBg is the current
     * main screen's root, or null.
     */
    static int smartBgAlpha = 255;
    static View smartBg;

    /**
     * The first poll runs POLL_MS after each resume, then one every POLL_MS, that is every 3 s.
     */
    static final int POLL_MS = 3000;
    /**
     * Request codes that onActivityResult tells apart.
     */
    static final int REQUEST_LOGIN = 1, REQUEST_SD_LOGIN = 2;

    Handler handler = new Handler();
    Timer pollTimer;
    /**
     * After showStatus has run, online is true exactly when status is non-null; openConnection and
     * the Loginout tile read status only while online.
     */
    boolean online;
    DeviceStatus status;
    StatusBarLayout statusBar;
    WaterWaveView circle;
    MainMetro_Cpy tiles;
    QuickAccessLayout quickAccess;
    SideTipLayout_Camera cameraTip;
    /**
     * Created on first use by chooseUssd and reused after that.
     */
    public UssdDialog ussdDialog;

    /** Screen width against a 360dp-wide reference screen. */
    public static float getWidthScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080 px at density 3 gives 1080 / 1080 = 1.0; 720 px at density 3 gives 720 /
        // 1080 = 0.67.
        return dm.widthPixels / (360f * dm.density);
    }

    /** Screen height against a 640dp-high reference screen. */
    public static float getHeightScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 2340 px at density 3 gives 2340 / 1920 = 1.22.
        return dm.heightPixels / (640f * dm.density);
    }

    public static float getScaleFactor() {
        return scaleFactor;
    }

    /** Stores the main background's alpha and applies it to the main screen. */
    public static void gloSetSmartBgAlpha(int alpha) {
        smartBgAlpha = alpha;
        // The stored value also applies to pages that call the View overload later.
        if (smartBg != null) gloSetSmartBgAlpha(smartBg);
    }

    /** Gives a page the main screen's background at the stored alpha. */
    public static void gloSetSmartBgAlpha(View view) {
        if (view == null) return;
        Drawable bg = UiUtils.loadDrawable(view.getContext(), "res/smartfren_haier/bk.jpg");
        // Drawable alpha runs from 0 to 255, so smartBgAlpha must stay in that range.
        bg.setAlpha(smartBgAlpha);
        UiUtils.setBackground(view, bg);
    }

    /** The file path behind a content or file Uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        // A file Uri already holds the path; any other Uri is looked up in the content resolver's
        // DATA column.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // No cursor, or a cursor with no rows, gives null; finally closes the cursor even when
        // reading throws.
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
        // Must come before setContentView, since Android requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        App.instance.setMetroMainAct(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
        // The smaller scale keeps scaled content within both dimensions: 1080x2340 at density 3
        // gives min(1.0, 1.22) = 1.0.
        scaleFactor = Math.min(getWidthScale(this), getHeightScale(this));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        statusBar = new StatusBarLayout(this);
        root.addView(statusBar);

        FrameLayout middle = new FrameLayout(this);
        circle = new WaterWaveView(this, 1f);
        // The circle is a square half the screen's width, centred in the middle area; the camera
        // tip sits in that area's top right corner.
        middle.addView(circle, new FrameLayout.LayoutParams(windowWidth / 2, windowWidth / 2, Gravity.CENTER));
        cameraTip = new SideTipLayout_Camera(this);
        middle.addView(cameraTip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        root.addView(middle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        tiles = new MainMetro_Cpy(this);
        root.addView(tiles, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        quickAccess = new QuickAccessLayout(this, 1f);
        root.addView(quickAccess, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // Each part gets the height its own content needs, then a share of what is left; a
        // screen too short for them all scrolls.
        ScrollView scroll = new ScrollView(this);
        // Fill viewport stretches root to at least the visible height, so the weights share out
        // the spare space when the content is short.
        scroll.setFillViewport(true);
        scroll.addView(root);
        setContentView(scroll);
        // Keeping root in smartBg lets gloSetSmartBgAlpha(int) restyle this screen later.
        smartBg = root;
        gloSetSmartBgAlpha(root);

        // Without CON the SER extra is ignored and the offline screen shows.
        online = getIntent().getBooleanExtra("CON", false);
        showStatus(online ? (DeviceStatus) getIntent().getSerializableExtra("SER") : null);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(authLostReceiver, new IntentFilter("com.sydalia.webserver.auth.lost"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Timer on each resume, because onPause cancels the old one and a cancelled Timer
        // accepts no more tasks.
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            public void run() {
                // Runs on the Timer's thread; poll posts its result to the main thread.
                poll();
            }
        }, POLL_MS, POLL_MS);
    }

    @Override
    protected void onPause() {
        // Stops further polls while the screen is hidden; a poll already running still finishes
        // and posts its result.
        pollTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(authLostReceiver);
        // Clears the static background only while it is still this activity's root, so a newer
        // main screen keeps its own.
        if (smartBg != null && smartBg.getContext() == this) smartBg = null;
        super.onDestroy();
    }

    /** Pages send this when the router answers with its login page: the session is gone. */
    BroadcastReceiver authLostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Login state 0 marks the tiles and slots as logged out.
            tiles.setLoginState(0);
            quickAccess.setLoginState(0);
            Toast.makeText(MetroMainAct.this, R.string.auth_lost, Toast.LENGTH_SHORT).show();
            // The open pages listen for the relayed action and close.
            sendBroadcast(new Intent("com.sydalia.webserver.auth.lost.child"));
        }
    };

    /** Reads the router's status on the calling thread and shows it; no answer means offline. */
    void poll() {
        final DeviceStatus[] read = new DeviceStatus[1];
        // read is a one-slot array so the callback can store its result; it stays null unless the
        // answer is 200 and contains <login>.
        UssdRequests.getStatusPage(new ResponseCallback() {
            public void onResponse(int code, String body) {
                if (code == 200 && body.contains("<login>")) read[0] = UssdResponseParser.parseStatus(body);
            }
        });
        // Views change only on the main thread, where handler was created; a null read shows the
        // offline screen.
        handler.post(new Runnable() {
            public void run() {
                showStatus(read[0]);
            }
        });
    }

    /** Runs a router request off the main thread, then polls so the screen shows its effect. */
    void requestThenPoll(final Runnable request) {
        // One new thread per call, so the request never blocks the main thread; request may be
        // null to poll only, as after a login.
        new Thread(new Runnable() {
            public void run() {
                if (request != null) request.run();
                poll();
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 10 from the login screen refreshes the status, and only result 1000 from the
        // storage login opens the Wi-Fi disk; any other result is ignored.
        if (requestCode == REQUEST_LOGIN && resultCode == 10) requestThenPoll(null);
        else if (requestCode == REQUEST_SD_LOGIN && resultCode == 1000) openWifiDisk();
    }

    /** Shows a status read from the router, or the offline screen for null. */
    void showStatus(DeviceStatus s) {
        status = s;
        // online and status are set together here, and everything below reads s, not an older
        // status.
        online = s != null;
        tiles.setEnabledState(online);
        // Offline: the tiles are disabled, the circle says disconnected with no action text, and
        // the slots show logged out.
        if (!online) {
            circle.setTitles(getString(R.string.w_disconnected), "");
            tiles.resetStatus();
            quickAccess.setLoginState(0);
            return;
        }
        // Numbers are passed as strings, and a null carrier name shows as empty. The last argument
        // is "9" only when pin is 3, else "-1".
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
        // The circle animates only while connecting (2) or tearing down (3); any other value,
        // including those shown as connected above, stops it.
        if (s.netstatus == 2 || s.netstatus == 3) circle.start();
        else circle.stop();
        // The SMS tile shows how many new messages the router holds.
        String[] newSms = s.splitSmsInd();
        // Only slots holding the SMS component get the count; a null split or a count of "0"
        // clears the text.
        for (QuickAccessLayout.ComponentSlot slot : quickAccess.slots)
            if (slot.componentId == QuickAccessLayout.ComponentType.sms.ordinal())
                slot.description.setText(newSms == null || "0".equals(newSms[0]) ? "" : newSms[0]);
    }

    public boolean isOnlineMode() {
        return online;
    }

    /** Called by the connection circle when it is pressed: dials, or hangs up a connection. */
    public void openConnection() {
        // Offline there is no status to act on, so the tap only shows a toast.
        if (!online) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // conn 0 asks the router to dial and 1 to hang up (as SetMobileLayout sends it).
        final int conn = status.netstatus == 1 ? 0 : 1;
        // The circle shows the pending state at once, and the poll after the request replaces it
        // with the router's real state. Example: netstatus 2, connecting, gives conn 1, so tapping
        // during a dial hangs up.
        circle.setTitles(getString(conn == 0 ? R.string.w_connecting : R.string.w_disconnecting), "");
        requestThenPoll(new Runnable() {
            public void run() {
                UssdRequests.fetchConnection(UssdRequest.buildConnParams(conn), null);
            }
        });
    }

    /** A tile was tapped: slot 0-3 for a quick-access slot, -1 for a fixed tile. */
    public void onQuickAccessClick(int slot, int type) {
        if (type == QuickAccessLayout.ComponentType.Loginout.ordinal()) {
            // Short-circuit: status.login is read only when online, that is when status is
            // non-null. If logged in, this logs out and then polls; otherwise the login screen
            // opens, and its result 10 triggers a poll.
            if (online && status.login != 0) {
                requestThenPoll(new Runnable() {
                    public void run() {
                        UssdRequests.logout(null);
                    }
                });
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("sdcard", "");
                ThemeBase.getInstance().startActivityForResult2(this, intent, REQUEST_LOGIN);
            }
        } else if (type == QuickAccessLayout.ComponentType.wifi_disk.ordinal()) {
            // Until the storage login has been checked, the login screen opens with the
            // sdcardLogin extra, and onActivityResult opens the disk on result 1000.
            if (sdcardLoginChecked) {
                openWifiDisk();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("sdcard", "sdcardLogin");
                ThemeBase.getInstance().startActivityForResult2(this, intent, REQUEST_SD_LOGIN);
            }
        } else if (type == QuickAccessLayout.ComponentType.wifi_camera.ordinal()) {
            openCameraFolder();
        } else if (type == QuickAccessLayout.ComponentType.internet_camera.ordinal()) {
            // Shares the same camera folder through cameraTip, whereas wifi_camera browses it in
            // FileAct_Imi.
            cameraTip.openShare("/" + ShareDefaults.rootFolder + "/");
        } else if (type == QuickAccessLayout.ComponentType.http_share.ordinal()) {
            ThemeBase.getInstance().startActivity(this, new Intent(this, HttpShareLoginAct.class));
        } else if (type == QuickAccessLayout.ComponentType.setting.ordinal()) {
            ThemeBase.getInstance().startActivity(this, new Intent(this, Preferencetest.class));
        } else if (type == QuickAccessLayout.ComponentType.advance_setting.ordinal()) {
            ThemeBase.getInstance().startActivity(this, new Intent(this, Preferencetest_High.class));
        } else if (type == QuickAccessLayout.ComponentType.Status.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_STATUS);
        } else if (type == QuickAccessLayout.ComponentType.special_wifi_usrs.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_WF_USR_STATUS);
        } else if (type == QuickAccessLayout.ComponentType.Connection.ordinal()) {
            ThemeBase.getInstance().startActivity(this, new Intent(this, SetMobileAct.class));
        } else if (type == QuickAccessLayout.ComponentType.quick_setting.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_SettingBasicSetting);
        } else if (type == QuickAccessLayout.ComponentType.mac_filter_setting.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting);
        } else if (type == QuickAccessLayout.ComponentType.network_setting.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_Setting_NETWORK);
        } else if (type == QuickAccessLayout.ComponentType.pin_page.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PIN);
        } else if (type == QuickAccessLayout.ComponentType.wps_setting_page.ordinal()
                || type == QuickAccessLayout.ComponentType.wps_pin.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WPS);
        } else if (type == QuickAccessLayout.ComponentType.wps_pbc.ordinal()) {
            SetWPSLayout.checkWpsAllowed(this);
        } else if (type == QuickAccessLayout.ComponentType.fota.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_FOTA);
        } else if (type == QuickAccessLayout.ComponentType.about.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_ABOUT);
        } else if (type == QuickAccessLayout.ComponentType.web_rtc.ordinal()) {
            openPage(CommonActivity.ContentType.MACRO_CONTENT_WEB_RTC);
        } else if (type == QuickAccessLayout.ComponentType.quick_my_smartfren.ordinal()) {
            MySmartfrenView.openSmartfrenPortal(this);
        } else if (type == QuickAccessLayout.ComponentType.sms.ordinal()) {
            ThemeBase.getInstance().startActivity(this, new Intent(this, SMSActivityMain.class).putExtra("intent_value", getString(R.string.sms)));
        } else if (type == QuickAccessLayout.ComponentType.ussd.ordinal()) {
            chooseUssd();
        } else if (type == QuickAccessLayout.ComponentType.ussdAdvance.ordinal()) {
            ThemeBase.getInstance().startActivity(this, new Intent(this, UssdQuickActivity.class));
        } else if (type == QuickAccessLayout.ComponentType.Default.ordinal()) {
            // An empty slot picks a component for itself; more passes -1 so the user chooses a
            // slot afterwards. A type that matches no branch does nothing.
            chooseComponent(slot);
        } else if (type == QuickAccessLayout.ComponentType.more.ordinal()) {
            chooseComponent(-1);
        }
    }

    /** The USSD tile: the USSD pop-up's menus, then the free USSD chat. */
    void chooseUssd() {
        final int[] menus = getResources().getIntArray(R.array.ussd_menu_types);
        new AlertDialog.Builder(this).setTitle(R.string.ussd)
                .setItems(R.array.ussd_menu_names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions past the end of ussd_menu_types open the free USSD chat
                        // instead of a menu.
                        if (which < menus.length) {
                            // The dialog is built once and kept in ussdDialog for later taps.
                            if (ussdDialog == null) ussdDialog = new UssdDialog(MetroMainAct.this);
                            ussdDialog.openMenu(menus[which]);
                            return;
                        }
                        Intent intent = new Intent(MetroMainAct.this, USSDActivity.class);
                        intent.putExtra("intent_value", getString(R.string.ussd));
                        ThemeBase.getInstance().startActivity(MetroMainAct.this, intent);
                    }
                }).show();
    }

    /** Opens a page hosted by CommonActivity. */
    void openPage(CommonActivity.ContentType content) {
        Intent intent = new Intent(this, CommonActivity.class);
        // The page is picked by the content type's ordinal, sent under CONTENT.
        intent.putExtra("CONTENT", content.ordinal());
        ThemeBase.getInstance().startActivity(this, intent);
    }

    /** The router's camera folder (ShareDefaults.rootFolder) in the Wi-Fi disk browser. */
    void openCameraFolder() {
        Intent intent = new Intent(this, FileAct_Imi.class);
        intent.putExtra(FileAct_Imi.modeKey, (byte) 1);
        // Same mode byte as openWifiDisk, plus HTTP_PATH so the browser starts in the camera
        // folder.
        intent.putExtra("HTTP_PATH", "/" + ShareDefaults.rootFolder + "/");
        ThemeBase.getInstance().startActivity(this, intent);
    }

    /** The router's storage in the Wi-Fi disk browser. */
    void openWifiDisk() {
        Intent intent = new Intent(this, FileAct_Imi.class);
        intent.putExtra(FileAct_Imi.modeKey, (byte) 1);
        ThemeBase.getInstance().startActivity(this, intent);
    }

    /**
     * Lists the components that a slot can hold. For an empty slot the chosen one goes there
     * after a confirm; from "more" the user then picks the slot.
     */
    void chooseComponent(final int slot) {
        final ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<String> names = new ArrayList<String>();
        for (QuickAccessLayout.ComponentType type : QuickAccessLayout.ComponentType.values()) {
            String intro = QuickAccessDialogs.getItemIntroduction(type.ordinal(), this);
            // Only types with a non-empty introduction are offered; ids and names are filled
            // together, so which indexes both lists.
            if (intro.length() > 0) {
                ids.add(type.ordinal());
                names.add(intro);
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.components_addcomponents)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final int id = ids.get(which);
                        // Choosing a component that already sits in a slot does nothing, so no
                        // component appears twice.
                        if (quickAccess.hasSlot(id)) return;
                        String intro = QuickAccessDialogs.getItemIntroduction(id, MetroMainAct.this);
                        // For slot 0 or above, a confirm saves the component in that slot; for -1,
                        // from more, the add dialog leads to the position chooser.
                        if (slot >= 0) QuickAccessDialogs.showAddComponentConfirm(MetroMainAct.this, intro, new Runnable() {
                            public void run() {
                                quickAccess.saveSlot(slot, id);
                            }
                        });
                        else QuickAccessDialogs.showAddComponentDialog(MetroMainAct.this, intro, new View.OnClickListener() {
                            public void onClick(View v) {
                                QuickAccessDialogs.showPositionChooser(MetroMainAct.this, id, null);
                            }
                        });
                    }
                }).show();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
