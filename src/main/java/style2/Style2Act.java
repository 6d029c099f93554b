package style2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pages.other.sms.SMSActivityMain;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.theme.ThemeBase;
import com.zennora.set.Preferencetest;
import com.zennora.set.SetMobileAct;

import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout.ComponentType;

/**
 * Main screen of the ZTE_MTS theme: shows MainLayout, polls the router's home status with
 * HomeStatusPoller once the layout is built, and opens the pages its tiles name.
 */
public class Style2Act extends Activity {

    final Handler handler = new Handler();
    MainLayout mainLayout;
    HomeStatusPoller poller;
    /** What the last poll told: whether it held, the storage state ("0": no card), the dial mode. */
    boolean online;
    String storageState, dialMode;

    /** Text sizes follow the screen's width against a 360dp-wide reference screen. */
    public static float getTextScale(Context context) {
        return MetroMainAct.getWidthScale(context);
    }

    /** Margins follow the screen's height against a 640dp-high reference screen. */
    public static float getMarginScale(Context context) {
        return MetroMainAct.getHeightScale(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainLayout = new MainLayout(this);
        setContentView(mainLayout);
    }

    /** MainLayout has built its tiles: polling starts. */
    public void onLayoutReady() {
        mainLayout.resetStatus();
        poller = new HomeStatusPoller(this);
        poller.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (poller != null) poller.resumePolling();
    }

    @Override
    protected void onPause() {
        if (poller != null) poller.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (poller != null) poller.interrupt();
        super.onDestroy();
    }

    public Handler getHandler() {
        return handler;
    }

    public void showStatus(String login, String netStatus, String received, String sent, String duration,
                           String users, String uploadSpeed, String downloadSpeed) {
        mainLayout.updateStatus(login, netStatus, received, sent, duration, users, uploadSpeed, downloadSpeed);
    }

    public void showNetwork(String onex, String evdo, String mode) {
        mainLayout.updateSignal(onex, evdo, mode);
    }

    public void showSmsCount(String count) {
        mainLayout.setUnreadCount(count);
    }

    public void showSt(String st) {
        storageState = st;
    }

    public void onDialModeChanged(String mode, long startTime) {
        dialMode = mode;
    }

    /** The router answered: the signal and speed row that resetStatus hid shows again. */
    public void onPollSucceeded(long startTime) {
        if (!online) mainLayout.showSpeedPanel();
        online = true;
    }

    /** The router did not answer: the screen shows no device. */
    public void onPollFailed(long startTime) {
        online = false;
        mainLayout.resetStatus();
    }

    /** A tile was tapped: opens its page (slot -1: a fixed tile). */
    public void openPage(int slot, int type) {
        Intent intent;
        if (type == ComponentType.sms.ordinal()) {
            intent = new Intent(this, SMSActivityMain.class);
        } else if (type == ComponentType.wifi_disk.ordinal()) {
            intent = new Intent(this, FileAct_Imi.class).putExtra(FileAct_Imi.modeKey, (byte) 1);
        } else if (type == ComponentType.setting.ordinal()) {
            intent = new Intent(this, Preferencetest.class);
        } else if (type == ComponentType.Status.ordinal()) {
            intent = new Intent(this, CommonActivity.class)
                    .putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_STATUS.ordinal());
        } else if (type == ComponentType.Connection.ordinal()) {
            intent = new Intent(this, SetMobileAct.class);
        } else {
            return;
        }
        ThemeBase.getInstance().startActivity(this, intent);
    }
}
