/*
 * Maps a menu item number to a square bitmap loaded from the app's assets and applies it to a
 * view. Callers pass the ordinal of a MenuItem2 constant. applyMenuIcon sizes the icon from the
 * screen width and a global scale factor, loads the matching asset and hands it to
 * UiUtils.applyBitmap.
 */
package zallaVel;

import android.graphics.Bitmap;
import android.view.View;

import com.sydalia.ui.UiUtils;

public class MenuIcons {
    public static void reset() {

    }

    /**
     * applyMenuIcon compares its int against these ordinals. Inserting, removing or reordering
     * constants therefore changes which icon an existing number selects.
     */
    public enum MenuItem2 {
        usr,
        status,
        conn,
        wifidisk,
        setting,
        more,
        camera,
        wps,
        plus,
        http_share,
        wan_camera,
        configure,
        configTool,
        firewall,
        uim,
        wps_config,
        mysmartfren,
        fota,
        about,
        web_rtc,
        sms,
        ussd
    }
    /**
     * Chooses the asset by testing which against each constant's ordinal in turn. A value that
     * matches none leaves icon null, and that null is still passed to applyBitmap.
     */
    public static void applyMenuIcon(View view, int which) {
        int width = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // 图标为正方形
        int size = (int) (width * 326 / 2048 * MetroMainAct.getScaleFactor());

        Bitmap icon = null;
        if (which == MenuItem2.usr.ordinal()) {
            // Each path must match a packaged file name exactly, including the spaces some of them
            // contain.
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/Personal change small.png", size, size);
        } else if (which == MenuItem2.status.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/status.png", size, size);
        } else if (which == MenuItem2.conn.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/connection.png", size, size);
        } else if (which == MenuItem2.wifidisk.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/wifi_disk chang.png", size, size);
        } else if (which == MenuItem2.setting.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/setting.png", size, size);
        } else if (which == MenuItem2.more.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/more.png", size, size);
        } else if (which == MenuItem2.camera.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/Instagram_change.png", size, size);
        } else if (which == MenuItem2.wps.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/wps.png", size, size);
        } else if (which == MenuItem2.plus.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/plus.png", size, size);
        } else if (which == MenuItem2.http_share.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/http_share.png", size, size);
        } else if (which == MenuItem2.wan_camera.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/Instagram_inte.png", size, size);
        } else if (which == MenuItem2.configure.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/Configure.png", size, size);
        } else if (which == MenuItem2.configTool.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/config_tool.png", size, size);
        } else if (which == MenuItem2.firewall.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/firewall.png", size, size);
        } else if (which == MenuItem2.uim.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/uim2.png", size, size);
        } else if (which == MenuItem2.wps_config.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/wps_config.png", size, size);
        } else if (which == MenuItem2.mysmartfren.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/smart_bk_alpha.png", size, size);
        } else if (which == MenuItem2.fota.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/fota.png", size, size);
        } else if (which == MenuItem2.web_rtc.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/web_rtc.png", size, size);
        } else if (which == MenuItem2.about.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/about.png", size, size);
        } else if (which == MenuItem2.sms.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/sms.png", size, size);
        } else if (which == MenuItem2.ussd.ordinal()) {
            icon = UiUtils.loadAsset(view.getContext(), "res/smartfren_haier/ussd.png", size, size);
        }
        UiUtils.applyBitmap(view, icon);
    }
}
