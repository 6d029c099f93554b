/*
 * Shows a router's basic Wi-Fi settings (SSID, open or secured mode, Wi-Fi key, login password) as
 * a form built in code, loads the current values over HTTP and posts edits back. The constructor
 * builds the rows and starts fetchBasicSettings. That fetch fills the static RouterSettings fields
 * and the saved* snapshot, then chains fetchWifiSettings, which posts populateForm to the UI
 * thread. Apply runs a WEP length check and then validateAndApply, which compares the form with
 * the snapshot and validates lengths. It then calls submitSettings, either directly or after a
 * confirm dialog that sets restartRequested.
 */
package com.zennora.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.pakistan.mobilink.jazzwifi.R;
import com.pages.log.Logger;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResourceUtils;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The empty update() means the form loads only once, during construction. Later reloads happen
 * only by building a new instance.
 */
public class SettingBasicSetting extends LinearLayout implements Refreshable {
    /**
     * Size in sp used for labels, inputs and spinner items. The constructor replaces this default
     * of 15 through initTextSize before any row is built.
     */
    int textSize = 15;
    LinearLayout wifiKeyRow;
    LinearLayout contentLayout;
    EditText ssidInput;
    Spinner securitySpinner;
    /**
     * The snapshot of values read from the router. These stay null until the fetch threads fill
     * them, and validateAndApply compares them with the form to see whether anything changed.
     */
    private String savedWifiKey = null;
    /**
     * Set by validateAndApply just before submitSettings runs. It picks the restart value of the
     * second post and turns off the logout that follows a successful save.
     */
    private boolean restartRequested = false;

    /**
     * Stays -1 until populateForm sets 0 (open) or 1 (secured) from the router's encryption type.
     */
    private int savedSecurityPosition = -1;
    private String savedLoginPassword = null;
    private String savedSsid = null;
    TextListAdapter securityAdapter;
    LinearLayout wifiKeyCheckRow;
    EditText wifiKeyInput;
    EditText loginPasswordInput;
    /**
     * Static, so it is shared by every instance and by the static setTitleParams. Each
     * construction recomputes it from that instance's textSize.
     */
    public static int titleWidth = 20;

    public SettingBasicSetting(Context context) {
        super(context);
        initTextSize();
        Paint p = new Paint();
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(UiUtils.spToPx(getContext(), textSize));
        // Label column width is the bold width of "Login Password:" at textSize plus 10 dp. Adding
        // 0.5f before the int cast rounds to the nearest pixel, so 123.6 px becomes 124.
        titleWidth = (int) (p.measureText("Login Password:") + UiUtils.dpToPx(getContext(), 10) + 0.5f);
        int padding = UiUtils.dpToPx(getContext(), 10);
        this.setOrientation(VERTICAL);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(padding, padding, padding, padding);
        contentLayout.setLayoutParams(layoutParams);
        addView(contentLayout);

        // Each builder appends its row to contentLayout, so this call order is the on-screen
        // order. All rows, and their inputs, must exist before populateForm can run on the fetched
        // data.
        buildSsidRow();
        buildSecurityRow();
        buildWifiKeyRows();
        buildLoginPasswordRows();
        setupApplyButton();
        // On success this dialog is closed by fetchBasicSettings after its 500 ms pause. On HTTP
        // errors or exceptions, notifyFetchFailed closes it.
        LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
        fetchBasicSettings();

    }

    private void initTextSize() {
        // The returned size replaces textSize. That size is then used to measure titleWidth, so
        // this call must come first in the constructor.
        textSize = CommonDialog.fitTextSize(getContext(), textSize, UiUtils.dpToPx(getContext(), 25), " Login Password:  Samplenet-M25X1H-XXXX ");
    }

    private Button createButton(String text) {
        Context context = getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Five dp rounded to pixels. At density 2.0 that is 10 px, which gives 20 px of horizontal
        // text padding and a 10 px right margin.
        int padding = (int) (metrics.density * 5 + 0.5f);
        Button button = new Button(context);
        button.setTextSize(15);
        button.setTextColor(Color.BLACK);
        button.setText(text);
        button.setBackgroundResource(R.drawable.bg_btn_custom);
        button.setPadding(padding * 2, 0, padding * 2, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.topMargin = (int) (metrics.density * 10 + 0.5f);
        params.rightMargin = padding;

        button.setLayoutParams(params);
        // The button is added to contentLayout here as a side effect, so it appears below every
        // row built before setupApplyButton.
        contentLayout.addView(button);
        return button;
    }

    /**
     * It also styles CheckBoxes. Only EditText instances are forced to a single line and get the
     * input style; plain labels and CheckBoxes get just the colour and size.
     */
    private void styleLabel(TextView v) {
        v.setTextColor(Color.BLACK);
        v.setTextSize(textSize);
        if (v instanceof EditText) {
            v.setSingleLine();
            UiUtils.applyInputStyle((EditText) v);
        }
    }

    /**
     * Unlike styleLabel, this allows multi-line text in the field.
     */
    private void styleInput(EditText input) {
        input.setTextColor(Color.BLACK);
        input.setTextSize(textSize);
        input.setSingleLine(false);
        UiUtils.applyInputStyle(input);
    }

    private void fetchBasicSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The host comes from ResourceUtils.getRouterHost here, while
                    // fetchWifiSettings and submitSettings build their URLs from
                    // MainActivity.getBaseUrl.
                    String url = "http://" + ResourceUtils.getRouterHost()
                            + "/mark_set_basic.w.xml";
                    HttpGet request = UiUtils.createGet(url);
                    DefaultHttpClient client = UiUtils.getHttpClient();
                    HttpResponse response;
                    response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(response
                                .getEntity());
                        boolean shouldProceed = false;
                        int tn1 = result.indexOf("<ssid>");
                        int tn2 = result.indexOf("<sec_mode>");
                        int tn3 = result.indexOf("<wifikey>");
                        int tn4 = result.indexOf("<loginpwd>");
                        // All four tags must appear in the body. If any is missing, the response
                        // counts as not data, and the branch below broadcasts auth-lost or
                        // fetch-failed instead. The <wifikey> tag only has to be present; the key
                        // itself comes from the second request.
                        if (tn1 != -1 && tn2 != -1 && tn3 != -1 && tn4 != -1) {
                            shouldProceed = true;
                            RouterSettings.ssid = XmlTextUtils.extractBetween(result, "<ssid>", "</ssid>");
                            String encryptionMode = XmlTextUtils.extractBetween(result,
                                    "<sec_mode>", "</sec_mode>");
                            // Only characters 0 and 2 of the sec_mode text are kept, as the
                            // encryption and WPA codes. A value shorter than three characters
                            // throws inside the try, which ends in notifyFetchFailed.
                            RouterSettings.encType = encryptionMode.substring(0, 1);
                            RouterSettings.wpaMode = encryptionMode.substring(2, 3);
                            Log.v("ADDC", "ConfigGalley._sec_mode_enc->" + RouterSettings.encType);
                            Log.v("ADDC", "ConfigGalley._sec_mode_wpa->" + RouterSettings.wpaMode);
                            RouterSettings.loginPwd = XmlTextUtils.extractBetween(result,
                                    "<loginpwd>", "</loginpwd>");
                            savedLoginPassword = RouterSettings.loginPwd;
                            savedSsid = RouterSettings.ssid;
                            // This starts a second thread. It runs while this thread sleeps and
                            // dismisses the dialog, so the dialog can close before populateForm
                            // has filled the fields.
                            fetchWifiSettings();
                        }
                        if (!shouldProceed) {
                            // Without the expected tags, UiUtils.isAuthLost decides between the
                            // session-lost broadcast and the generic fetch-failed broadcast.
                            if (UiUtils.isAuthLost(result)) {// session expire
                                Intent intenet = new Intent();
                                intenet.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(intenet);
                            } else {
                                Intent intenet = new Intent();
                                intenet.setAction("com.sydalia.fail.get.data");
                                getContext().sendBroadcast(intenet);
                            }
                        } else {
                            // Waits 500 ms before dismissing the loading dialog on the UI thread.
                            Thread.sleep(500);
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                }
                            });
                        }
                    } else {
                        notifyFetchFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFetchFailed();
                }
            }
        }).start();
    }

    private void fetchWifiSettings() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String url = MainActivity.getBaseUrl() + "mark_set_wifi.w.xml";
                HttpGet request = UiUtils.createGet(url);
                HttpResponse response;
                DefaultHttpClient client = UiUtils.getHttpClient();
                try {
                    response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(response
                                .getEntity());
                        // The Wi-Fi key comes from the <key> element of the separate Wi-Fi XML. It
                        // is stored both in RouterSettings and as the savedWifiKey snapshot.
                        RouterSettings.wifiKey = XmlTextUtils.extractBetween(result, "<key>", "</key>");
                        savedWifiKey = RouterSettings.wifiKey;
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // populateForm changes views, so it is posted to the UI thread
                                // instead of being called from this worker thread.
                                populateForm();
                            }
                        });
                    } else {
                        notifyFetchFailed();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    notifyFetchFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyFetchFailed();
                }
            }
        }).start();
    }

    /**
     * This is safe to call from the worker threads because all its work is posted to the UI
     * thread. It sends the same fail action as the missing-tags case in fetchBasicSettings.
     */
    private void notifyFetchFailed() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                Toast.makeText(getContext(), R.string.getting_data_failed,
                        Toast.LENGTH_SHORT).show();
                Intent intenet1 = new Intent();
                intenet1.setAction("com.sydalia.fail.get.data");
                getContext().sendBroadcast(intenet1);
            }
        });
    }

    /**
     * Copies the static RouterSettings values into the form. Text fields are overwritten on every
     * call, but the spinner is set up only while securityAdapter is null, so a later call does not
     * reset the user's security choice.
     */
    private void populateForm() {
        if (RouterSettings.ssid != null) {
            ssidInput.setText(RouterSettings.ssid);
        }
        if (securityAdapter == null && RouterSettings.encType != null) {
            // Encryption type "0" maps to the open entry at position 0. Any other value, such as
            // "1" or "4", maps to the secured entry at position 1.
            boolean securityListener = !RouterSettings.encType.equals("0");
            ArrayList<String> list = new ArrayList<String>();
            list.add(getContext().getResources().getString(
                    R.string.quicksetting_securitymode_open));
            list.add(getContext().getResources().getString(
                    R.string.quicksetting_securitymode_secur));
            securityAdapter = new TextListAdapter(list, textSize, getContext());
            securitySpinner.setAdapter(securityAdapter);
            securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    // Position 0 is the open entry, added first to the list above. Choosing it
                    // hides both Wi-Fi key rows, and position 1 shows them.
                    if (arg2 == 0) { // open
                        wifiKeyRow.setVisibility(View.GONE);
                        wifiKeyCheckRow.setVisibility(View.GONE);
                    } else { // security
                        wifiKeyRow.setVisibility(View.VISIBLE);
                        wifiKeyCheckRow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
            if (!securityListener) {
                // The position recorded here is the baseline that validateAndApply compares
                // against. The row visibility is set directly as well, so the form is right even
                // before the listener fires.
                savedSecurityPosition = 0;
                securitySpinner.setSelection(0, true);
                wifiKeyRow.setVisibility(View.GONE);
                wifiKeyCheckRow.setVisibility(View.GONE);
            } else {
                savedSecurityPosition = 1;
                securitySpinner.setSelection(1, true);
                wifiKeyRow.setVisibility(View.VISIBLE);
                wifiKeyCheckRow.setVisibility(View.VISIBLE);
            }
        }
        if (RouterSettings.wifiKey != null) {
            wifiKeyInput.setText(RouterSettings.wifiKey);
        }
        if (RouterSettings.loginPwd != null) {
            loginPasswordInput.setText(RouterSettings.loginPwd);
        }

    }

    @Override
    public void update() {

    }

    /**
     * Fixes the width to titleWidth so labels line up in one column. Since titleWidth is static,
     * the value comes from the most recently constructed instance.
     */
    public static final void setTitleParams(TextView textView) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(titleWidth, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lp);
    }

    private void buildSsidRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyLinearLayoutParams(row);

        TextView label = new TextView(getContext());
        styleLabel(label);
        label.setText(ResourceUtils.getString(getContext(), R.string.quicksetting_wifissid));
        label.setFocusableInTouchMode(true);
        setTitleParams(label);
        row.addView(label);

        ssidInput = UiUtils.createInput(row);
        // The SSID field is capped at 32 characters.
        UiUtils.setMaxLength(ssidInput, 32);
        styleInput(ssidInput);

        contentLayout.addView(row);

    }

    private void buildSecurityRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyLinearLayoutParams(row);

        TextView label = new TextView(getContext());
        styleLabel(label);
        label.setText(ResourceUtils.getString(getContext(),
                R.string.quicksetting_securitymode));
        // Sizes the label through UiUtils.setFixedWidth instead of setTitleParams, but with the
        // same titleWidth, so the spinner lines up with the text inputs.
        UiUtils.setFixedWidth(label, titleWidth);
        row.addView(label);

        securitySpinner = new Spinner(getContext());
        securitySpinner.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.addView(securitySpinner);
        row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        contentLayout.addView(row);
    }

    /**
     * Both rows are kept in fields so the spinner listener and populateForm can hide or show them
     * together. The second row's blank label of titleWidth pushes the "show key" checkbox into the
     * input column.
     */
    private void buildWifiKeyRows() {
        LinearLayout row = new LinearLayout(getContext());
        wifiKeyRow = row;
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyLinearLayoutParams(row);

        TextView label = new TextView(getContext());
        styleLabel(label);
        label.setText(ResourceUtils.getString(getContext(), R.string.quicksetting_wifikey));
        setTitleParams(label);
        row.addView(label);

        wifiKeyInput = UiUtils.createInput(row);
        UiUtils.setMaxLength(wifiKeyInput, 32);
        styleInput(wifiKeyInput);
        // The key starts masked; the checkbox below switches it between masked and visible.
        UiUtils.setPasswordVisible(wifiKeyInput, false);

        int padding = UiUtils.dpToPx(getContext(), 10);
        row.setPadding(0, padding, 0, 0);
        contentLayout.addView(row);

        row = new LinearLayout(getContext());
        wifiKeyCheckRow = row;
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyLinearLayoutParams(row);

        label = new TextView(getContext());
        styleLabel(label);
        label.setText("");
        UiUtils.setFixedWidth(label, titleWidth);

        row.addView(label);

        CheckBox cb = new CheckBox(getContext());
        // A CheckBox is not an EditText, so styleLabel only sets its colour and size here.
        styleLabel(cb);

        cb.setText(ResourceUtils.getString(getContext(), R.string.quicksetting_wifikey_showwifikey));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                UiUtils.setPasswordVisible(wifiKeyInput, arg1);
            }
        });
        row.addView(cb);
        row.setPadding(0, padding, 0, 0);
        contentLayout.addView(row);

    }

    /**
     * Same layout as the Wi-Fi key rows, but these rows are never hidden, because the login
     * password applies in both open and secured mode.
     */
    private void buildLoginPasswordRows() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyLinearLayoutParams(row);

        TextView label = new TextView(getContext());
        styleLabel(label);
        label.setText(ResourceUtils.getString(getContext(),
                R.string.quicksetting_loginpassword));
        setTitleParams(label);
        row.addView(label);

        loginPasswordInput = UiUtils.createInput(row);
        UiUtils.setMaxLength(loginPasswordInput, 32);
        styleInput(loginPasswordInput);
        UiUtils.setPasswordVisible(loginPasswordInput, false);

        int padding = UiUtils.dpToPx(getContext(), 10);
        row.setPadding(0, padding, 0, 0);
        contentLayout.addView(row);

        row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyLinearLayoutParams(row);

        label = new TextView(getContext());
        styleLabel(label);
        label.setText("");
        UiUtils.setFixedWidth(label, titleWidth);
        row.addView(label);

        CheckBox rememberPassword = new CheckBox(getContext());
        rememberPassword.setTextSize(textSize);
        rememberPassword.setText(ResourceUtils.getString(getContext(),
                R.string.quicksetting_loginpassword_showloginpassword));
        styleLabel(rememberPassword);
        rememberPassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean arg1) {
                        UiUtils.setPasswordVisible(loginPasswordInput, arg1);
                    }
                });
        row.addView(rememberPassword);
        row.setPadding(0, padding, 0, 0);
        contentLayout.addView(row);

    }

    /**
     * The pre-check runs only when secured is selected and the router's type is "1". The raw key
     * length must then be 5 or 13: a 6-character key shows the WEP warning and stops here.
     * validateAndApply repeats this check with UiUtils.textLength.
     */
    void setupApplyButton() {
        Button btn = createButton(ResourceUtils.getString(getContext(), R.string.apply));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (securitySpinner.getSelectedItemPosition() != 0 && RouterSettings.encType.equals("1")) {
                    int wifiKeyLength = wifiKeyInput.getText().length();
                    if (wifiKeyLength != 5 && wifiKeyLength != 13) {
                        Toast.makeText(
                                getContext(),
                                ResourceUtils.getString(getContext(),
                                        R.string.wep_wordslengthlimite),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                validateAndApply();
            }
        });
    }

    /**
     * Shows the loading dialog, then on a worker thread posts the form to setting_basic.xml twice.
     * It may then log out, and finally reports the outcome on the UI thread.
     */
    public void submitSettings() {
        LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "";
                if (MainActivity.getBaseUrl().endsWith("/")) {
                    url = MainActivity.getBaseUrl() + "wxml/setting_basic.xml";
                } else {
                    url = MainActivity.getBaseUrl() + "/wxml/setting_basic.xml";
                }
                StringBuffer strBuff1 = new StringBuffer();
                HttpClient.appendParam(strBuff1, "ssid", UiUtils.encodeValue(ssidInput.getText().toString()));
                String stringPrefix1 = "";
                String stringPrefix2 = "";
                // The codes sent depend on the choice and the router state. Open sends 0/0.
                // Secured on a router that was open (encType and wpaMode both "0") sends 4/3.
                // Otherwise the router's existing codes are sent back unchanged.
                if (securitySpinner.getSelectedItemPosition() == 0) { // open
                    stringPrefix1 = "0";
                    stringPrefix2 = "0";
                } else {
                    if (RouterSettings.encType.equals("0")
                            && RouterSettings.wpaMode.equals("0")) { // No previous password
                        stringPrefix1 = "4";
                        stringPrefix2 = "3";
                    } else {
                        stringPrefix1 = RouterSettings.encType;
                        stringPrefix2 = RouterSettings.wpaMode;
                    }

                }

                Log.v("ADDC", "enc_s->" + stringPrefix1);
                Log.v("ADDC", "wpa_s->" + stringPrefix2);
                HttpClient.appendParam(strBuff1, "enc_type", stringPrefix1);
                HttpClient.appendParam(strBuff1, "wpa", stringPrefix2);
                HttpClient.appendParam(strBuff1, "key", UiUtils.encodeValue(wifiKeyInput.getText().toString()));
                HttpClient.appendParam(strBuff1, "password", UiUtils.encodeValue(loginPasswordInput.getText().toString()));
                // The first post always sends restart=0, whatever was chosen in the confirm
                // dialog.
                HttpClient.appendParam(strBuff1, "restart", "0");

                HttpClient.HttpResult result1 = HttpClient.post(url, strBuff1.toString());

                final String stringPrefix3 = stringPrefix1;
                final String stringPrefix4 = stringPrefix2;
                int operationResult = 0; //1 for success, 0 for fail

                // A code of 0 from HttpClient.post is the success path; any other code goes to
                // HttpClient.handleError and leaves operationResult at 0.
                if (result1.code == 0) {
                    String result = result1.body;
                    String errorCode = XmlTextUtils.extractBetween(result, "<ssid>", "</ssid>");
                    // A response with no <ssid> element counts as auth-lost or a generic error,
                    // and the thread returns without the final result toast.
                    if (errorCode == null) {
                        if (UiUtils.isAuthLost(result)) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
                                    LoadingDialog.dismiss();
                                }
                            });
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                        } else {
                            HttpClient.handleError(getContext());
                        }
                        return;
                    }

                    try {
                        // A number above 0 means the SSID was accepted, so the cached SSID is
                        // updated. A value that is not a number is caught and ignored, and
                        // processing goes on.
                        int errcode = Integer.valueOf(errorCode)
                                .intValue();
                        if (errcode > 0) {
                            RouterSettings.ssid = ssidInput.getText().toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each field's cache is updated only when the response flags that field with
                    // 1. Success as a whole (operationResult = 1) only needs the <ssid> element to
                    // be present.
                    if (result.indexOf("<sec_mode>1</sec_mode>") != -1) {
                        RouterSettings.encType = stringPrefix3;
                        RouterSettings.wpaMode = stringPrefix4;
                    }

                    if (result.indexOf("<key>1</key>") != -1) {
                        RouterSettings.wifiKey = wifiKeyInput.getText().toString();
                    }

                    if (result.indexOf("<login_pwd>1</login_pwd>") != -1) {
                        RouterSettings.loginPwd = loginPasswordInput.getText().toString();
                    }
                    operationResult = 1;

                    StringBuffer strBuff2 = new StringBuffer();
                    HttpClient.appendParam(strBuff2, "ssid", UiUtils.encodeValue(ssidInput.getText().toString()));
                    HttpClient.appendParam(strBuff2, "enc_type", stringPrefix1);
                    HttpClient.appendParam(strBuff2, "wpa", stringPrefix2);
                    HttpClient.appendParam(strBuff2, "key", UiUtils.encodeValue(wifiKeyInput.getText().toString()));
                    HttpClient.appendParam(strBuff2, "password", UiUtils.encodeValue(loginPasswordInput.getText().toString()));
                    // The second post repeats the same parameters, with restart set from
                    // restartRequested. Only the first response decides operationResult.
                    if (restartRequested) {
                        HttpClient.appendParam(strBuff2, "restart", "1");
                    } else {
                        HttpClient.appendParam(strBuff2, "restart", "0");
                    }

                    result1 = HttpClient.post(url, strBuff2.toString());

                } else {
                    HttpClient.handleError(getContext());
                }

                // Logout is attempted only after success without a restart. If the logout is
                // confirmed, the thread broadcasts, finishes the activity and returns, skipping
                // the result block below.
                if (restartRequested || operationResult == 0) {
                    //should not trigger logout
                } else {
                    HttpClient.HttpResult logoutResult = HttpClient.post(MainActivity.getBaseUrl() + "wxml/login_exit.xml", new String());
                    if (logoutResult.code == 0 && logoutResult.body.contains("<logout>1</logout>")) {
                        Intent intenet1 = new Intent();
                        intenet1.setAction("com.sydalia.fail.get.data");
                        getContext().sendBroadcast(intenet1);
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), R.string.quickaccess_logout, Toast.LENGTH_SHORT).show();
                                ((Activity) getContext()).finish();
                            }
                        });
                        return;
                    }
                }

                final int resultCode = operationResult;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 1) {
                            Toast.makeText(getContext(),
                                    R.string.operation_succeeds,
                                    Toast.LENGTH_SHORT).show();
                            // On success, the caller gets RESULT_OK with the boolean extra "END?"
                            // set to true before the activity finishes.
                            Intent data = new Intent();
                            Bundle b = new Bundle();
                            b.putBoolean("END?", true);
                            data.putExtras(b);
                            ((Activity) getContext()).setResult(
                                    Activity.RESULT_OK, data);
                            ((Activity) getContext()).finish();
                        } else if (resultCode == 0) {
                            Toast.makeText(getContext(),
                                    R.string.operation_failed,
                                    Toast.LENGTH_SHORT).show();
                        } else if (resultCode == -1) {
                            Toast.makeText(getContext(),
                                    R.string.operation_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                        LoadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns silently when the key, login password, security choice and SSID all match the
     * snapshot. It then checks the lengths: SSID at least 4, login password at least 5, and in
     * secured mode the key rule. Finally it decides whether the change needs the restart
     * confirmation.
     */
    public void validateAndApply() {
        if (savedWifiKey.equals(wifiKeyInput.getText().toString())
                && savedLoginPassword.equals(loginPasswordInput.getText()
                .toString())
                && securitySpinner.getSelectedItemPosition() == savedSecurityPosition
                && savedSsid.equals(ssidInput.getText().toString())) {
            return;
        }
        if (UiUtils.textLength(ssidInput.getText().toString()) < 4) {
            Toast.makeText(getContext(),
                    ResourceUtils.getString(getContext(),
                            R.string.quicksetting_wifissid_lengthwarning),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Only open versus secured is decided here; the actual codes sent are chosen in
        // submitSettings.
        String enc_s = securitySpinner.getSelectedItemPosition() == 0 ? "0"
                : "4";
        if (enc_s.equals("0")) { // Open
            Logger.debug("安全模式");
            // password length must >= 5
            if (UiUtils.textLength(loginPasswordInput.getText().toString()) < 5) {
                Toast.makeText(
                        getContext(),
                        ResourceUtils.getString(
                                getContext(),
                                R.string.quicksetting_loginpassword_lengthwarning),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (wifiKeyRow.getVisibility() == View.VISIBLE) {

                Log.v("ADDC", "---ConfigGalley._sec_mode_enc="
                        + RouterSettings.encType);
                int wifiKeyLength = UiUtils.textLength(wifiKeyInput
                        .getText().toString());
                // The key rule follows the router's current encryption type, not the form. For
                // example, if the router is open ("0") and the user picks secured, the rule is at
                // least 8 characters, matching the "4" that submitSettings sends. Type "1"
                // requires exactly 5 or 13.
                if (RouterSettings.encType.equals("1")) {
                    Log.v("ADDC", "wifi key length=" + wifiKeyLength);
                    if (wifiKeyLength != 5 && wifiKeyLength != 13) {
                        Toast.makeText(
                                getContext(),
                                ResourceUtils.getString(getContext(),
                                        R.string.wep_wordslengthlimite),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (wifiKeyLength < 8) {
                        Toast.makeText(
                                getContext(),
                                ResourceUtils.getString(getContext(),
                                        R.string.psk_wordslengthmin),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            // password length must >= 5
            if (UiUtils.textLength(loginPasswordInput.getText().toString()) < 5) {
                Toast.makeText(
                        getContext(),
                        ResourceUtils.getString(
                                getContext(),
                                R.string.quicksetting_loginpassword_lengthwarning),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // When the key, security and SSID are unchanged, only the login password differs, so no
        // confirmation is needed. submitSettings then runs with restart=0 and logs out after
        // success.
        if (savedWifiKey.equals(wifiKeyInput.getText().toString())
                && securitySpinner.getSelectedItemPosition() == savedSecurityPosition
                && savedSsid.equals(ssidInput.getText().toString())) {

            restartRequested = false;
            submitSettings();

        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                    getContext());
            alertBuilder
                    .setMessage(
                            ResourceUtils
                                    .getString(
                                            getContext(),
                                            R.string.quicksetting_resetwarning))
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // Confirming sets restartRequested, so the second post sends
                                    // restart=1 and the logout step is skipped. Cancel does
                                    // nothing and leaves the form as it is.
                                    restartRequested = true;
                                    submitSettings();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).create().show();
        }
    }

}
