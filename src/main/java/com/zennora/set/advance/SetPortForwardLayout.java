/*
 * Builds a screen for editing up to five port-forwarding rules, which it loads from and saves to
 * an HTTP endpoint. The constructor adds the views in a fixed order: the client list, the enable
 * checkbox, the rule list, the Apply button and the result list. It then starts loadSettings,
 * which fetches the XML on a worker thread and hands the parsed clients, rules and WAN address to
 * applyResponse on the UI thread. Tapping rows opens edit dialogs that validate the input with
 * validateEntry and replace one slot in the shared entries list. Apply checks every slot again,
 * and submitSettings posts them as indexed form parameters.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.pakistan.mobilink.jazzwifi.R;
import com.pages.log.Logger;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.ResponseHolder;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;
import com.zennora.set.ClientInfo;
import com.zennora.set.UserListIpMAC;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Listens for item clicks on all three list views and tells them apart by the parent view. The
 * Refreshable callback is left empty.
 */
public class SetPortForwardLayout extends LinearLayout implements AdapterView.OnItemClickListener, Refreshable {
    /**
     * MAC of the device itself, read from dev_mac by loadSettings; validateEntry rejects any rule
     * that targets it.
     */
    String devMac;
    CheckBox enableCheckBox;
    TextView noticeView;
    /**
     * Used as the text size in sp for labels, inputs and the checkbox, and for measuring the label
     * column in showEditDialog.
     */
    int labelWidth = 15;
    /**
     * Filled from wan_ip by loadSettings; the result list gets its own copy from applyResponse.
     */
    private String wanIp;
    PortFowardList portForwardList;
    PortfowardResultList resultList;
    LinearLayout contentLayout;
    /**
     * Handed to the user list at construction and then refilled in place instead of being
     * reassigned, so each change is followed by userList.refresh().
     */
    ArrayList<ClientInfo> clients = new ArrayList<ClientInfo>();
    /**
     * Rule slots shared with both forward lists; they are edited in place and indexed by slot
     * position, which is also the 0–4 suffix used in submitted parameter names.
     */
    ArrayList<PortFowardList.Entry> entries = new ArrayList<PortFowardList.Entry>();
    UserListIpMAC userList;

    public SetPortForwardLayout(final Context context) {
        super(context);
        // A 10dp margin keeps the content block off all four edges.
        int m = UiUtils.dpToPx(getContext(), 10);
        setOrientation(LinearLayout.VERTICAL);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
        );
        p.setMargins(m, m, m, m);
        contentLayout.setLayoutParams(p);
        addView(contentLayout);
        // The init calls run in this order because each one appends to contentLayout, so the order
        // sets the on-screen order of the views.
        initUserList();
        initEnableCheckBox();
        initPortForwardList();
        initResultList();
        // Dismissing first leaves at most one loading dialog showing; loadSettings dismisses this
        // one once the data is applied or the fetch fails.
        LoadingDialog.dismiss();
        LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
        loadSettings();
    }

    private Button addButton(String text) {
        Context context = getContext();
        Resources r = context.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // Converts 5dp to pixels with rounding; for example, at density 2.0 this gives (int)(10 +
        // 0.5) = 10 px, so the horizontal padding is 20 px.
        int rightMargin = (int) (5 * dm.density + 0.5f);
        Button ruleFileLoadButton = new Button(context);
        ruleFileLoadButton.setTextSize(15);
        ruleFileLoadButton.setTextColor(Color.BLACK);
        ruleFileLoadButton.setText(text);
        ruleFileLoadButton.setBackgroundResource(R.drawable.bg_btn_custom);
        ruleFileLoadButton.setPadding(rightMargin * 2, 0, rightMargin * 2, 0);
        final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.RIGHT;
        p.topMargin = (int) (10 * dm.density + 0.5f);
        p.rightMargin = rightMargin;
        ruleFileLoadButton.setLayoutParams(p);
        // The button is appended to contentLayout at once, so it appears wherever the caller is in
        // the build order.
        contentLayout.addView(ruleFileLoadButton);
        return ruleFileLoadButton;
    }

    private void initUserList() {
        // The client list reads from the clients field, which applyResponse fills later.
        userList = new UserListIpMAC(getContext(), clients);
        UiUtils.applyLinearLayoutParams(userList);
        final int padding = UiUtils.dpToPx(getContext(), 5);
        ThemeBase.applyBorder(userList);
        userList.setPadding(padding, padding, padding, padding);
        userList.setOnItemClickListener(this);
        contentLayout.addView(userList);
    }

    /**
     * Returns true when a slot other than index already uses wanPort, whatever its MAC. For
     * example, with slot 0 at wan port 8080, checking 8080 for index 2 returns true, while
     * checking it for index 0 skips slot 0 itself.
     */
    private boolean isWanPortDuplicate(String macAddr, String wanPort, int index) {
        boolean u = true;
        for (int i = 0; i < entries.size(); i++) {
            if (index != i) {
                if (wanPort.equals(entries.get(i).wanPort)) {
                    u = false;
                    break;
                }
            }
        }
        return !u;
    }

    /**
     * Returns true when another slot forwards to the same local port on the same MAC, matched
     * through UiUtils.isSameMac. The same local port on a different MAC is allowed.
     */
    private boolean isLocalPortDuplicate(String macAddr, String localPort, int index) {
        boolean notDuplicate = true;
        for (int i = 0; i < entries.size(); i++) {
            if (index != i) {
                PortFowardList.Entry e = entries.get(i);
                if (UiUtils.isSameMac(macAddr, e.mac)) {
                    if (localPort.equals(e.localPort)) {
                        notDuplicate = false;
                        break;
                    }
                }
            }
        }
        return !notDuplicate;
    }

    private boolean validateEntry(String name, String macAddr, String localPort, String wanPort, int index) {
        // A slot whose four fields are all "-" counts as empty and is accepted without any other
        // check.
        if (name.equals("-") && macAddr.equals("-") && localPort.equals("-") && wanPort.equals("-")) {
            return true;
        }
        // The checks run in a fixed order and stop at the first failure, so only one toast is
        // shown: MAC format, device MAC, reserved WAN ports, local duplicate, WAN duplicate, then
        // numeric range. An exception from any check shows the invalid-port toast instead.
        try {
            if (!UiUtils.isValidMac(macAddr)) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.portforwardsetting_warning_invalidmacaddress), Toast.LENGTH_SHORT).show();
            } else if (UiUtils.isSameMac(macAddr, devMac)) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.portforwardsetting_warning_wanportreservedforwifidisk), Toast.LENGTH_SHORT).show();
            } else if (wanPort.equals("61726") || wanPort.equals("80")) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.portforwardsetting_warning_wanportreservedforwifidisk), Toast.LENGTH_SHORT).show();
            } else if (isLocalPortDuplicate(macAddr, localPort, index)) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.portforwardsetting_warning_localportduplicate), Toast.LENGTH_SHORT).show();
            } else if (isWanPortDuplicate(macAddr, wanPort, index)) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.portforwardsetting_warning_wanportduplicate), Toast.LENGTH_SHORT).show();
            } else {
                // parsePort returns 0 for blank or non-numeric text, so such input lands in the
                // wrong-number branch and not in the catch below.
                int l = parsePort(localPort);
                int w = parsePort(wanPort);
                // Accepts 1 to 65534. For example, "65535" fails the l < 65535 test and "0" fails
                // l >= 1.
                if (l < 65535 && l >= 1) {
                    if (w < 65535 && w >= 1) {
                        return true;
                    } else {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.portforwardsetting_warning_wrongnumber), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.portforwardsetting_warning_wrongnumber), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.portforwardsetting_warning_invalidport), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Any parse failure, such as "" or "8a", is swallowed and gives 0, which callers treat as out
     * of range.
     */
    private static int parsePort(String s) {
        int p = 0;
        try {
            p = Integer.valueOf(s);
        } catch (Exception e) {
        }
        return p;
    }

    /**
     * Mode 1 edits the rule at index. Any other mode starts a blank rule prefilled with
     * macAddrOfUserList, which is later written into slot index. On confirm, index also tells the
     * duplicate checks which slot to skip.
     */
    private void showEditDialog(int mode, final int index, String macAddrOfUserList) {
        final int padding = UiUtils.dpToPx(getContext(), 5);
        final Paint p = new Paint();
        p.setTextSize(UiUtils.spToPx(getContext(), labelWidth));
        // The label column is as wide as this sample text measured at the label text size, so all
        // four labels line up.
        final int maxWidth = (int) p.measureText("Config Name:  ");
        LinearLayout createNewContentLayout = new LinearLayout(getContext());
        UiUtils.applyLinearLayoutParams(createNewContentLayout);
        createNewContentLayout.setOrientation(LinearLayout.VERTICAL);
        PortFowardList.Entry entry;
        String name;
        String macAddr;
        String localPort;
        String wanPort;
        if (mode == 1) {
            entry = entries.get(index);
            name = entry.name;
            macAddr = entry.mac;
            localPort = entry.localPort;
            wanPort = entry.wanPort;
        } else {
            entry = new PortFowardList.Entry();
            name = "";
            macAddr = macAddrOfUserList;
            localPort = "";
            wanPort = "";
        }
        // "-" marks an empty field in stored slots; it is cleared here so the user starts from
        // blank inputs and not from a literal dash.
        if (name.equals("-")) {
            name = "";
        }
        if (macAddr.equals("-")) {
            macAddr = "";
        }
        if (localPort.equals("-")) {
            localPort = "";
        }
        if (wanPort.equals("-")) {
            wanPort = "";
        }
        final TextView macignoreTextView = new TextView(getContext());
        macignoreTextView.setText(ResourceUtils.getString(getContext(), R.string.portforwardsetting_warning_macignore));
        macignoreTextView.setGravity(Gravity.CENTER);
        macignoreTextView.setTextColor(0xdf8c97ec);
        LinearLayout.LayoutParams mtvp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mtvp.topMargin = 5;
        mtvp.bottomMargin = 5;
        createNewContentLayout.addView(macignoreTextView, mtvp);
        LinearLayout entryLayout = new LinearLayout(getContext());
        UiUtils.applyLinearLayoutParams(entryLayout).setMargins(padding, padding, padding, padding);
        createNewContentLayout.addView(entryLayout);
        TextView configNameTextView = new TextView(getContext());
        configNameTextView.setText(ResourceUtils.getString(getContext(), R.string.portforwardsetting_createnew_configname));
        configNameTextView.setTextSize(labelWidth);
        UiUtils.setFixedWidth(configNameTextView, maxWidth);
        LinearLayout.LayoutParams tvp = (LinearLayout.LayoutParams) configNameTextView.getLayoutParams();
        tvp.gravity = Gravity.CENTER_VERTICAL;
        configNameTextView.setLayoutParams(tvp);
        entryLayout.addView(configNameTextView);
        //-- add configNameEditText
        final EditText configNameEditText = new EditText(getContext());
        // The name is capped at 16 characters, the MAC at 12 characters with its dashes stripped,
        // and each port at 5 digits.
        UiUtils.setMaxLength(configNameEditText, 16);
        configNameEditText.setTextSize(labelWidth);
        configNameEditText.setSingleLine();
        UiUtils.applyInputStyle(configNameEditText);
        configNameEditText.setText(name);
        configNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        UiUtils.applyLinearLayoutParams(configNameEditText);
        entryLayout.addView(configNameEditText);
        LinearLayout macAddrLayout = new LinearLayout(getContext());
        UiUtils.applyLinearLayoutParams(macAddrLayout).setMargins(padding, padding, padding, padding);
        createNewContentLayout.addView(macAddrLayout);
        //--add MAC Address
        TextView macAddrTextView = new TextView(getContext());
        macAddrTextView.setText(ResourceUtils.getString(getContext(), R.string.portforwardsetting_createnew_mac));
        macAddrTextView.setTextSize(labelWidth);
        UiUtils.setFixedWidth(macAddrTextView, maxWidth);
        macAddrLayout.addView(macAddrTextView);
        final EditText macAddrEditText = new EditText(getContext());
        macAddrEditText.setTextSize(labelWidth);
        UiUtils.setMaxLength(macAddrEditText, 12);
        // Dashes are removed to fit the 12-character input; UiUtils.normalizeMac restores the
        // stored form when the rule is saved.
        macAddrEditText.setText(macAddr.replace("-", ""));
        macAddrEditText.setSingleLine();
        macAddrEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        UiUtils.applyLinearLayoutParams(macAddrEditText);
        UiUtils.applyInputStyle(macAddrEditText);
        UiUtils.applyMacInputFilter(macAddrEditText);
        macAddrLayout.addView(macAddrEditText);
        LinearLayout localPortLayout = new LinearLayout(getContext());
        UiUtils.applyLinearLayoutParams(localPortLayout).setMargins(padding, padding, padding, padding);
        createNewContentLayout.addView(localPortLayout);
        TextView localPortTextView = new TextView(getContext());
        localPortTextView.setText(ResourceUtils.getString(getContext(), R.string.portforwardsetting_createnew_localport));
        localPortTextView.setTextSize(labelWidth);
        UiUtils.setFixedWidth(localPortTextView, maxWidth);
        localPortLayout.addView(localPortTextView);
        final EditText localPortEditText = new EditText(getContext());
        localPortEditText.setTextSize(labelWidth);
        localPortEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        UiUtils.setMaxLength(localPortEditText, 5);
        localPortEditText.setText(localPort);
        localPortEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        UiUtils.applyLinearLayoutParams(localPortEditText);
        localPortLayout.addView(localPortEditText);
        LinearLayout wanPortLayout = new LinearLayout(getContext());
        UiUtils.applyLinearLayoutParams(wanPortLayout).setMargins(padding, padding, padding, padding);
        createNewContentLayout.addView(wanPortLayout);
        TextView wanPortTextView = new TextView(getContext());
        wanPortTextView.setText(ResourceUtils.getString(getContext(), R.string.portforwardsetting_createnew_wanport));
        wanPortTextView.setTextSize(labelWidth);
        UiUtils.setFixedWidth(wanPortTextView, maxWidth);
        wanPortLayout.addView(wanPortTextView);
        final EditText wanPortEditText = new EditText(getContext());
        wanPortEditText.setTextSize(labelWidth);
        wanPortEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        wanPortEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        UiUtils.setMaxLength(wanPortEditText, 5);
        wanPortEditText.setText(wanPort);
        UiUtils.applyLinearLayoutParams(wanPortEditText);
        wanPortLayout.addView(wanPortEditText);
        AlertDialog createNewAlertDialog = new AlertDialog.Builder(getContext())
                .setView(createNewContentLayout)
                .setPositiveButton(ResourceUtils.getString(getContext(), R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            // Reads the four inputs and validates them against the other slots,
                            // passing index so the slot being edited is not compared with itself.
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                String name = configNameEditText.getText().toString();
                                String macAddr = macAddrEditText.getText().toString();
                                String localPort = localPortEditText.getText().toString();
                                String wanPort = wanPortEditText.getText().toString();
                                if (!validateEntry(name, macAddr, localPort, wanPort, index)) {
                                    // Keep the dialog open while the input is invalid
                                    try {
                                        // Sets the dialog's private mShowing flag, found on the
                                        // superclass of the runtime dialog class. If the lookup
                                        // fails, the exception is only printed and the dialog
                                        // closes as usual.
                                        Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(di, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                                // Sets the flag back to true so the automatic dismiss after this
                                // click closes the dialog, even after an earlier failed attempt
                                // cleared it.
                                try {
                                    Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(di, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A fresh Entry is built and normalizeMac converts the typed MAC
                                // back to the stored format.
                                PortFowardList.Entry entry = new PortFowardList.Entry();
                                entry.name = name;
                                entry.mac = UiUtils.normalizeMac(macAddr);
                                entry.localPort = localPort;
                                entry.wanPort = wanPort;
                                // Removing and then inserting at the same index keeps the list
                                // length and every other slot's position, so the parameter indices
                                // in submitSettings stay stable.
                                entries.remove(index);
                                entries.add(index, entry);
                                portForwardList.refresh();
                            }
                        }
                ).setNegativeButton(ResourceUtils.getString(getContext(), R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                // Restores the flag so Cancel always closes the dialog, even if a
                                // failed confirm left it cleared.
                                try {
                                    Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(di, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).create();
        createNewAlertDialog.setTitle(ResourceUtils.getString(getContext(), R.string.portforwardsetting_createnew_title));
        createNewAlertDialog.show();
    }

    private void initEnableCheckBox() {
        enableCheckBox = new CheckBox(getContext());
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Shows the notice and rule list only while forwarding is enabled. The result list is
            // also hidden when applyResponse found no usable WAN address.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The guard makes any checkbox change before initPortForwardList has run do
                // nothing.
                if (portForwardList != null) {
                    if (enableCheckBox.isChecked()) {
                        portForwardList.setVisibility(View.VISIBLE);
                        noticeView.setVisibility(View.VISIBLE);
                        if (resultList.noWanAddress) {
                            resultList.setVisibility(View.GONE);
                        } else {
                            resultList.setVisibility(View.VISIBLE);
                        }
                    } else {
                        portForwardList.setVisibility(View.GONE);
                        noticeView.setVisibility(View.GONE);
                        resultList.setVisibility(View.GONE);
                    }
                }
            }
        });
        enableCheckBox.setText(ResourceUtils.getString(getContext(), R.string.portforwardsetting_enableportforward));
        enableCheckBox.setTextSize(labelWidth);
        enableCheckBox.setTextColor(Color.BLACK);
        contentLayout.addView(enableCheckBox);
        // warning text View
        TextView enableWarningTextView = new TextView(getContext());
        enableWarningTextView.setTextColor(Color.BLACK);
        enableWarningTextView.setText(ResourceUtils.getString(getContext(), R.string.portforwardsetting_enableportforward_warning));
        enableWarningTextView.setTextSize(13);
        contentLayout.addView(enableWarningTextView);
    }

    /**
     * The notice and the rule list are the views the checkbox listener and applyResponse show or
     * hide together.
     */
    private void initPortForwardList() {
        noticeView = new TextView(getContext());
        noticeView.setTextSize(13);
        noticeView.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        noticeView.setTextColor(Color.BLACK);
        noticeView.setText(ResourceUtils.getString(getContext(), R.string.portforwardsetting_list_notice));
        contentLayout.addView(noticeView);
        portForwardList = new PortFowardList(getContext(), entries);
        UiUtils.applyLinearLayoutParams(portForwardList);
        final int padding = UiUtils.dpToPx(getContext(), 5);
        portForwardList.setOnItemClickListener(this);
        contentLayout.addView(portForwardList);
    }

    /**
     * The Apply button is added before the result list, so it sits between the rule list and the
     * results.
     */
    void initResultList() {
        Button applyButton = addButton(ResourceUtils.getString(getContext(), R.string.apply));
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onApply();
            }
        });
        // The result list also receives entries; its WAN fields are set later by applyResponse.
        resultList = new PortfowardResultList(getContext(), entries);
        Logger.debug("打印数据 ："+resultList.wanIp);
        UiUtils.applyLinearLayoutParams(resultList);
        resultList.setVisibility(View.VISIBLE);
        ThemeBase.applyBorder(resultList);
        final int padding = UiUtils.dpToPx(getContext(), 5);
        resultList.setPadding(padding, padding, padding, padding);
        resultList.setOnItemClickListener(this);
        contentLayout.addView(resultList);
    }

    /**
     * Maps one pf_list block to a slot: cfg_name to name, mac_addr to the normalized MAC, um to
     * the WAN port and rm to the local port. The um and rm names match the parameters submitted in
     * submitSettings.
     */
    private PortFowardList.Entry parseEntry(String data) {
        PortFowardList.Entry e = new PortFowardList.Entry();
        e.name = XmlTextUtils.extractBetween(data, "<cfg_name>", "</cfg_name>");
        e.mac = XmlTextUtils.extractBetween(data, "<mac_addr>", "</mac_addr>");
        e.mac = UiUtils.normalizeMac(e.mac);
        e.wanPort = XmlTextUtils.extractBetween(data, "<um>", "</um>");
        e.localPort = XmlTextUtils.extractBetween(data, "<rm>", "</rm>");
        return e;
    }

    /**
     * Runs on the UI thread. It replaces the client list and the rule slots, sets the WAN state of
     * the result list, and then sets the checkbox and visibility from pf_enable, in that order.
     */
    private void applyResponse(ArrayList<ClientInfo> parsedData, ResponseHolder result,String pf_enable) {
        clients.clear();
        for (int i = 0; i < parsedData.size(); i++) {
            clients.add(parsedData.get(i));
        }
        userList.refresh();
        //--
        entries.clear();
        // The loop relies on each extractBetween call on the holder moving on to the next pf_list
        // block and returning null once none are left. It also stops when five slots are filled,
        // so later blocks are dropped.
        while (true) {
            String data = UiUtils.extractBetween(result, "<pf_list>", "</pf_list>");
            if (data == null) {
                break;
            }
            PortFowardList.Entry e = parseEntry(data);
            // The cap is checked after parsing, so a sixth block is parsed and then discarded.
            if (entries.size() >= 5) {
                break;
            }
            entries.add(e);
        }
        portForwardList.refresh();
        //--
        String wanIP = UiUtils.extractBetween(result, "<wan_ip>", "</wan_ip>");
        boolean noWanAddr = false;
        if(wanIP == null) {
            noWanAddr = true;
            wanIP = "";
        } else {
            // A missing tag, "-1" or "-" all count as no WAN address; in those cases the result
            // list stays hidden even when forwarding is enabled.
            if (wanIP.equals("-1") || wanIP.equals("-")) {
                noWanAddr = true;
            }
        }
        resultList.noWanAddress = noWanAddr;
        resultList.wanIp = wanIP;
        resultList.refresh();
        //--
        if (pf_enable.equals("1")) {
            enableCheckBox.setChecked(true);
            portForwardList.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.VISIBLE);
            if(resultList.noWanAddress){
                resultList.setVisibility(View.GONE);
            }else{
                resultList.setVisibility(View.VISIBLE);
            }
        } else {
            enableCheckBox.setChecked(false);
            portForwardList.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the request off the UI thread and sends every view change back through runOnUiThread on
     * the hosting Activity, so the context must be an Activity.
     */
    public void loadSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Adds a slash only when the base URL lacks one, so "host" and "host/" both give a
                // single separator.
                String reqUrl = MainActivity.getBaseUrl().endsWith("/") ? MainActivity.getBaseUrl() + "mark_set_pf.w.xml" : MainActivity.getBaseUrl() + "/mark_set_pf.w.xml";
                HttpClient.HttpResult result = HttpClient.get(reqUrl);
                // A code of 0 means the transport succeeded; any other code goes to the failure
                // branch at the end.
                if (result.code == 0) {
                    boolean requestSucceeds;
                    String rsutl = result.body;
                    Logger.debug("请求结果 ："+ rsutl);
                    // The response is treated as valid only if all six tags are present; a body
                    // missing any of them goes to the auth-lost or fail-to-get-data broadcast
                    // below.
                    if (rsutl.indexOf("<dsc>") == -1 ||
                            rsutl.indexOf("<user_cnt>") == -1 ||
                            rsutl.indexOf("<user_list>") == -1 ||
                            rsutl.indexOf("<pf_enable>") == -1 ||
                            rsutl.indexOf("<pf_list>") == -1 ||
                            rsutl.indexOf("<dev_mac>") == -1) {
                        requestSucceeds = false;
                    } else {
                        // These fields are written on the worker thread before applyResponse is
                        // posted to the UI thread.
                        devMac = XmlTextUtils.extractBetween(rsutl, "<dev_mac>", "</dev_mac>");
                        wanIp = XmlTextUtils.extractBetween(rsutl, "<wan_ip>", "</wan_ip>");
                        final String pf_enable = XmlTextUtils.extractBetween(rsutl,"<pf_enable>","</pf_enable>");
                        Log.v("ADDC", "------------------");
                        Log.v("ADDC", "  mWanIp ==---------" + wanIp);
                        Log.v("ADDC", "------------------");
                        Log.v("ADDC", "result:\n" + rsutl);
                        // Clients are parsed on the worker thread. The raw body is wrapped in a
                        // ResponseHolder so applyResponse can walk through its pf_list blocks.
                        final ArrayList<ClientInfo> parsedData = ClientInfo.parseUserList(rsutl);
                        final ResponseHolder holder = new ResponseHolder();
                        holder.text = rsutl;
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyResponse(parsedData, holder,pf_enable);
                            }
                        });
                        // On success the thread waits 500 ms before dismissing the loading dialog
                        // posted below.
                        requestSucceeds = true;
                    }
                    if (!requestSucceeds) {
                        // An invalid body that UiUtils.isAuthLost recognizes sends the auth-lost
                        // broadcast; any other invalid body sends the fail-to-get-data broadcast.
                        if (UiUtils.isAuthLost(rsutl)) {
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(intent);
                        }
                        return;
                    } else {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    });
                } else {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        // On a transport failure the loading dialog is dismissed, a toast is
                        // shown, and the same fail-to-get-data broadcast is sent as for an
                        // unrecognized body.
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(intent);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Validates the slots in index order and stops at the first invalid one, so only its toast
     * appears and nothing is submitted. Empty "-" slots pass through the early return in
     * validateEntry.
     */
    public void onApply() {
        boolean valid = true;
        for (int i = 0; i < entries.size(); i++) {
            PortFowardList.Entry e = entries.get(i);
            if (!validateEntry(e.name, e.mac, e.localPort, e.wanPort, i)) {
                valid = false;
                break;
            }
        }
        if (valid) {
            submitSettings();
        }
    }

    /**
     * A slot is empty only when all four fields are "-"; onItemClick fills the first such slot
     * when a client is tapped.
     */
    private boolean isEmptyEntry(int index) {
        PortFowardList.Entry e = entries.get(index);
        return e.name.equals("-")
                && e.localPort.equals("-")
                && e.wanPort.equals("-")
                && e.mac.equals("-");
    }

    /**
     * The loading dialog is shown on the calling thread before the worker starts; each outcome
     * branch either dismisses it or hands off to HttpClient.handleError.
     */
    public void submitSettings() {
        LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strItem;
                String reqUrl = MainActivity.getBaseUrl().endsWith("/") ? MainActivity.getBaseUrl() + "wxml/set_pf.xml" : MainActivity.getBaseUrl() + "/wxml/set_pf.xml";
                StringBuffer param = new StringBuffer();
                // Sends enable as "1" or "0" from the checkbox state, read on the worker thread.
                if(enableCheckBox.isChecked()){
                    HttpClient.appendParam(param, "enable", "1");
                }else{
                    HttpClient.appendParam(param, "enable", "0");
                }
                // Reads slots 0 to 4 by position, so entries must hold at least five items. Slots
                // whose name is "-" are skipped, and the others are sent as name, um (WAN port),
                // rm (local port) and mac with the slot index as suffix; for example, slot 2 gives
                // name2, um2, rm2 and mac2.
                for (int i = 0; i < 5; i++) {
                    strItem = String.valueOf(i);
                    PortFowardList.Entry entry = entries.get(i);
                    if (entry.name.equals("-")) {
                        continue;
                    }
                    HttpClient.appendParam(param, "name" +  strItem, UiUtils.encodeValue(entry.name));
                    HttpClient.appendParam(param, "um" + strItem, entry.wanPort);
                    HttpClient.appendParam(param, "rm" + strItem, entry.localPort);
                    HttpClient.appendParam(param, "mac" + strItem, entry.mac);
                }
                // Also appends blank defaults (empty name and MAC, ports "0") for all five indices
                // after the real values.
                for (int i = 0; i < 5; i++) {
                    HttpClient.appendParam(param, "name" + i, "");
                    HttpClient.appendParam(param, "um" + i, "0");
                    HttpClient.appendParam(param, "rm" + i, "0");
                    HttpClient.appendParam(param, "mac" +  i, "");
                }
                // The parameters are posted as a single form-encoded body built by
                // HttpClient.appendParam.
                HttpClient.HttpResult result = HttpClient.post(reqUrl, param.toString());
                if (result.code == 0) {
                    String rsutl = result.body;
                    // When auth is lost, a toast is shown and the loading dialog dismissed on the
                    // UI thread, and the auth-lost broadcast is sent from the worker thread.
                    if (UiUtils.isAuthLost(rsutl)) {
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
                        return;
                    }
                    // Success requires the body to contain "<enable>1</enable>" and no ">0<" text
                    // anywhere. Any other enable value is reported as a failure, and a body with
                    // no enable tag goes to HttpClient.handleError.
                    boolean succeeds = false;
                    if (rsutl.indexOf("<enable>1</enable>") != -1) {
                        if (rsutl.indexOf(">0<") == -1) {
                            succeeds = true;
                        }
                    } else {
                        String enable = XmlTextUtils.extractTag(rsutl, "enable");
                        if (enable == null) {
                            HttpClient.handleError(getContext());
                            return;
                        }
                    }
                    // Copied into a final local so the UI-thread Runnable can read it.
                    final boolean succeeded = succeeds;
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the hosting Activity is finished, closing the screen; on
                            // failure it stays open so the user can retry.
                            if (succeeded) {
                                Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                                ((Activity) getContext()).finish();
                            } else {
                                Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                            }
                            LoadingDialog.dismiss();
                        }
                    });
                } else {
                    // A transport failure goes to HttpClient.handleError and skips the toasts
                    // above.
                    HttpClient.handleError(getContext());
                    return;
                }
            }
        }).start();
    }

    /**
     * Handles taps on both editable lists. Taps on the result list are delivered here too but
     * match neither branch, so they are ignored.
     */
    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        if (parent == userList) {
            // Row 0 is skipped, and the remaining positions are shifted down by one to index
            // userList.users.
            if (position != 0) {
                // Client taps do nothing while forwarding is disabled.
                if(!enableCheckBox.isChecked()){
                    return;
                }
                position -= 1;
                int emptyIndex;
                // Finds the first empty slot. For example, with slot 0 used and slots 1 to 4
                // empty, emptyIndex is 1, and the new rule is written there on confirm.
                for (emptyIndex = 0; emptyIndex < entries.size(); emptyIndex++) {
                    if (isEmptyEntry(emptyIndex)) {
                        break;
                    }
                }
                // When all slots are in use no dialog is shown and the tap is silently ignored.
                if(emptyIndex == entries.size()){
                    return;
                }
                showEditDialog(0, emptyIndex, userList.users.get(position).mac);
            }
        } else if (parent == portForwardList){
            // Row 0 is ignored, and the other positions map to slot position minus one.
            if(position == 0){
                return;
            }
            final int index = position - 1;
            ContextThemeWrapper context= new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
            new AlertDialog.Builder(context).setItems(new String[] {
                context.getResources().getString(R.string.portfiltersetting_edit),
                context.getResources().getString(R.string.portfiltersetting_delete)
            }, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    if (which == 0) {
                        // Item 0 opens the edit dialog in mode 1; the empty MAC argument is unused
                        // in that mode.
                        showEditDialog(1, index,"");
                    } else {
                        // Deleting replaces the slot with a new Entry instead of shrinking the
                        // list, which keeps later slots at their indices.
                        entries.remove(index);
                        entries.add(index, new PortFowardList.Entry());
                        portForwardList.refresh();
                    }
                }
            }).create().show();
        }
    }

    /**
     * Does nothing; within this class data is fetched only by the constructor's call to
     * loadSettings.
     */
    @Override
    public void update() {
    }
}
