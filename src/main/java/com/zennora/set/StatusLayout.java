/*
 * Builds a vertical status screen holding a DeviceStatusLayout and a UserListIpMAC client list,
 * and keeps both current from one background worker thread. The constructor starts one of two
 * polling loops. One reads everything from mark_home.w.xml once per second. The other fetches
 * mark_home.w.xml and mark_stat.w.xml through UssdRequests, paces cycles to two seconds and gives
 * up after repeated failures. Workers parse text between XML tags into the string fields and the
 * static RouterSettings.userCount and clients, then post refreshViews to the UI thread, which maps
 * numeric codes to the label arrays; update() ends polling by interrupting the worker.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.http.HttpClient;
import com.pages.log.Logger;
import com.pages.ussd.ResponseCallback;
import com.pages.ussd.UssdRequests;
import com.pages.ussd.XmlTextUtils;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

import zallaVel.MetroConfig;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Shows device status and the connected-client list, refreshed from a background polling thread
 * chosen by MetroConfig.labelWidth.
 */
public class StatusLayout extends LinearLayout implements Refreshable {
    /**
     * Panel of status rows; hidden in compact mode, and its value views are written by
     * refreshViews on the UI thread.
     */
    DeviceStatusLayout deviceStatus;

    /**
     * Client list view; the constructor creates it with an empty list, and refreshViews swaps in
     * RouterSettings.clients on each update.
     */
    UserListIpMAC userList;
    /**
     * Inner vertical layout with 10dp margins that holds the spacer views, deviceStatus and
     * userList.
     */
    LinearLayout container;
    /**
     * Pixel width set in the constructor from the bold label text plus 10dp; being static, the
     * most recently constructed StatusLayout sets it for every reader.
     */
    public static int labelWidth = 20;
    /**
     * Raw values parsed from the router XML on a worker thread and read by refreshViews on the UI
     * thread; the numeric ones index the label arrays below.
     */
    String networkMode;
    String modemMode;
    String opMode;
    String netStatus;
    String wifiStatus;
    /**
     * Both fetch paths in this class reset these three to "-", which refreshViews treats as no
     * value.
     */
    String wanInfo;
    String firstInfo;
    String secondInfo;

    /**
     * Set by whichever polling loop the constructor starts; update() interrupts it.
     */
    Thread worker;

    /**
     * Labels indexed by the router's numeric codes, filled in the constructor; their order must
     * match the codes, e.g. netstatus 5 shows the PPPoE-connected label.
     */
    private String[] connectionStatusLabels;
    private String[] netModeLabels;
    private String[] wifiStatusLabels;
    /**
     * When true, deviceStatus stays hidden and the retry loop skips the home-status request.
     */
    boolean compactMode;

    /**
     * Polls mark_home.w.xml with a single reused HttpGet until the thread is interrupted or a
     * failure ends the loop.
     */
    private void startStatusPolling() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpGet get = UiUtils.createGet(MainActivity.getBaseUrl() + "mark_home.w.xml");
                HttpResponse response = null;
                // Every path through the body, including continue and break, runs the finally
                // block, so each pass sleeps one second; an interrupt during that sleep re-sets
                // the flag and this condition then ends the loop.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        response = UiUtils.getHttpClient().execute(get);
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            HttpEntity entity = response.getEntity();
                            final String respXml = EntityUtils.toString(entity, "UTF-8");
                            Logger.debug("====" + respXml);
                            boolean needRetry = true;
                            // A usable reply must contain all three tags; anything else falls
                            // through to the auth check.
                            if (respXml.indexOf("<networkmode>") != -1
                                    && respXml.indexOf("<modem_mode>") != -1
                                    && respXml.indexOf("<op_mode>") != -1) {
                                // Client data goes into static RouterSettings fields shared with
                                // refreshViews, written here on the worker thread.
                                RouterSettings.userCount = XmlTextUtils.extractBetween(respXml, "<user_cnt>", "</user_cnt>");
                                RouterSettings.clients = ClientInfo.parseUserList(respXml);
                                networkMode = XmlTextUtils.extractBetween(respXml, "<networkmode>", "</networkmode>");
                                modemMode = XmlTextUtils.extractBetween(respXml, "<modem_mode>", "</modem_mode>");
                                opMode = XmlTextUtils.extractBetween(respXml, "<op_mode>", "</op_mode>");
                                netStatus = XmlTextUtils.extractBetween(respXml, "<netstatus>", "</netstatus>");
                                // No tags are parsed for WAN address or DNS; "-" makes
                                // refreshViews hide those rows.
                                wanInfo = "-";
                                firstInfo = "-";
                                secondInfo = "-";
                                wifiStatus = XmlTextUtils.extractBetween(respXml, "<wifistatus>", "</wifistatus>");
                                // Reformats a two-part value, e.g. "A,B" becomes "A(B)"; a value
                                // with one part or three or more is left unchanged.
                                String[] s = opMode.split(",");
                                if (s != null && s.length == 2) {
                                    opMode = s[0] + "(" + s[1] + ")";
                                }
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshViews();
                                    }
                                });

                                needRetry = false;
                            }
                            // A successful parse skips the failure handling below and polls again
                            // after the finally sleep.
                            if (!needRetry) {
                                continue;
                            }
                            // A 200 reply without the expected tags: if it signals lost
                            // authentication, a broadcast is sent and polling stops without
                            // calling handleError.
                            if (UiUtils.isAuthLost(respXml)) {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(intent);
                                break;
                            }
                        } else {
                            // Non-200 replies are drained so the client's connection can be
                            // reused, then polling continues.
                            HttpEntity errorEntity = response.getEntity();
                            if (errorEntity != null) {
                                errorEntity.consumeContent();
                            }
                            continue;
                        }
                        // Reached for a 200 reply that is neither a valid status page nor an
                        // auth-loss page.
                        HttpClient.handleError(getContext());
                        break;
                    } catch (Exception e) {
                        // Any I/O or parse exception reports the error and stops polling.
                        e.printStackTrace();
                        HttpClient.handleError(getContext());
                        break;
                    } finally {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
        worker.start();
    }

    @Override
    public void update() {
        // Stops polling rather than forcing a refresh: the interrupt ends whichever loop is
        // running at its next flag check or sleep.
        worker.interrupt();
    }

    /**
     * Builds the view tree, fills the label arrays from resources, sizes labelWidth and starts one
     * polling thread, so each instance owns a worker from construction on.
     */
    public StatusLayout(Context context, boolean compactMode) {
        super(context);
        this.compactMode = compactMode;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        connectionStatusLabels = new String[]{context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_staticipdisconnected),
                context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_staticipconnected),
                context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_dhcpcilentdisconnected),
                context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_dhcpcilentconnected),
                context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_pppoedisconnected),
                context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_pppoeconnected),
                context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_modeminitializing),
                context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_modemdialing),
                context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_modemdisconnected),
                context.getResources().getString(R.string.status_devicestatus_networkstatusvalue_modemconnected)
        };
        netModeLabels = new String[]{context.getResources().getString(R.string.status_devicestatus_netmodevalue_staticip),
                context.getResources().getString(R.string.status_devicestatus_netmodevalue_dhcpclient),
                context.getResources().getString(R.string.status_devicestatus_netmodevalue_pppoe),
                context.getResources().getString(R.string.status_devicestatus_netmodevalue_mobilenetwork)
        };
        wifiStatusLabels = new String[]{context.getResources().getString(R.string.status_devicestatus_wifistatusvalue_off),
                context.getResources().getString(R.string.status_devicestatus_wifistatusvalue_on),
                context.getResources().getString(R.string.status_devicestatus_wifistatusvalue_notexist)
        };
        // labelWidth is the bold 15sp width of the label text plus 10dp, rounded by adding .5
        // before truncation, e.g. 150.3px + 20px + .5 = 170.8, giving 170.
        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(UiUtils.spToPx(getContext(), 15));
        labelWidth = (int) (
                textPaint.measureText("Network Status    ")
                        + +UiUtils.dpToPx(getContext(), 10)
                        + .5f);
        container = new LinearLayout(getContext());
        container.setOrientation(VERTICAL);
        int margin = UiUtils.dpToPx(getContext(), 10);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.setMargins(margin, margin, margin, margin);
        container.setLayoutParams(containerParams);
        addView(container);
        // Compact mode adds deviceStatus but hides it; the full layout puts 10dp spacers above and
        // below it.
        if (compactMode) {
            deviceStatus = new DeviceStatusLayout(getContext());
            UiUtils.applyLinearLayoutParams(deviceStatus);
            container.addView(deviceStatus);
            deviceStatus.setVisibility(View.GONE);
        } else {
            OccupyView occupyView = new OccupyView(getContext());
            occupyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getContext(), 10)));
            container.addView(occupyView);
            deviceStatus = new DeviceStatusLayout(getContext());
            UiUtils.applyLinearLayoutParams(deviceStatus);
            container.addView(deviceStatus);
            occupyView = new OccupyView(getContext());
            occupyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getContext(), 10)));
            container.addView(occupyView);
        }
        // Starting with an empty list means refreshViews takes its update branch rather than
        // creating a second list view.
        userList = new UserListIpMAC(getContext(), new ArrayList<ClientInfo>());
        UiUtils.applyLinearLayoutParams(userList);
        int innerPadding = UiUtils.dpToPx(getContext(), 5);
        userList.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        container.addView(userList);
        // labelWidth 0 uses the one-second raw HTTP loop. Any other value uses the request helper
        // with counted retries.
        if (MetroConfig.labelWidth == 0) {
            startStatusPolling();
        } else {
            startRetryPolling();
        }
    }

    /**
     * Runs on the UI thread and pushes the latest parsed values into the views: client list first,
     * then network mode, connection status, WAN and DNS rows, Wi-Fi status and user count.
     */
    private void refreshViews() {
        // Clients are applied before any number parsing, so the list still updates when the device
        // fields are missing, as under the retry loop in compact mode where they stay null.
        if (RouterSettings.clients != null) {
            if (userList == null) {
                userList = new UserListIpMAC(getContext(), RouterSettings.clients);
                UiUtils.applyLinearLayoutParams(userList);
                int innerPadding = UiUtils.dpToPx(getContext(), 5);
                userList.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                container.addView(userList);
            } else {
                userList.users = RouterSettings.clients;
                userList.refresh();
            }
        }
        try {
            // Integer.valueOf throws on a null or non-numeric value; the catch at the end then
            // skips every remaining row for this refresh.
            int modeNumber = Integer.valueOf(networkMode);
            if (modeNumber > -1 && modeNumber < netModeLabels.length) {
                // Mode 3 is shown by the modem sub-mode instead of netModeLabels[3]: modem_mode 0
                // to 3 each pick a label, and any other value writes an empty string.
                if (modeNumber == 3) {
                    modeNumber = Integer.valueOf(modemMode);
                    String modeText = "";
                    switch (modeNumber) {
                        case 0:
                            modeText = getContext().getString(R.string.status_devicestatus_networkmodevalue_auto);
                            break;
                        case 1:
                            modeText = getContext().getString(R.string.status_devicestatus_networkmodevalue_4g);
                            break;
                        case 2:
                            modeText = getContext().getString(R.string.status_devicestatus_networkmodevalue_3g);
                            break;
                        case 3:
                            modeText = getContext().getString(R.string.status_devicestatus_networkmodevalue_2g);
                            break;
                    }
                    UiUtils.setText(deviceStatus.networkModeValue, modeText);
                } else {
                    UiUtils.setText(deviceStatus.networkModeValue, netModeLabels[modeNumber]);
                }
            }

            // modeNumber now holds netstatus and is reused by the WAN check below.
            modeNumber = Integer.valueOf(netStatus);
            if (modeNumber > -1 && modeNumber < connectionStatusLabels.length) {
                // The operator text joins the status only in mode 3: "-" shows the status alone,
                // "NO SERVICE" replaces it, and any other operator is prefixed, e.g. "A(B) "
                // followed by the label.
                if (Integer.valueOf(networkMode) != 3) {
                    UiUtils.setText(deviceStatus.networkStatusValue, connectionStatusLabels[modeNumber]);
                } else if (opMode.equals("-")) {
                    UiUtils.setText(deviceStatus.networkStatusValue, connectionStatusLabels[modeNumber]);
                } else if (opMode.equals("NO SERVICE") == false) {
                    UiUtils.setText(deviceStatus.networkStatusValue, opMode + " " + connectionStatusLabels[modeNumber]);
                } else {
                    UiUtils.setText(deviceStatus.networkStatusValue, opMode);
                }
            }

            // Codes 1, 3, 5 and 9 are the connected entries of connectionStatusLabels, the only
            // ones that may show the WAN row; an out-of-range netstatus still sits in modeNumber
            // here.
            if (modeNumber == 1 || modeNumber == 3 || modeNumber == 5 || modeNumber == 9) {
                if (wanInfo.equals("-") || wanInfo.equals("-1")) {
                    deviceStatus.wanIpRow.setVisibility(View.GONE);
                } else {
                    UiUtils.setText(deviceStatus.wanIpValue, wanInfo);
                    deviceStatus.wanIpRow.setVisibility(View.VISIBLE);
                }
            } else {
                deviceStatus.wanIpRow.setVisibility(View.GONE);
                deviceStatus.dnsRow.setVisibility(View.GONE);
            }

            // DNS text combines the two values, skipping "-"; if both are "-", the WAN and DNS
            // rows are hidden, overriding the choice above.
            if (firstInfo.equals("-") && secondInfo.equals("-")) {
                deviceStatus.dnsRow.setVisibility(View.GONE);
                deviceStatus.wanIpRow.setVisibility(View.GONE);
            } else if (firstInfo.equals("-")) {
                if (!secondInfo.equals("-")) {
                    UiUtils.setText(deviceStatus.dnsValue, secondInfo);
                }
            } else if (secondInfo.equals("-")) {
                UiUtils.setText(deviceStatus.dnsValue, firstInfo);
            } else {
                UiUtils.setText(deviceStatus.dnsValue, firstInfo + "  " + secondInfo);
            }

            // Wi-Fi codes 0 to 2 map to the off, on and not-present labels; other codes leave the
            // text unchanged.
            modeNumber = Integer.valueOf(wifiStatus);
            if (modeNumber > -1 && modeNumber < wifiStatusLabels.length) {
                UiUtils.setText(deviceStatus.wifiStatusValue, wifiStatusLabels[modeNumber]);
            }

            UiUtils.setText(deviceStatus.userCountValue, RouterSettings.userCount);
        } catch (Exception ex) {
            // ignore missing or malformed values
        }

    }

    /**
     * Set to -1 by the fetchStatusPage callback on lost authentication and read after requestPage
     * returns, so the check relies on the callback having run by then; reset to 0 at each call.
     */
    int authResult;

    /**
     * Alternative loop that fetches through UssdRequests, pads successful cycles to two seconds
     * and stops on lost authentication or repeated failures.
     */
    private void startRetryPolling() {
        worker = new Thread(new Runnable() {
            // Failure counter for this thread; it is not reset after a successful cycle, so
            // failures add up over the thread's life.
            int attempts;

            @Override
            public void run() {
                attempts = 0;
                while (!Thread.currentThread().isInterrupted()) {
                    long start = System.currentTimeMillis();
                    // Compact mode skips the home request and counts it as succeeded.
                    int homeResult = !compactMode ? fetchHomeStatus() : 0;
                    if (homeResult == 0) {
                        int pageResult = fetchStatusPage();
                        if (pageResult == 0) {
                            // Pads each successful cycle to two seconds, e.g. a 600 ms fetch
                            // sleeps 1400 ms; a cycle over 2000 ms moves straight on to the next
                            // one.
                            long cost = System.currentTimeMillis() - start;
                            if (cost < 2000) {
                                try {
                                    Thread.sleep(2000 - cost);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        } else if (pageResult == -1) {
                            break;
                        } else {
                            // Failures retry at once, without sleeping.
                            if (checkRetry()) {
                                break;
                            }
                        }
                    } else {
                        if (checkRetry()) {
                            break;
                        }
                    }

                }
            }

            // Returns false and counts the failure for the first four calls, raising attempts from
            // 0 to 4; the fifth sees 4 > 3, posts a toast and a failure broadcast, and returns
            // true to end the loop.
            private boolean checkRetry() {
                if (attempts > 3) {
                    ((Activity) StatusLayout.this.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Context context = getContext();
                            Toast.makeText(context, R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            context.sendBroadcast(intent);
                        }
                    });
                    return true;
                }
                attempts++;
                return false;
            }
        });
        worker.start();
    }

    /**
     * Requests mark_home.w.xml and, on status 200, parses the device fields without refreshing;
     * they appear when fetchStatusPage posts refreshViews. A request result of 5 reports the error
     * and returns -2; every other result, non-200 replies included, returns 0.
     */
    private int fetchHomeStatus() {
        int result = UssdRequests.requestPage("mark_home.w.xml", new ResponseCallback() {
            @Override
            public void onResponse(int status, String body) {
                if (status == 200) {
                    networkMode = XmlTextUtils.extractBetween(body, "<networkmode>", "</networkmode>");
                    modemMode = XmlTextUtils.extractBetween(body, "<modem_mode>", "</modem_mode>");
                    opMode = XmlTextUtils.extractBetween(body, "<op_mode>", "</op_mode>");
                    netStatus = XmlTextUtils.extractBetween(body, "<netstatus>", "</netstatus>");
                    wanInfo = "-";
                    firstInfo = "-";
                    secondInfo = "-";
                    wifiStatus = XmlTextUtils.extractBetween(body, "<wifistatus>", "</wifistatus>");
                    Logger.info(networkMode + "|" + modemMode + "|" + opMode + "|" + netStatus + "|" + wifiStatus);
                    String[] s = opMode.split(",");
                    if (s != null && s.length == 2) {
                        opMode = s[0] + "(" + s[1] + ")";
                    }
                }
            }
        });
        if (result == 5) {
            HttpClient.handleError(getContext());
            return -2;
        }
        return 0;
    }

    /**
     * Requests mark_stat.w.xml, updates the shared client data and posts refreshViews; returns -2
     * for a request result of 5, -1 when the reply was taken as a login page, else 0.
     */
    private int fetchStatusPage() {
        authResult = 0;
        int result = UssdRequests.requestPage("mark_stat.w.xml", new ResponseCallback() {
            @Override
            public void onResponse(int status, String body) {
                if (status == 200) {
                    // When isNotLoginPage returns false, the reply counts as lost authentication:
                    // the code broadcasts, flags it for the caller and skips parsing.
                    if (!XmlTextUtils.isNotLoginPage(body)) {
                        authResult = -1;
                        Intent intent = new Intent();
                        intent.setAction("com.sydalia.webserver.auth.lost");
                        getContext().sendBroadcast(intent);
                        return;
                    }
                    RouterSettings.userCount = XmlTextUtils.extractBetween(body, "<user_cnt>", "</user_cnt>");
                    RouterSettings.clients = ClientInfo.parseUserList(body);
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshViews();
                        }
                    });
                }
            }
        });
        // The request-result check comes first, so -2 takes precedence over a flagged auth loss.
        if (result == 5) {
            HttpClient.handleError(getContext());
            return -2;
        }
        if (authResult == -1) {
            return -1;
        }
        return 0;
    }
}
