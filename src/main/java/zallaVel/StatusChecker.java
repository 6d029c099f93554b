/*
 * Runs one router status check on its own thread and hands the outcome to a StatusCallback. run
 * first makes sure a grid text size is stored and records the start time. It then decides online
 * from a forced flag, from network connectivity, or from an HTTP fetch of a status XML. A
 * successful fetch parses the XML into statusInfo and writes battery values, a label width and
 * version data into static fields of other classes. When notifyListener is set, the result is
 * posted to the callback's Handler so that it is delivered on that handler's thread.
 */
package zallaVel;

import android.content.Context;
import android.os.SystemClock;

import com.pages.log.Logger;
import com.pages.log.PrefsUtils;
import com.pages.log.SizeUtils;
import com.pages.log.VersionCheck;
import com.pages.ussd.DeviceStatus;
import com.pages.ussd.UssdResponseParser;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;
import com.zennora.set.RouterSettings;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class StatusChecker extends Thread {
    /**
     * Shared across instances and set at the start of every run from uptimeMillis, which does not
     * advance during deep sleep, so it can only be compared with other uptimeMillis values.
     */
    public static long lastCheckMillis;
    StatusCallback callback;
    /**
     * Stays null unless a fetch parsed the XML. In the forceDisabled path online is true while
     * this is still null, and that null is what reaches onCheckDoneWithStatus.
     */
    DeviceStatus statusInfo = null;
    public boolean online;
    boolean notifyListener;
    /**
     * Must be set through setContext before start, because initTextSize reads it first thing in
     * run and the constructor leaves it null.
     */
    Context context;

    public StatusChecker(StatusCallback callback, boolean notifyListener) {
        this.callback = callback;
        this.notifyListener = notifyListener;
    }

    public void setContext(Context ct) {
        context = ct;
    }

    @Override
    public void run() {
        initTextSize();
        // startTime is passed back to whichever callback fires, so the receiver can tell which
        // check finished.
        final long startTime = SystemClock.uptimeMillis();
        lastCheckMillis = SystemClock.uptimeMillis();
        if (ThemeBase.forceDisabled) {
            this.online = true;
        } else if (!UiUtils.isNetworkConnected(callback.getContext())) {
            this.online = false;
        } else {
            this.online = fetchStatusXml();
        }
        // Thread.interrupted also clears the flag; an interrupt that arrives during the fetch
        // drops the result without any callback.
        if (Thread.interrupted())
            return;
        // Results are posted only when notifyListener is true. With false, the static fields are
        // still updated but no callback runs.
        if (this.notifyListener)
            this.callback.getHandler().post(new Runnable() {
                public void run() {
                    if (StatusChecker.this.online) {
                        StatusChecker.this.callback.onCheckDoneWithStatus(startTime, StatusChecker.this.statusInfo);
                    } else {
                        StatusChecker.this.callback.onCheckDone(startTime);
                    }
                }
            });
    }

    private boolean fetchStatusXml() {
        boolean result = false;
        HttpClient client = null;
        try {
            // The path depends on UiUtils.appMode: mark_status_PC.xml for prod_6600,
            // mark_title.w.xml otherwise.
            HttpGet request = UiUtils.createGet(UiUtils.appMode ==
                    UiUtils.AppMode.prod_6600 ? MainActivity.getBaseUrl() + "mark_status_PC.xml" :
                    MainActivity.getBaseUrl() + "mark_title.w.xml");
            client = UiUtils.createHttpClient(4000);
            HttpResponse response = client.execute(request);
            // Any status other than 200, or a body missing any of the three tags, leaves result
            // false and statusInfo unchanged.
            if (response.getStatusLine().getStatusCode() == 200) {
                String xmlContent = EntityUtils.toString(response.getEntity());
                if (xmlContent.indexOf("<login>") != -1 && xmlContent.indexOf("<batt>") != -1
                        && xmlContent.indexOf("<batt_p>") != -1) {
                    this.statusInfo = UssdResponseParser.parseStatus(xmlContent);
                    String battery = String.valueOf(statusInfo.batt);
                    String batteryPercent = String.valueOf(statusInfo.batt_p);
                    RouterSettings.battery = battery;
                    RouterSettings.batteryPercent = batteryPercent;
                    MetroConfig.labelWidth = UssdResponseParser.hasSmsCount(xmlContent);
                    Logger.debug("ThreadMainMetro固件版辨别：" + MetroConfig.labelWidth);

                    // For example, battery "-1" with percent "-1" sets level 1, while battery "-1"
                    // with percent "50" sets level 0.
                    if (battery == null || batteryPercent == null ||
                            ("-1".equals(battery) && "-1".equals(batteryPercent))) {
                        VersionCheck.setSdkLevel(1);
                    } else {
                        VersionCheck.setSdkLevel(0);
                    }

                    VersionCheck.parseVersion(UssdResponseParser.parseSwVersion(xmlContent));
                    Logger.debug("BSVersionController固件版辨别：" + VersionCheck.getVersion());
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A new client is made for every check, so its connections are shut down on every
            // path, including after an exception.
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        return result;
    }

    private void initTextSize() {
        float textSize = PrefsUtils.getFloat(context, "grid_item_text_size");
        // A stored nonzero size skips the measurement; the value is written only from onSizeFound.
        if (textSize != 0f) return; //already set
        String[] names = context.getResources().getStringArray(R.array.ussd_quick_names);
        // The longest quick name sets the size, so one stored value is fitted to the widest label
        // within 110 dp.
        int maxWidth = SizeUtils.dpToPx(context, 110.0F);
        SizeUtils.fitTextSize(context, SizeUtils.longestString(names),
                12f, maxWidth, new SizeUtils.SizeCallback() {
                    @Override
                    public void onSizeFound(float size) {
                        PrefsUtils.putFloat(context, "grid_item_text_size", size);
                    }
                });
    }
}
