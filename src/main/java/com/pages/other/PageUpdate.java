/*
 * Drives a firmware-over-the-air update screen by polling the device over HTTP and mirroring what
 * it reports into a page and a modal progress dialog. A one-second Timer posts to fota_state.xml,
 * parses integer state and result fields, and posts UI changes back through postToUi, because the
 * Timer thread cannot touch views. User actions and one-off queries go to fota_op.xml through
 * requestOperation on short-lived threads, and their replies update version text, buttons and
 * dialogs. The Timer, the request threads and the UI thread all read and write the same flag
 * fields (updateStep, checkDone, noteShown, firstPoll, lastState, downloadPaused, autoFinish). The
 * progress dialog is built lazily by showStage, which must run before any code touches
 * progressBar, percentView or the dialog buttons.
 */
package com.pages.other;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.log.Logger;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.MainActivity;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zallaVel.MetroMainAct;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the inflated page_fota layout as its only child and owns the poll timer, the wait spinner,
 * the stage dialog and a screen wake lock for as long as that dialog is shown.
 */
public class PageUpdate extends LinearLayout {
    /**
     * progressBar, percentView, messageView, titleView and the four dialog buttons are assigned
     * only inside showStage when it builds the dialog, so they stay null until the first stage is
     * shown.
     */
    ProgressBar progressBar;
    Button cancelButton;
    Button pauseButton;
    Button resumeButton;
    Button cancelCheckButton;
    int topMargin;
    int leftPadding;
    int rightPadding;
    int smallGap;
    int largeGap;
    /**
     * Holds the three "new version" lines built by showNewVersion; it is created once and
     * overwritten on each later note.
     */
    String[] infoLines = null;
    TextView infoView;
    TextView currentVersionView;
    TextView newVersionView;
    TextView releaseNoteView;
    Button mainButton;
    /**
     * Release version taken from the last note; showStage(3) names it in the reboot message and
     * falls back to a generic message while it is null.
     */
    String newVersion;
    Dialog downloadDialog;
    TextView titleView;
    TextView percentView;
    TextView messageView;
    Button rebootButton;
    private String noUpdateText;
    private String checkText;
    private String downloadText;
    private String currentVersionLabel;
    private String newVersionLabel;
    private String sizeLabel;
    private String dateLabel;
    private String cancelText;
    private Timer pollTimer;
    private TimerTask pollTask;
    private PowerManager.WakeLock wakeLock;
    private ProgressDialog waitDialog;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Start value 0 makes the first canClickNow call pass, since the current time is far more than
     * two seconds after it.
     */
    private long lastClickTime = 0;
    private Context context;
    /**
     * State reported by the previous parsed poll; the IOException handler and the edge checks for
     * states 3 and 4 compare against it, and it is not updated on polls that return early.
     */
    int lastState;
    /**
     * Chooses which extra result fields each poll asks for: 1 check, 2 download, 3 install; 0 and
     * 4 send only "get".
     */
    int updateStep;
    boolean wasChecked;
    boolean autoCheck;
    /**
     * Makes the poll loop request "curr" until one request is in flight; requestOperation sets it
     * before sending, and startCheck clears it so a new check fetches the version again.
     */
    boolean checkDone;
    /**
     * Set by startCheck so that the next idle-state poll also closes the "checking" spinner.
     */
    boolean pendingCheck;
    /**
     * Stays true until a poll reports state 1 to 4, so the page can catch up with an update
     * already running when it opens.
     */
    boolean firstPoll;
    /**
     * Guards the single "note" request in the same way checkDone guards "curr".
     */
    boolean noteShown;
    boolean downloadPaused;
    /**
     * Set when the first poll finds a download, install or reboot already under way; each later
     * idle poll then sends the auto-finish broadcast.
     */
    boolean autoFinish;

    /**
     * Resets all flags before initViews, because initViews starts the poll timer at once and the
     * first tick reads them.
     */
    public PageUpdate(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        this.lastState = 0;
        this.updateStep = 0;
        this.wasChecked = false;
        this.autoCheck = false;
        this.checkDone = false;
        this.pendingCheck = false;
        this.firstPoll = true;
        this.noteShown = false;
        this.downloadPaused = false;
        this.autoFinish = false;
        initViews();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Clears MetroMainAct.fotaShown, loads the label strings, sizes the panel to the screen, puts
     * the page in its idle "check version" state and starts polling.
     */
    void initViews() {
        MetroMainAct.fotaShown = false;
        noUpdateText = context.getResources().getString(R.string.fota_noupdate);
        checkText = context.getResources().getString(R.string.fota_checkversion);
        downloadText = context.getResources().getString(R.string.fota_download);
        currentVersionLabel = context.getResources().getString(R.string.fota_info_currentversion);
        newVersionLabel = context.getResources().getString(R.string.fota_info_newversion);
        sizeLabel = context.getResources().getString(R.string.fota_info_size);
        dateLabel = context.getResources().getString(R.string.fota_info_date);
        cancelText = context.getResources().getString(R.string.fota_cancel);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        leftPadding = rightPadding = UiUtils.dpToPx(getContext(), 20.0F);
        topMargin = UiUtils.dpToPx(getContext(), 40.0F);
        smallGap = UiUtils.dpToPx(getContext(), 5.0F);
        largeGap = UiUtils.dpToPx(getContext(), 15.0F);
        View fotaView = LayoutInflater.from(context).inflate(R.layout.page_fota, this, false);
        LinearLayout panel = (LinearLayout) fotaView.findViewById(R.id.ll1);
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        // Panel width is the screen width less both side paddings; for example, a 1080 px screen
        // with 60 px paddings gives 960 px.
        panelParams.width = metrics.widthPixels - leftPadding - rightPadding;
        panelParams.topMargin = topMargin;
        panel.setLayoutParams(panelParams);
        infoView = (TextView) fotaView.findViewById(R.id.tt2);
        currentVersionView = (TextView) fotaView.findViewById(R.id.tt3);
        newVersionView = (TextView) fotaView.findViewById(R.id.tt4);
        releaseNoteView = (TextView) fotaView.findViewById(R.id.tt5);
        // The two version lines stay hidden until a reply carries curr_ver or note data.
        currentVersionView.setVisibility(GONE);
        newVersionView.setVisibility(GONE);
        cancelCheckButton = (Button) fotaView.findViewById(R.id.bb1);
        mainButton = (Button) fotaView.findViewById(R.id.bb2);
        TextView titleText = (TextView) fotaView.findViewById(R.id.tt1);
        titleText.setText(context.getResources().getString(R.string.fota_onlineupdate));
        infoView.setText(context.getResources().getString(R.string.fota_info));
        currentVersionView.setText("");
        newVersionView.setText("");
        releaseNoteView.setText(context.getResources().getString(R.string.update_str));
        cancelCheckButton.setText(cancelText);
        cancelCheckButton.setVisibility(GONE);
        mainButton.setText(checkText);
        // Installs the idle click handler on mainButton; the text set just above is the same one
        // resetCheckButton writes.
        resetCheckButton();
        addView(fotaView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Polling starts at construction, not on attach, so requests begin before the view is on
        // screen.
        startPolling();
    }

    // Polls the device's FOTA state once per second and updates the UI accordingly.
    public void startPolling() {
        // A fresh Timer and task on each call; stopPolling cancels and nulls them.
        pollTimer = new Timer();
        pollTask = new TimerTask() {
            // Runs on the Timer's own thread; every view change below goes through postToUi.
            @SuppressWarnings("deprecation") public void run() {
                HttpPost postRequest = UiUtils.createPost(MainActivity.getBaseUrl() + "wxml/fota_state.xml");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // "get" is always sent; the fields added after it depend on updateStep, so the
                // device returns only the results the current phase needs.
                params.add(new BasicNameValuePair("get", "1"));
                if (updateStep == 1) {
                    params.add(new BasicNameValuePair("check_result", "1"));
                    logMessage("-------------check-value-input");
                } else if (updateStep == 2) {
                    params.add(new BasicNameValuePair("dl_result", "1"));
                    params.add(new BasicNameValuePair("dl_progress", "1"));
                    logMessage("-------------download-value-input");
                } else if (updateStep == 3) {
                    params.add(new BasicNameValuePair("install_result", "1"));
                    params.add(new BasicNameValuePair("install_progress", "1"));
                    logMessage("-------------install-value-input");
                }
                try {
                    // With a bad charset the entity is not set and the POST goes out without the
                    // form body.
                    postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                DefaultHttpClient httpClient = UiUtils.createHttpClient(8000);
                try {
                    HttpResponse response = httpClient.execute(postRequest);
                    // Any non-200 status drops this tick without changing state; the next tick
                    // retries a second later.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(response.getEntity());
                        Logger.info("检测结果 ：" + result);
                        try {
                            // Each numeric field must parse as an integer, otherwise
                            // NumberFormatException below discards the whole reply, including the
                            // string fields.
                            final int state = Integer.valueOf(XmlTextUtils.extractBetween(result, "<state>", "</state>"));
                            final int checkResult = Integer.valueOf(XmlTextUtils.extractBetween(result, "<check_result>",
                                    "</check_result>"));
                            final String dlProgress = XmlTextUtils.extractBetween(result, "<dl_progress>", "</dl_progress>");
                            final int downloadResult = Integer.valueOf(XmlTextUtils.extractBetween(result, "<dl_result>",
                                    "</dl_result>"));
                            final String installProgress = XmlTextUtils.extractBetween(result, "<install_progress>",
                                    "</install_progress>");
                            final int installResult = Integer.valueOf(XmlTextUtils.extractBetween(result,
                                    "<install_result>", "</install_result>"));
                            // Repeats each tick until requestOperation flips checkDone, so a
                            // current-version request is sent once per page or per new check.
                            if (!checkDone) {
                                requestOperation(new String[] { "curr" });
                            }
                            // State 0 is handled as idle: it resets the step, closes the spinner
                            // and the stage dialog, and puts the page back to "check".
                            if (state == 0) {
                                if (updateStep != 0) updateStep = 0;
                                postToUi(new Runnable() {
                                    public void run() {
                                        if (pendingCheck) {
                                            dismissWaitDialog();
                                            pendingCheck = false;
                                        }
                                        dismissDownloadDialog();
                                        resetCheckButton();
                                    }
                                });
                                // While autoFinish is set this broadcast goes out on each idle
                                // poll, because nothing here clears the flag.
                                if (autoFinish) {
                                    Intent intent = new Intent("broadcast_action.atuo.finish");
                                    (context).sendBroadcast(intent);
                                }
                                // Returning here skips the firstPoll and lastState updates below,
                                // so lastState keeps the last non-idle value.
                                return;
                            } else {
                                if (state == 1) {
                                    // A check_result of -1 keeps updateStep at 1 so later polls
                                    // keep asking for check_result.
                                    if (checkResult == -1) {
                                        updateStep = 1;
                                    }
                                    // A result of 1 shows the "no update" toast; a result of 2
                                    // fetches the release note once, which in turn switches the
                                    // main button to download.
                                    if (checkResult == 1) {
                                        postToUi(new Runnable() {
                                            public void run() {
                                                dismissWaitDialog();
                                                Toast.makeText(context, noUpdateText, Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        });
                                    } else if (checkResult == 2 && !noteShown) {
                                        requestOperation(new String[] { "note" });
                                    }
                                } else if (state == 2) {
                                    // Opening the page during a download: mark autoFinish, fetch
                                    // the note once, show the download dialog with all control
                                    // buttons hidden, and start asking for download fields.
                                    if (firstPoll) {
                                        autoFinish = true;
                                        if (!noteShown) {
                                            requestOperation(new String[] { "note" });
                                        }
                                        postToUi(new Runnable() {
                                            public void run() {
                                                showStage(1);
                                                cancelButton.setVisibility(GONE);
                                                pauseButton.setVisibility(GONE);
                                                resumeButton.setVisibility(GONE);
                                            }
                                        });
                                        updateStep = 2;
                                    }
                                    Logger.verbose("正在下载中。。。 " + downloadResult);
                                    // dl_result 1 is handled as running and 4 as paused; both read
                                    // dl_progress as "done,total" and show a percentage.
                                    if (downloadResult == 1) {
                                        if (downloadPaused) downloadPaused = false;
                                        // If the field does not split into exactly two parts, no
                                        // progress is shown for this tick.
                                        String[] values = dlProgress.split(",");
                                        if (values.length == 2) {
                                            // Float division avoids integer truncation to 0; for
                                            // example "512,2048" gives 512 / 2048 * 100 = 25.
                                            final int progress = (int) (Integer.valueOf(values[0]) * 1.0f
                                                    / Integer.valueOf(values[1]) * 100);
                                            postToUi(new Runnable() {
                                                public void run() {
                                                    setProgress(progress);
                                                    if (resumeButton.isShown())
                                                            resumeButton.setVisibility(GONE);
                                                    if (!pauseButton.isShown())
                                                            pauseButton.setVisibility(VISIBLE);
                                                    if (!cancelButton.isShown())
                                                            cancelButton.setVisibility(GONE);
                                                }
                                            });
                                        }
                                    } else if (downloadResult == 4) {
                                        // downloadPaused stops the dot animation in setProgress
                                        // and keeps the resume button visible.
                                        if (!downloadPaused) downloadPaused = true;
                                        String[] values = dlProgress.split(",");
                                        if (values.length == 2) {
                                            final int progress = (int) (Integer.valueOf(values[0]) * 1.0f
                                                    / Integer.valueOf(values[1]) * 100);
                                            postToUi(new Runnable() {
                                                public void run() {
                                                    setProgress(progress);
                                                    if (!resumeButton.isShown())
                                                            resumeButton.setVisibility(VISIBLE);
                                                    if (pauseButton.isShown())
                                                            pauseButton.setVisibility(GONE);
                                                    if (!cancelButton.isShown())
                                                            cancelButton.setVisibility(GONE);
                                                }
                                            });
                                        }
                                    } else if (downloadResult == 3) {
                                        // dl_result 3 closes the dialog and toasts a failure; the
                                        // next showStage call rebuilds the dialog because the
                                        // field is nulled.
                                        postToUi(new Runnable() {
                                            public void run() {
                                                if (downloadDialog != null) {
                                                    downloadDialog.dismiss();
                                                    downloadDialog = null;
                                                }
                                                Toast.makeText(context, "Download failed,please try again!", Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        });
                                    }
                                } else if (state == 3) {
                                    // Same catch-up as state 2, but for the install stage dialog
                                    // and install fields.
                                    if (firstPoll) {
                                        autoFinish = true;
                                        if (!noteShown) {
                                            requestOperation(new String[] { "note" });
                                        }
                                        postToUi(new Runnable() {
                                            public void run() {
                                                showStage(2);
                                            }
                                        });
                                        updateStep = 3;
                                    }
                                    // install_result 5 swaps the progress display for an install
                                    // error message; the isShown check makes this happen only
                                    // once, since the bar is hidden afterwards.
                                    if (installResult == 5) {
                                        postToUi(new Runnable() {
                                            public void run() {
                                                if (progressBar.isShown()) {
                                                    progressBar.setVisibility(GONE);
                                                    percentView.setVisibility(GONE);
                                                    messageView
                                                            .setText(context.getResources()
                                                                    .getString(
                                                                            R.string.fota_error_install));
                                                    if (pauseButton.isShown()) pauseButton.setVisibility(GONE);
                                                    if (resumeButton.isShown()) resumeButton.setVisibility(GONE);
                                                    if (!cancelButton.isShown()) cancelButton.setVisibility(GONE);
                                                }
                                            }
                                        });
                                    } else if (installResult == 2) {
                                        // install_result 2 forces the display to 100%.
                                        postToUi(new Runnable() {
                                            public void run() {
                                                setProgress(100);
                                            }
                                        });
                                    } else {
                                        // Any other install result reads install_progress as a
                                        // plain percentage, not as a "done,total" pair; a
                                        // non-integer value ends this tick through the
                                        // NumberFormatException handler.
                                        final int progress = Integer.valueOf(installProgress);
                                        postToUi(new Runnable() {
                                            public void run() {
                                                setProgress(progress);
                                            }
                                        });
                                    }
                                } else if (state == 4) {
                                    // Reboot-stage catch-up: only the dialog switch, since no
                                    // progress is polled in this state.
                                    if (firstPoll) {
                                        autoFinish = true;
                                        if (!noteShown) {
                                            requestOperation(new String[] { "note" });
                                        }
                                        postToUi(new Runnable() {
                                            public void run() {
                                                showStage(3);
                                            }
                                        });
                                    }
                                } else return;
                            }
                            // Reached only for states 1 to 4; states outside 0 to 4 returned
                            // earlier without touching firstPoll or lastState.
                            if (firstPoll) firstPoll = false;
                            // Edge detection against the previous tick: entering state 3 moves the
                            // poll to install fields, restarts the dot cycle and switches the
                            // dialog to the install stage.
                            if (lastState != 3 && state == 3) {
                                updateStep = 3;
                                postToUi(new Runnable() {
                                    public void run() {
                                        dotsStep = 0;
                                        showStage(2);
                                    }
                                });
                            }
                            // Entering state 4 sets updateStep to 4, so later polls send only
                            // "get", and switches the dialog to the reboot stage.
                            if (lastState != 4 && state == 4) {
                                updateStep = 4;
                                postToUi(new Runnable() {
                                    public void run() {
                                        showStage(3);
                                    }
                                });
                            }
                            // Saved only after a parsed, non-idle reply, which is what the
                            // IOException branch below reads.
                            lastState = state;
                        } catch (NumberFormatException e) {
                            // A non-integer field drops the reply; flags and lastState stay as
                            // they were.
                            e.printStackTrace();
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // When the device stops answering, the last known state picks the broadcast:
                    // during a download a data failure, after state 4 a reboot notice.
                    if (lastState == 2) {
                        Intent intent = new Intent();
                        intent.setAction("com.sydalia.fail.get.data");
                        getContext().sendBroadcast(intent);
                    } else if (lastState == 4) {
                        logMessage("update_state restart close.");
                        Intent intent = new Intent();
                        intent.setAction("broadcast_action.reboot_device");
                        getContext().sendBroadcast(intent);
                    }
                }
            }
        };
        // Fixed-delay schedule with no initial wait: the first poll runs at once, and since a
        // Timer has a single thread, a slow request delays the next tick instead of overlapping
        // it.
        pollTimer.schedule(pollTask, 0, 1000);
    }

    // Debounces button clicks to at most one every two seconds.
    public boolean canClickNow() {
        // Accepts a click only when more than 2000 ms have passed since the last accepted one; for
        // example, clicks at 10000 and 11500 ms accept the first and drop the second.
        long newClickTime = System.currentTimeMillis();
        if (newClickTime - lastClickTime > 2 * 1000) {
            lastClickTime = newClickTime;
            return true;
        }
        return false;
    }

    // Sends the given FOTA operations to the device on a background thread.
    public void requestOperation(final String... ops) {
        // Copies the ops into the form fields; "curr" and "note" are one-shot, and a repeat of
        // either drops the whole request, including any other ops passed with it.
        if (ops == null) return;
        final List<String> opList = new ArrayList<String>();
        for (int i = 0; i < ops.length; i++) {
            opList.add(ops[i]);
            if (ops[i].equals("curr")) {
                // The flag is set before the request is sent, so polls arriving while it is in
                // flight do not queue a second "curr".
                if (checkDone) return;
                else checkDone = true;
            }
            if (ops[i].equals("note")) {
                if (noteShown) return;
                else noteShown = true;
            }
        }
        // Each call gets its own thread, so several operations can be in flight and their replies
        // can reach the UI in any order.
        new Thread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override public void run() {
                Log.v("ADDC", "run operation." + ops[0]);
                HttpPost postRequest = UiUtils.createPost(MainActivity.getBaseUrl() + "wxml/fota_op.xml");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Every op becomes a form field with value "1"; for example ("pause") posts
                // pause=1.
                for (int j = 0; j < opList.size(); j++) {
                    params.add(new BasicNameValuePair(opList.get(j), "1"));
                }
                try {
                    postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // The reply carries every op field; the version fields use "-1" for no data and
                // the control fields use 0 to trigger the UI changes below.
                DefaultHttpClient httpClient = UiUtils.createHttpClient(8000);
                try {
                    HttpResponse response = httpClient.execute(postRequest);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String str = EntityUtils.toString(response.getEntity());
                        Logger.debug("op_fota后结果：" + str);
                        try {
                            // A single non-integer control field discards the version and note
                            // strings too, and the catch below only closes the stage dialog.
                            final String curVer = XmlTextUtils.extractBetween(str, "<curr_ver>", "</curr_ver>");
                            final String note = XmlTextUtils.extractBetween(str, "<note>", "</note>");
                            final int check = Integer.valueOf(XmlTextUtils.extractBetween(str, "<check>", "</check>"));
                            final int pauseFlag = Integer.valueOf(XmlTextUtils.extractBetween(str, "<download_pause>",
                                    "</download_pause>"));
                            final int resumeFlag = Integer.valueOf(XmlTextUtils.extractBetween(str, "<download_resume>",
                                    "</download_resume>"));
                            final int cancelDl = Integer.valueOf(XmlTextUtils.extractBetween(str, "<cancel_dl>",
                                    "</cancel_dl>"));
                            final int cancelInstall = Integer.valueOf(XmlTextUtils.extractBetween(str, "<cancel_install>",
                                    "</cancel_install>"));
                            postToUi(new Runnable() {
                                public void run() {
                                    // "-1" marks an absent field; other values are JSON strings
                                    // parsed by applyCurrentVersion and showNewVersion.
                                    if (!curVer.equals("-1")) {
                                        applyCurrentVersion(curVer);
                                    }
                                    // A note means an update exists, so the page shows its details
                                    // and rebinds the buttons for download.
                                    if (!note.equals("-1")) {
                                        showNewVersion(note);
                                        bindActionButtons();
                                    }
                                    // Pause and resume acknowledgements swap the two buttons;
                                    // pauseButton and resumeButton must exist, so these replies
                                    // rely on showStage having built the dialog.
                                    if (pauseFlag == 0) {
                                        pauseButton.setVisibility(GONE);
                                        resumeButton.setVisibility(VISIBLE);
                                    }
                                    if (resumeFlag == 0) {
                                        pauseButton.setVisibility(VISIBLE);
                                        resumeButton.setVisibility(GONE);
                                    }
                                    // A cancelled download or install returns the page to its idle
                                    // check state and closes the stage dialog.
                                    if (cancelDl == 0) {
                                        resetCheckButton();
                                        dismissDownloadDialog();
                                    }
                                    if (cancelInstall == 0) {
                                        resetCheckButton();
                                        dismissDownloadDialog();
                                    }
                                }
                            });
                        } catch (NumberFormatException e) {
                            // An unparseable reply closes the stage dialog, so the next stage
                            // rebuilds it.
                            e.printStackTrace();
                            postToUi(new Runnable() {
                                public void run() {
                                    dismissDownloadDialog();
                                }
                            });
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed connection closes the stage dialog and broadcasts the data failure,
                    // the same action the poll loop uses during downloads.
                    postToUi(new Runnable() {
                        public void run() {
                            dismissDownloadDialog();
                        }
                    });
                    Intent intent = new Intent();
                    intent.setAction("com.sydalia.fail.get.data");
                    context.sendBroadcast(intent);
                }
            }
        }).start();
    }

    private void logMessage(String s) {
        Log.v("AC", s);
    }

    /**
     * Expects startPolling to have run since the last stop, because it dereferences and then nulls
     * both timer objects.
     */
    public void stopPolling() {
        pollTask.cancel();
        pollTimer.cancel();
        pollTask = null;
        pollTimer = null;
    }

    /**
     * Clears checkDone and noteShown so the poll loop and the check reply can fetch version and
     * note again, and sets updateStep 1 so polls ask for check_result.
     */
    public void startCheck() {
        updateStep = 1;
        checkDone = false;
        noteShown = false;
        // pendingCheck lets an idle-state poll close the wait spinner opened by the check click.
        pendingCheck = true;
        requestOperation(new String[] { "check" });
    }

    public void cancelCheck() {
        requestOperation(new String[] { "uncheck" });
    }

    /**
     * updateStep 2 makes the next polls ask for dl_result and dl_progress.
     */
    public void startDownload() {
        updateStep = 2;
        requestOperation(new String[] { "download" });
    }

    /**
     * Reads current_version from the JSON reply and shows it at a size fitted to the page width; a
     * missing key or a non-JSON string leaves the line hidden.
     */
    private void applyCurrentVersion(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            String currentVersion = (String) jsonObj.get("current_version");
            String text = currentVersionLabel + currentVersion;
            // Width available to the line: screen width less both paddings, the same width the
            // panel gets in initViews.
            int width = getContext().getResources().getDisplayMetrics().widthPixels - leftPadding - rightPadding;
            int calculatedTextSize = CommonDialog.fitTextSize(getContext(), 18, width, text);
            currentVersionView.setTextSize(calculatedTextSize);
            currentVersionView.setText(text);
            currentVersionView.setVisibility(VISIBLE);
            // Set again here so a version shown from a reply also keeps the poll loop from
            // requesting "curr".
            checkDone = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the note JSON (release_version, size, date, release_note) into three info lines plus
     * the release text; if any key is missing, the JSONException leaves the view unchanged.
     */
    private void showNewVersion(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            String releaseVersion = (String) jsonObj.get("release_version");
            String dataSize = (String) jsonObj.get("size");
            String buildDate = (String) jsonObj.get("date");
            // Stored before the size is parsed, so a non-numeric size still leaves newVersion set
            // for the reboot message.
            newVersion = releaseVersion;
            // Size in MB, truncated to two decimals
            int sizeMb = (int) (Integer.valueOf(dataSize) * 1.0f / 1024 / 1024 * 100);
            // For example, 1234567 bytes gives 1.1773 MB, times 100 is 117.73, truncated to 117,
            // shown as 1.17.
            float str = sizeMb / 100.0f;
            // Trims an ISO-style timestamp: ".000" and "Z" are removed and "T" becomes a space
            // between date and time.
            buildDate = buildDate.replace(".000", "").replace("Z", "").replace("T", " ");
            String text1 = newVersionLabel + releaseVersion;
            String text2 = sizeLabel + str;
            String text3 = dateLabel + buildDate;
            if (infoLines == null) {
                infoLines = new String[3];
            }
            infoLines[0] = text1;
            infoLines[1] = text2;
            infoLines[2] = text3;
            // The longest of the three lines sets the shared text size, so every line fits at the
            // same size.
            String longest;
            if (text1.length() > text2.length()) longest = text1;
            else longest = text2;
            if (longest.length() > text3.length()) longest = longest;
            else longest = text3;
            // One extra largeGap is reserved beyond the side paddings, which makes this width
            // smaller than the one used for the current-version line.
            int margins = leftPadding + rightPadding + largeGap;
            int size = getContext().getResources().getDisplayMetrics().widthPixels - margins;
            int calculatedTextSize = CommonDialog.fitTextSize(getContext(), 18, size, longest);
            // The "M" after the size is the megabyte unit that sizeLabel plus the number does not
            // carry.
            String verText = text1 + "\n" + text2 + "M\n" + text3;
            String releaseNote = (String) jsonObj.get("release_note");
            // Windows line endings become "\n" so the TextView does not show a stray carriage
            // return.
            releaseNote = releaseNote.replace("\r\n", "\n");
            newVersionView.setTextSize(calculatedTextSize);
            newVersionView.setText(verText);
            releaseNoteView.setText(releaseNote);
            newVersionView.setVisibility(VISIBLE);
            releaseNoteView.setVisibility(VISIBLE);
            // Marks the note as handled so the poll loop stops asking for "note" until startCheck
            // clears it.
            noteShown = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the page from "check" to "download" once a note arrives; cancelCheckButton gets a
     * handler but keeps whatever visibility it has, which resetCheckButton sets to GONE.
     */
    private void bindActionButtons() {
        cancelCheckButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                resetCheckButton();
                cancelCheck();
            }
        });
        mainButton.setText(downloadText);
        mainButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startDownload();
                // The download dialog opens on the click, before any poll reports state 2.
                showStage(1);
            }
        });
        // Closes the "checking" spinner, because a note is the successful end of a check.
        dismissWaitDialog();
    }

    /**
     * Restores the idle page: default release text, hidden version details and a main button that
     * starts a new check behind a spinner.
     */
    private void resetCheckButton() {
        newVersionView.setVisibility(GONE);
        releaseNoteView.setText(context.getResources().getString(R.string.update_str));
        cancelCheckButton.setVisibility(GONE);
        mainButton.setText(checkText);
        mainButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showWaitDialog(context.getResources().getString(R.string.fota_checkversion_wait));
                startCheck();
            }
        });
    }

    /**
     * The spinner is built once and reused; its message is set only when built, so later calls
     * with other text still show the first message.
     */
    private void showWaitDialog(String text) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(getContext());
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Neither back nor outside taps close it, so it stays up until dismissWaitDialog runs
            // after a check result or a note.
            waitDialog.setCancelable(false);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setIndeterminate(true);
            waitDialog.setMessage(text);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                }
            });
            waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
        waitDialog.show();
    }

    public void dismissWaitDialog() {
        if ((waitDialog != null) && waitDialog.isShowing()) waitDialog.cancel();
    }

    /**
     * Updates the bar and the percent text; 100 is shown plainly, and other values get a cycling
     * trail of dots while the download is not paused.
     */
    public void setProgress(int value) {
        if (value == 100) {
            progressBar.setProgress(100);
            percentView.setText("100%");
        } else {
            progressBar.setProgress(value);
            // A pause resets the cycle, so a paused display shows the bare percentage.
            if (downloadPaused && dotsStep != 0) dotsStep = 0;
            // The counter runs 0 to 3, wrapping after 3; for example, successive calls at 40 show
            // "40%", "40%.", "40%..", "40%...", then "40%" again.
            if (dotsStep > 3) dotsStep = 0;
            // Only the text is clamped at 0; the bar has already received the raw value.
            if (value < 0) value = 0;
            String percent = value + "%";
            // Animated trailing dots while the download is running
            if (dotsStep != 0) {
                if (dotsStep == 1) {
                    percent += ".";
                } else if (dotsStep == 2) {
                    percent += "..";
                } else if (dotsStep == 3) {
                    percent += "...";
                }
            }
            // The counter advances only while the download runs, and each poll tick makes one
            // call, so the dots move once per second.
            if (!downloadPaused) dotsStep++;
            percentView.setText(percent);
        }
    }

    /**
     * Dot-animation counter shared by setProgress and by the install-stage transition in the poll
     * loop, which resets it.
     */
    int dotsStep = 0;

    // Shows the progress dialog for the given stage: 1 download, 2 install, 3 reboot.
    public void showStage(int stage) {
        // Builds the dialog on first use, or after dismissDownloadDialog nulls it, then applies
        // the requested stage to the shared views.
        if (downloadDialog == null) {
            downloadDialog = new Dialog(context, R.style.Dialog_NoFrameDialog);
            Window window = downloadDialog.getWindow();
            window.setContentView(R.layout.dlg_peogress);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.9f;
            window.setAttributes(lp);
            downloadDialog.setCancelable(false);
            downloadDialog.setCanceledOnTouchOutside(false);
            // The wake lock is tied to the dialog's lifetime: taken when it shows and released
            // when it is dismissed.
            downloadDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                    acquireWakeLock();
                }
            });
            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    releaseWakeLock();
                }
            });
            // Shown before the child views are looked up; the lookups below go through the window
            // whose content view was set above.
            downloadDialog.show();
            titleView = (TextView) window.findViewById(R.id.txtTitle);
            percentView = (TextView) window.findViewById(R.id.txtProgress);
            messageView = (TextView) window.findViewById(R.id.txtMsg);
            progressBar = (ProgressBar) window.findViewById(R.id.pbProgress);
            cancelButton = (Button) window.findViewById(R.id.btnCancel);
            pauseButton = (Button) window.findViewById(R.id.btnPause);
            resumeButton = (Button) window.findViewById(R.id.btnResume);
            rebootButton = (Button) window.findViewById(R.id.btnReboot);
            titleView.setText(context.getResources().getString(R.string.fota_dialog_titledownload));
            messageView.setText("");
            cancelButton.setText(context.getResources().getString(R.string.fota_dialog_cancel));
            pauseButton.setText(context.getResources().getString(R.string.fota_dialog_pause));
            resumeButton.setText(context.getResources().getString(R.string.fota_dialog_continue));
            rebootButton.setText(context.getResources().getString(R.string.fota_dialog_reboot));
            cancelButton.setVisibility(GONE);
        }
        // Stage 1 resets the display to 0% and shows only the pause button; the poll loop later
        // swaps pause and resume from dl_result.
        if (stage == 1) {
            titleView.setText(context.getResources().getString(R.string.fota_dialog_titledownload));
            percentView.setText("0%");
            // batteryLevel equal to 5 selects a different download message; any other value gets
            // the standard one.
            if (MetroMainAct.batteryLevel == 5) {
                messageView.setText(context.getResources().getString(R.string.download_difi_str));
            } else {
                messageView.setText(context.getResources().getString(R.string.download_str));
            }
            progressBar.setProgress(0);
            resumeButton.setVisibility(GONE);
            pauseButton.setVisibility(VISIBLE);
            cancelButton.setVisibility(GONE);
            rebootButton.setVisibility(GONE);
            // Pause and resume share one two-second debounce, so a fast pause and resume pair
            // sends only the first.
            pauseButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Logger.debug("点击的是暂停按钮");
                    if (canClickNow()) requestOperation(new String[] { "pause" });
                }
            });
            resumeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Logger.debug("点击的是继续按钮");

                    if (canClickNow())
                            requestOperation(new String[] { "resume" });
                }
            });
            // The cancel handlers are bound even though every stage here leaves cancelButton
            // hidden.
            cancelButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    requestOperation(new String[] { "cancel_dl" });
                }
            });
        } else if (stage == 2) {
            // Stage 2 hides every control, so an install cannot be paused or cancelled from this
            // dialog.
            MetroMainAct.resumed = true;
            titleView.setText(context.getResources().getString(R.string.fota_dialog_titleinstall));
            cancelButton.setVisibility(GONE);
            pauseButton.setVisibility(GONE);
            resumeButton.setVisibility(GONE);
            rebootButton.setVisibility(GONE);
            percentView.setText("0%");
            progressBar.setProgress(0);
            messageView.setText(context.getResources().getString(R.string.install_str));
            cancelButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    requestOperation(new String[] { "cancel_install" });
                }
            });
        } else if (stage == 3) {
            MetroMainAct.resumed = true;
            // Requires the context to be an Activity; the editor is kept so the reboot click can
            // clear the same preferences file.
            prefsEditor = ((Activity) context).getSharedPreferences("sharedpreferences_hello", Context.MODE_PRIVATE)
                    .edit();
            // Committed at once, so the flag is stored even if the reboot button is never pressed.
            prefsEditor.putString("logoflag", "4");
            prefsEditor.commit();
            percentView.setText("100%");
            progressBar.setProgress(100);
            titleView.setText(context.getResources().getString(R.string.fota_dialog_titlereboot));
            // Names the new version when a note was loaded in this page's life, and uses a generic
            // message otherwise.
            if(newVersion != null) {
                messageView.setText(context.getResources().getString(R.string.fota_dialog_rebootmsg)
                        + newVersion + ".\n" + context.getResources().getString(R.string.fota_dialog_rebootmsgtail));
            } else {
                messageView.setText(context.getResources().getString(R.string.fota_dialog_rebootmsgall));
            }
            cancelButton.setVisibility(GONE);
            pauseButton.setVisibility(GONE);
            resumeButton.setVisibility(GONE);
            rebootButton.setVisibility(VISIBLE);
            rebootButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    MetroMainAct.fotaShown = true;
                    if(prefsEditor != null) {
                        // clear() followed by commit removes every key in this preferences file,
                        // including the logoflag written when the stage opened.
                        prefsEditor.clear();
                        prefsEditor.commit();
                    }
                    // The dialog closes before the loading notice opens, which also releases the
                    // wake lock through the dismiss listener.
                    dismissDownloadDialog();
                    LoadingDialog.show(
                            context,
                            "",
                            context.getResources().getString(
                                    R.string.fota_dialog_rebootwarning));
                    // The reboot request goes out last; a lost connection seen by the poll loop
                    // afterwards, with lastState 4, is reported by the reboot broadcast.
                    requestOperation(new String[] { "reboot" });
                }
            });
        }
    }

    public void dismissDownloadDialog() {
        // Nulling the field makes the next showStage build a new dialog and look up its views
        // again.
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Takes the lock only once; later calls while a lock is held do nothing.
     */
    public void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "example_app:waitLock");
            // With reference counting off, one release frees the lock however many times acquire
            // ran.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    /**
     * Called from the dialog's dismiss listener; it is safe to call when no lock exists, and it
     * clears the field so the next dialog show takes a new one.
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Casts the context to Activity, so the page must be built with an Activity context; any other
     * context throws ClassCastException on the first posted update.
     */
    private void postToUi(Runnable action) {
        ((Activity) context).runOnUiThread(action);
    }
}
