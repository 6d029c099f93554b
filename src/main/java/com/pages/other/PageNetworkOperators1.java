/*
 * Drives a settings page for a router's data roaming and network operator selection: it reads the
 * current state over HTTP, shows it with radio buttons, and posts changes back. createView builds
 * the widgets and starts checkConnection, whose background thread chains checkConnection,
 * fetchPinState and fetchRoamingMode and posts each UI update with runOnUiThread. Radio taps, the
 * search button and list taps all go through sendCommand, which runs executeCommand on a new
 * thread. A manual search (command 5) then pages through searchOperators and parseOperators, which
 * fill the shared operators list before the adapter gets a copy. The context must be an Activity,
 * because every callback casts it to one.
 */
package com.pages.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResourceUtils;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Acts as the click listener for the four radio buttons, which buildControls gives the ids 1 to 4;
 * onClick uses those ids as command numbers.
 */
public class PageNetworkOperators1 implements View.OnClickListener {
    /**
     * Each address is built once, when the object is constructed, from MainActivity.getBaseUrl().
     * A later change to that base does not reach an existing page.
     */
    String pinStateUrl = MainActivity.getBaseUrl() + "mark_set_pin.w.xml";
    String connectionUrl = MainActivity.getBaseUrl() + "mark_conn.w.xml";
    String searchStatusUrl = MainActivity.getBaseUrl() + "mark_search_op.w.xml";
    String setOperatorUrl = MainActivity.getBaseUrl() + "wxml/set_op.xml";
    String operatorListUrl = MainActivity.getBaseUrl() + "wxml/op_list.xml";
    /**
     * Indexed by the status number of each operator entry. parseOperators reads indexes 0 to 3, so
     * the string array needs at least four entries.
     */
    String[] statusNames = null;
    String[] modeNames = null;
    String pinLockedText = null;
    String pukLockedText = null;
    String connectedText = null;
    /**
     * Filled on background threads while a search runs. The adapter holds its own copy, so
     * clearing or growing this list changes nothing on screen until replaceItems is called.
     */
    List<Map<String, String>> operators = null;
    NetworkOperatorAdapter adapter;
    LinearLayout manualLayout;
    Context context;
    ViewGroup bottomLayout;
    ListView operatorList;
    Button searchButton;
    TextView statusText;
    /**
     * Starts true and is replaced by checkConnection. Together with simReady it decides whether
     * the search button and the operator list may be shown.
     */
    boolean netRegistered;
    boolean simReady;
    /**
     * Set on the UI thread while the PIN state is handled, and read later by the roaming and
     * command handlers to decide whether the status text follows the roaming choice.
     */
    boolean statusShown;
    int paddingLarge;
    int paddingMedium;
    int paddingSmall;
    /**
     * Starts at -1, which matches no list row, so until a search marks a current operator, a tap
     * on any row starts a selection.
     */
    int chosenIndex;
    /**
     * Written on the UI thread before command 6 starts, and read by executeCommand on the
     * background thread to pick the operator to post.
     */
    int selectedPosition;
    RadioButton roamOffButton;
    RadioButton roamOnButton;
    RadioButton autoSelectButton;
    RadioButton manualSelectButton;
    /**
     * Raised only by the search button. A command that fails while it is set restarts the operator
     * listing instead of only reporting failure.
     */
    private boolean searching;

    /**
     * Converts the 20, 10 and 5 dp paddings to pixels once and loads all strings up front, so
     * later background callbacks do not touch resources for them.
     */
    public PageNetworkOperators1(Context context) {
        this.context = context;
        paddingLarge = UiUtils.dpToPx(context, 20.0f);
        paddingMedium = UiUtils.dpToPx(context, 10.0f);
        paddingSmall = UiUtils.dpToPx(context, 5.0f);

        statusNames = context.getResources().getStringArray(R.array.networkoperatorssetting_status);
        pinLockedText = context.getResources().getString(R.string.pinsetting_remainingofattempts_pinlocked);
        pukLockedText = context.getResources().getString(R.string.pinsetting_remainingofattempts_puklocked);
        connectedText = context.getResources().getString(R.string.network_operators_connected_str);

        // Until checkConnection finishes, the page assumes a registered network and a SIM that is
        // not ready, which keeps the search controls hidden.
        netRegistered = true;
        simReady = false;
        chosenIndex = -1;
        searching = false;

        operators = new ArrayList<Map<String, String>>();
    }

    /**
     * Must run before any network callback, because those callbacks write to fields such as
     * statusText and bottomLayout that are assigned here. The network check is started last for
     * that reason.
     */
    public View createView() {
        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.page_network_operators_main, null, false);

        TextView tv3 = (TextView) v.findViewById(R.id.tv3);
        tv3.setText(ResourceUtils.getString(context, R.string.networkoperatorssetting_serach_operatorname));
        TextView tv4 = (TextView) v.findViewById(R.id.tv4);
        tv4.setText(ResourceUtils.getString(context, R.string.networkoperatorssetting_serach_status));
        TextView tv5 = (TextView) v.findViewById(R.id.tv5);
        tv5.setText(ResourceUtils.getString(context, R.string.networkoperatorssetting_serach_select));

        // The inflated layout goes inside this padded container, and the container is what the
        // caller receives.
        NOLinearlayout root = new NOLinearlayout(context);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        root.setPadding(paddingSmall, paddingMedium, paddingMedium, paddingSmall);
        root.addView(v, rlp);

        // buildControls inserts each new row at index 0, so the rows it adds end up above the
        // inflated content, in the reverse of the order they are created.
        buildControls(v);

        bottomLayout = (ViewGroup) v.findViewById(R.id.llBottom);
        // The list area starts GONE, so it takes no space until a manual search is allowed.
        hideView(bottomLayout);

        adapter = new NetworkOperatorAdapter(operators);
        operatorList = (ListView) v.findViewById(R.id.lv);
        operatorList.setAdapter(adapter);
        operatorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("fwfw", "点击是第几个 ：" + position);
                // A tap on the row already marked as current does nothing. Any other row stores
                // its position and sends command 6.
                if (chosenIndex != position) {
                    selectedPosition = position;
                    LoadingDialog.show(context, "", context.getString(R.string.please_wait));
                    sendCommand(6);
                }
            }

        });

        // Shows the wait dialog and starts the network check chain. fetchRoamingMode dismisses the
        // dialog on success, and handleFailure or handleAuthLost dismiss it otherwise.
        checkConnection();

        return root;
    }

    /**
     * The wait dialog is shown before the checked state is tested, and the button id selects the
     * command with the same number.
     */
    @Override
    public void onClick(View v) {
        LoadingDialog.show(context, "", context.getString(R.string.please_wait));
        RadioButton rb = (RadioButton) v;
        if (rb.isChecked()) {
            if (rb.getId() == 1) {
                sendCommand(1);
                // The success toast for the roaming commands appears as soon as the request thread
                // has started, before any reply comes back.
                Toast.makeText(context, context.getString(R.string.operation_succeeds), Toast.LENGTH_SHORT).show();
            } else if (rb.getId() == 2) {
                sendCommand(2);
                Toast.makeText(context, context.getString(R.string.operation_succeeds), Toast.LENGTH_SHORT).show();
            } else if (rb.getId() == 3) {
                sendCommand(3);
            } else if (rb.getId() == 4) {
                sendCommand(4);
            }
        }
    }

    /**
     * Lets the owner ask whether a manual search is still running.
     */
    public boolean isSearching() {
        return this.searching;
    }

    /**
     * Closes the wait dialog only while a search is running. Otherwise the dialog is left for its
     * own request to close.
     */
    public void dismissProgress() {
        if (searching) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Broadcasts the auth-lost action so another receiver can respond, then closes the dialog on
     * the UI thread. It is called from background threads, hence the runOnUiThread.
     */
    private void handleAuthLost() {
        Intent intent = new Intent();
        intent.setAction("com.sydalia.webserver.auth.lost");
        context.sendBroadcast(intent);

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingDialog.dismiss();

            }
        });
    }

    /**
     * Same pattern as handleAuthLost but with the failed-data action. Every HTTP error path in
     * this page ends here or there.
     */
    private void handleFailure() {
        Intent intent = new Intent("com.sydalia.fail.get.data");
        context.sendBroadcast(intent);

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Runs the first of three chained GETs on a new thread. Any exception from this call or from
     * the two later calls ends up in the catch below.
     */
    private void checkConnection() {
        LoadingDialog.show(context, "", context.getString(R.string.please_wait));

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpGet get = UiUtils.createGet(connectionUrl);
                DefaultHttpClient client = UiUtils.createHttpClient(8000);

                try {
                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String responseText = EntityUtils.toString(response.getEntity());
                        if (UiUtils.isAuthLost(responseText)) {
                            handleAuthLost();
                        } else {
                            String status = XmlTextUtils.extractBetween(responseText, "<netstatus>", "</netstatus>");
                            // Only the exact text 9 counts as registered. Any other value,
                            // including a missing tag, sets netRegistered to false.
                            if (status.equals("9")) {
                                netRegistered = true;
                            } else {
                                netRegistered = false;
                            }

                            // The PIN state is fetched only after netRegistered has been set,
                            // because the PIN handler reads it.
                            fetchPinState();
                        }
                    } else {
                        handleFailure();
                    }
                } catch (Exception e) {
                    // fetchPinState and fetchRoamingMode declare their exceptions instead of
                    // catching them, so this catch covers all three requests.
                    e.printStackTrace();
                    handleFailure();
                }
            }
        }).start();
    }

    /**
     * Runs on the checkConnection thread. It posts the PIN result to the UI thread and then
     * continues to fetchRoamingMode on the same thread.
     */
    private void fetchPinState() throws ClientProtocolException, IOException {
        HttpGet get = UiUtils.createGet(pinStateUrl);
        HttpResponse response = UiUtils.createHttpClient(8000).execute(get);
        if (response.getStatusLine().getStatusCode() == 200) {
            final String responseText = EntityUtils.toString(response.getEntity());
            if (UiUtils.isAuthLost(responseText)) {
                handleAuthLost();
            } else {
                final String pinState = XmlTextUtils.extractBetween(responseText, "<state>", "</state>");

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Reset first so that a state from an earlier run does not carry over.
                        statusShown = false;
                        // The extracted state text is switched on, with -1 passed as the second
                        // argument to parseIntOr.
                        switch (XmlTextUtils.parseIntOr(pinState, -1)) {
                        case -1: // No SIM card
                            statusShown = true;
                            simReady = false;
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(context.getString(R.string.pinsetting_nouim));
                            setButtonsEnabled(false);
                            break;
                        // Both values mark the SIM as ready. The status line appears only when the
                        // network is also registered, and in that case the select buttons are
                        // disabled later by fetchRoamingMode.
                        case 0:
                        case 1:
                            simReady = true;
                            if (netRegistered) {
                                statusShown = true;
                                statusText.setVisibility(View.VISIBLE);
                                statusText.setText(connectedText);
                            }
                            break;
                        case 2: // PIN Locked
                            statusShown = true;
                            simReady = false;
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(pinLockedText);
                            setButtonsEnabled(false);
                            break;
                        case 3: // PUK Locked
                            statusShown = true;
                            simReady = false;
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(pukLockedText);
                            setButtonsEnabled(false);
                            break;
                        // Unlike the other failing states, this branch clears the text but leaves
                        // the view's visibility unchanged.
                        default: // Other
                            statusShown = true;
                            simReady = false;
                            statusText.setText("");
                            setButtonsEnabled(false);
                            break;
                        }
                    }
                });

                // runOnUiThread posts in order from a background thread, so the PIN runnable above
                // runs before the roaming runnable. That is what lets the roaming handler rely on
                // statusShown and simReady.
                fetchRoamingMode();
            }
        } else {
            handleFailure();
        }
    }

    /**
     * Reads the roaming and selection modes and is the step that closes the wait dialog on a
     * successful check.
     */
    private void fetchRoamingMode() throws ClientProtocolException, IOException {
        HttpGet get = UiUtils.createGet(searchStatusUrl);
        HttpResponse response = UiUtils.createHttpClient(8000).execute(get);
        if (response.getStatusLine().getStatusCode() == 200) {
            String responseText = EntityUtils.toString(response.getEntity());
            if (UiUtils.isAuthLost(responseText)) {
                handleAuthLost();
            } else if (responseText.indexOf("<dsc>") == -1 || responseText.indexOf("<roam>") == -1 || responseText.indexOf("<mode>") == -1) {
                // A reply missing any of the three tags counts as a failure, even though only roam
                // and mode are read.
                handleFailure();
                return;
            } else {
                final String roam = XmlTextUtils.extractBetween(responseText, "<roam>", "</roam>");
                final String mode = XmlTextUtils.extractBetween(responseText, "<mode>", "</mode>");

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Whenever a status line was shown, the select buttons end up disabled.
                        // For the connected state this is the only place they are turned off.
                        if (statusShown) {
                            setButtonsEnabled(false);
                        }
                        LoadingDialog.dismiss();

                        // Both values are parsed on the UI thread.
                        int roamMode = Integer.valueOf(roam);
                        int selectMode = Integer.valueOf(mode);

                        // With roaming off, the search controls and the select row are hidden
                        // whatever the mode, but the radio buttons still show the mode: 0 means
                        // auto and any other value means manual.
                        if (roamMode == 0) // Disable
                        {
                            roamOffButton.setChecked(true);
                            roamOnButton.setChecked(false);
                            searchButton.setVisibility(View.INVISIBLE);
                            manualLayout.setVisibility(View.INVISIBLE);
                            bottomLayout.setVisibility(View.GONE);

                            if (selectMode == 0) // Auto
                            {
                                autoSelectButton.setChecked(true);
                                manualSelectButton.setChecked(false);
                            } else // Manual
                            {
                                autoSelectButton.setChecked(false);
                                manualSelectButton.setChecked(true);
                            }

                            if (statusShown) {
                                makeInvisible(statusText);
                            }
                        } else if (roamMode == 1) // Enable
                        {
                            // With roaming on, only modes 0 and 1 change the select buttons. Any
                            // other mode leaves them as they were.
                            roamOffButton.setChecked(false);
                            roamOnButton.setChecked(true);
                            manualLayout.setVisibility(View.VISIBLE);

                            if (selectMode == 0) // Auto
                            {
                                autoSelectButton.setChecked(true);
                                manualSelectButton.setChecked(false);
                                searchButton.setVisibility(View.INVISIBLE);
                                bottomLayout.setVisibility(View.GONE);
                            } else if (selectMode == 1) // Manual
                            {
                                autoSelectButton.setChecked(false);
                                manualSelectButton.setChecked(true);

                                // The search button and list appear only for manual mode with a
                                // ready SIM and an unregistered network. Otherwise they keep the
                                // hidden state set in createView.
                                if (simReady && !netRegistered) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            if (statusShown) {
                                showView(statusText);
                            }

                        }
                    }
                });
            }
        } else {
            handleFailure();
        }
    }

    /**
     * Touches views, so it must be called on the UI thread. It is called from onClick, from the
     * list and search handlers, and from the command 6 handler when it falls back to auto select.
     */
    private void sendCommand(final int command) {
        // 这里就是强行手动那些东西显不显示, 和真实请求没有关系
        if (command == 1) {
            manualLayout.setVisibility(View.INVISIBLE);
        } else if (command == 2) {
            manualLayout.setVisibility(View.VISIBLE);
        }

        // Every command gets its own thread, so two quick taps can have two requests running at
        // once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                executeCommand(command); // 向 router 发送指定命令
            }
        }).start();
    }

    /**
     * Posts one form field chosen by the command number. A command outside 1 to 6 posts an empty
     * form and still goes through the reply handling below.
     */
    private void executeCommand(final int command) {
        HttpPost post = UiUtils.createPost(setOperatorUrl);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        if (command == 1) // Disable roaming
        {
            nvps.add(new BasicNameValuePair("roam", "0"));
        } else if (command == 2) // Enable roaming
        {
            nvps.add(new BasicNameValuePair("roam", "1"));
        } else if (command == 3) // Auto select
        {
            nvps.add(new BasicNameValuePair("mode", "0"));
        } else if (command == 4) // Manual select
        {
            nvps.add(new BasicNameValuePair("mode", "1"));
        } else if (command == 5) // Manual search
        {
            nvps.add(new BasicNameValuePair("start", "1"));
        } else if (command == 6) // Choose operator
        {
            // The operator is taken from the adapter's copy, not from operators, so it matches the
            // row the user saw. The stored plmn value is the number and the access code, for
            // example 12345,2.
            Log.v("fwfw", "选择 ：" + (String) ((Map) adapter.getItem(selectedPosition)).get("plmn"));
            nvps.add(new BasicNameValuePair("plmn", (String) ((Map) adapter.getItem(selectedPosition)).get("plmn")));
        }

        try {
            // Uses the longer 20000 client argument instead of the 8000 used by the status reads.
            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = UiUtils.createHttpClient(20000).execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                String responseText = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                if (UiUtils.isAuthLost(responseText)) {
                    handleAuthLost();
                } else {
                    Log.v("fwfw", "搜索结果：" + responseText);
                    // A reply lacking any of these four tags ends the request here and is
                    // reported through handleFailure.
                    if (responseText.indexOf("<roam>") == -1 || responseText.indexOf("<mode>") == -1 || responseText.indexOf("<search>") == -1 || responseText.indexOf("<register>") == -1) {
                        searching = false;
                        handleFailure();
                        return;
                    }

                    // Read for every command but used only by command 6.
                    final String register = XmlTextUtils.extractBetween(responseText, "<register>", "</register>");
                    Log.v("fwfw", "注册结果：" + register);

                    // A search request does not update the radio buttons. It clears the shared
                    // list and starts paging on this same background thread.
                    if (command == 5) {
                        operators.clear();

                        searchOperators(0);
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Each branch mirrors the request that succeeded, so the radio
                                // buttons show what the router accepted, and it reapplies the same
                                // visibility rules as fetchRoamingMode.
                                if (command == 1) // Disable roaming
                                {
                                    roamOffButton.setChecked(true);
                                    roamOnButton.setChecked(false);

                                    if (statusShown) {
                                        makeInvisible(statusText);
                                    }

                                    // When roaming is turned off, the search controls are made
                                    // INVISIBLE here, not GONE as during the initial check, so
                                    // they keep their space.
                                    if (manualSelectButton.isChecked() && simReady && !netRegistered) {
                                        bottomLayout.setVisibility(View.INVISIBLE);
                                        searchButton.setVisibility(View.INVISIBLE);
                                    }
                                } else if (command == 2) // Enable roaming
                                {
                                    roamOffButton.setChecked(false);
                                    roamOnButton.setChecked(true);

                                    if (statusShown) {
                                        showView(statusText);
                                    }

                                    if (manualSelectButton.isChecked() && simReady && !netRegistered) {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                        searchButton.setVisibility(View.VISIBLE);
                                    }
                                } else if (command == 3) // Auto select
                                {
                                    autoSelectButton.setChecked(true);
                                    manualSelectButton.setChecked(false);

                                    if (simReady && !netRegistered) {
                                        bottomLayout.setVisibility(View.INVISIBLE);
                                        searchButton.setVisibility(View.INVISIBLE);
                                    }
                                } else if (command == 4) // Manual select
                                {
                                    autoSelectButton.setChecked(false);
                                    manualSelectButton.setChecked(true);

                                    if (simReady && !netRegistered) {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                        searchButton.setVisibility(View.VISIBLE);
                                    }
                                } else if (command == 6) { // Choose
                                    Log.v("fwfw", "进入此页面");
                                    // Only a register value of exactly 0 counts as success.
                                    // Success clears the shared list and hides the list area, but
                                    // the adapter keeps its last rows until the next replaceItems.
                                    if (register.equals("0")) {
                                        Toast.makeText(context, context.getString(R.string.operation_succeeds), Toast.LENGTH_SHORT).show();

                                        operators.clear();
                                        bottomLayout.setVisibility(View.INVISIBLE);
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.networkoperatorssetting_operators_forbitten), Toast.LENGTH_SHORT).show();

                                        // A refused operator puts the page back to auto selection
                                        // and sends command 3, which hides the manual controls
                                        // once its own reply arrives.
                                        autoSelectButton.setChecked(true);
                                        manualSelectButton.setChecked(false);
                                        sendCommand(3);
                                    }
                                }

                                // Runs after every branch, so command 6 closes the dialog here
                                // even though the command 3 it may start opens no new dialog.
                                LoadingDialog.dismiss();
                                searching = false;
                            }
                        });
                    }
                }
            } else {
                searching = false;
                handleFailure();
            }
        } catch (Exception e) {
            // During a search, an exception from the start request skips the command and goes
            // straight to listing results from page 0.
            if (searching) {
                operators.clear();
                searchOperators(0);
            } else {
                handleFailure();
            }
        }
    }

    /**
     * Fetches one page of the operator list and parses it into operators. It calls itself for the
     * next page on the same thread, so pages always arrive in order and the list is in page order.
     */
    private void searchOperators(int page) {
        try {
            HttpPost post = UiUtils.createPost(operatorListUrl);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("page", page + ""));

            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = UiUtils.createHttpClient(20000).execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                String responseText = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                String countText = XmlTextUtils.extractBetween(responseText, "<cnt>", "</cnt>");
                // Ten entries per page are assumed. With a count of 23: page 0 leaves 23, page 1
                // leaves 13, and page 2 leaves 3, so three requests are made. A missing or
                // non-numeric count throws and is handled by the catch below.
                int numDevices = Integer.valueOf(countText) - page * 10;
                parseOperators(responseText, page);

                if (numDevices > 10) {
                    // Recursion depth grows by one for every ten operators reported.
                    searchOperators(page + 1);
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            logDebug("更新数据--btmVg.isShown():" + bottomLayout.isShown());
                            // The adapter copies the list here, on the UI thread, so later clears
                            // of operators on other threads do not change the rows on screen.
                            adapter.replaceItems(operators);
                            LoadingDialog.dismiss();

                            searching = false;
                        }
                    });
                }
            } else {
                searching = false;
                handleFailure();
            }
        } catch (Exception e) {
            // Any exception ends the search and is reported through handleFailure.
            searching = false;
            handleFailure();
        }
    }

    /**
     * Splits the reply on the opening tag and keeps the text up to the closing tag of each piece.
     * Text before the first tag has no closing tag and is skipped. The page argument is not used.
     */
    private void parseOperators(String responseText, int page) {
        String[] opArray = responseText.split("<op>");

        for (int i = 0; i < opArray.length; i++) {
            if (opArray[i].indexOf("</op>") != -1) {
                String op = opArray[i].substring(0, opArray[i].indexOf("</op>"));
                // An entry containing a dash is skipped entirely and gets no row.
                if (op.indexOf("-") == -1) {
                    Map<String, String> map = new HashMap<String, String>();

                    // Needs at least five comma fields. For example, 1,"NetA","A","12345",2 gives
                    // the name NetA(WCDMA), status statusNames[1], choose 0 and plmn 12345,2.
                    String[] params = op.split(",");
                    if (params[4].equals("0")) {
                        map.put("name", params[1].replace("\"", "") + "(GSM/GPRS)");
                    } else if (params[4].equals("2")) {
                        map.put("name", params[1].replace("\"", "") + "(WCDMA)");
                    } else if (params[4].equals("7")) {
                        map.put("name", params[1].replace("\"", "") + "(LTE)");
                    } else {
                        map.put("name", params[1].replace("\"", ""));
                    }

                    // Status 2 marks the current operator. If several entries have it, chosenIndex
                    // keeps the last one.
                    int statusIndex = Integer.valueOf(params[0]);
                    if (statusIndex == 2) {
                        map.put("status", statusNames[statusIndex]);
                        map.put("choose", "1");
                        // This is the row this entry takes in the list, counting only kept
                        // entries. The list click handler compares this with the tapped row
                        // position and ignores taps on the current operator.
                        chosenIndex = operators.size();
                    } else {
                        // Any other status outside 0 to 3 is shown as status 0, so the name array
                        // is never read out of range.
                        if (statusIndex < 0 || statusIndex > 3) {
                            statusIndex = 0;
                        }

                        map.put("status", statusNames[statusIndex]);
                        map.put("choose", "0");
                    }
                    // Fields 3 and 4 are kept together because executeCommand posts this exact
                    // value for command 6.
                    map.put("plmn", params[3] + "," + params[4]);

                    operators.add(map);
                }
            }
        }
    }

    /**
     * Shows one row per operator map, using its name, status and choose keys. Every map must hold
     * all three keys, because getView reads them without null checks.
     */
    class NetworkOperatorAdapter extends BaseAdapter {

        /**
         * Owned by the adapter and filled only by copying, so the caller's list can change without
         * affecting the rows shown.
         */
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();

        public NetworkOperatorAdapter(List<Map<String, String>> initialItems) {
            if (initialItems.size() > 0) {
                items.addAll(initialItems);
            }
        }

        /**
         * Clears and refills from the given list, then notifies the ListView. It must run on the
         * UI thread.
         */
        public void replaceItems(List<Map<String, String>> newItems) {
            items.clear();
            if (newItems.size() > 0) {
                items.addAll(newItems);
            }

            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled through the ViewHolder tag, so every field is reset on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.page_network_operators_lv, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv1);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv2);
                holder.checkView = (TextView) convertView.findViewById(R.id.tv3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String name = items.get(position).get("name");
            String status = items.get(position).get("status");
            String chosen = items.get(position).get("choose");

            holder.nameView.setText(name);
            holder.statusView.setText(status);
            // The transparent branch is needed because a recycled row may still carry the check
            // drawable from an earlier operator.
            if (chosen.equals("1")) {
                holder.checkView.setBackgroundResource(R.drawable.grid_check_on);
            } else {
                holder.checkView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView statusView;
            TextView checkView;
        }

    }

    /**
     * Affects only the auto and manual select buttons. The roaming buttons stay usable in every
     * SIM state.
     */
    public void setButtonsEnabled(boolean enabled) {
        autoSelectButton.setEnabled(enabled);
        manualSelectButton.setEnabled(enabled);
    }

    /**
     * Each helper inserts at index 0, so the final order from top to bottom is: roaming row,
     * select row, status text, search button, then the inflated layout.
     */
    private void buildControls(LinearLayout root) {
        searchButton = addButton(root, context.getString(R.string.networkoperatorssetting_serach), 0);
        statusText = addTextRow(root, "")[0];

        manualLayout = new LinearLayout(context);
        // manualLayout wraps the whole select row, so hiding it hides the label and both buttons
        // together.
        RadioGroup networkRG = addRadioRow(root, manualLayout, context.getString(R.string.networkoperatorssetting_networkoperators), context.getString(R.string.networkoperatorssetting_networkoperators_auto), context.getString(R.string.networkoperatorssetting_networkoperators_manual));
        autoSelectButton = (RadioButton) networkRG.getChildAt(0);
        manualSelectButton = (RadioButton) networkRG.getChildAt(1);
        RadioGroup dateRG = addRadioRow(root, new LinearLayout(context), context.getString(R.string.networkoperatorssetting_dataroaming), context.getString(R.string.networkoperatorssetting_dataroaming_disable), context.getString(R.string.networkoperatorssetting_dataroaming_enable));
        roamOffButton = (RadioButton) dateRG.getChildAt(0);
        roamOnButton = (RadioButton) dateRG.getChildAt(1);

        roamOffButton.setOnClickListener(this);
        roamOnButton.setOnClickListener(this);
        autoSelectButton.setOnClickListener(this);
        manualSelectButton.setOnClickListener(this);

        // These ids are the command numbers read by onClick. They replace any generated ids, so
        // they must not change independently of executeCommand.
        roamOffButton.setId(1);
        roamOnButton.setId(2);
        autoSelectButton.setId(3);
        manualSelectButton.setId(4);

        // The status text starts GONE, while the search button and select row start INVISIBLE and
        // keep their space.
        hideView(statusText);
        makeInvisible(searchButton);
        makeInvisible(manualLayout);

        // Sets searching before the request so that the error path in executeCommand and
        // dismissProgress know a search is running.
        searchButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                searching = true;
                LoadingDialog.show(context, "", context.getString(R.string.please_wait));
                sendCommand(5);
            }
        });
    }

    /**
     * A layoutMode of 1 gives a full-width button with side margins; any other value gives a
     * right-aligned button sized to its text.
     */
    private Button addButton(LinearLayout parent, String text, int layoutMode) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The dp value is rounded to the nearest pixel: with density 2.0, 5 × 2.0 + 0.5 = 10.5,
        // which truncates to 10.
        int MARGIN_SIZE = (int) (5 * dm.density + 0.5f);

        Button b = new Button(context);
        b.setTextSize(15);
        b.setTextColor(Color.BLACK);
        b.setText(text);
        b.setBackgroundResource(R.drawable.bg_btn_custom);
        b.setPadding(2 * MARGIN_SIZE, 0, 2 * MARGIN_SIZE, 0);

        LinearLayout.LayoutParams llp;
        if (layoutMode == 1) {
            llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llp.rightMargin = MARGIN_SIZE;
            llp.leftMargin = MARGIN_SIZE;
        } else {
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.RIGHT;
        }
        llp.topMargin = (int) (10 * dm.density + 0.5f);
        b.setLayoutParams(llp);

        // Inserting at index 0 puts the button above whatever the parent already holds.
        parent.addView(b, 0);

        return b;
    }

    /**
     * Builds a label plus a two-button RadioGroup, wraps them in the given panel and inserts the
     * panel at the top of root. texts needs at least two entries, and any beyond two are ignored.
     */
    private RadioGroup addRadioRow(LinearLayout root, LinearLayout panel, String label, String... texts) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int MARGIN_SIZE = (int) (5 * dm.density + 0.5f);

        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelText = new TextView(context);
        labelText.setTextSize(15);
        labelText.setTextColor(Color.BLACK);
        labelText.setText(label);
        labelText.setFocusableInTouchMode(true);
        // Weights of 1 for the label and 3 for the group give the label a quarter of the row's
        // width.
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        llp1.gravity = Gravity.CENTER_VERTICAL;
        llp1.leftMargin = MARGIN_SIZE;
        llp1.weight = 1;
        labelText.setLayoutParams(llp1);

        RadioGroup rg = new RadioGroup(context);
        rg.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        llp2.gravity = Gravity.CENTER_VERTICAL;
        llp2.weight = 3;
        rg.setPadding(MARGIN_SIZE, MARGIN_SIZE, MARGIN_SIZE, MARGIN_SIZE);
        rg.setLayoutParams(llp2);

        RadioButton rb1 = new RadioButton(context);
        rb1.setTextSize(11);
        rb1.setTextColor(Color.BLACK);
        rb1.setText(texts[0]);
        rb1.setSingleLine();
        RadioGroup.LayoutParams rlp1 = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        rlp1.gravity = Gravity.CENTER_VERTICAL;
        rlp1.weight = 1;
        rb1.setLayoutParams(rlp1);

        RadioButton rb2 = new RadioButton(context);
        rb2.setTextSize(11);
        rb2.setTextColor(Color.BLACK);
        rb2.setText(texts[1]);
        rb2.setSingleLine();
        RadioGroup.LayoutParams rlp2 = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        rlp2.gravity = Gravity.CENTER_VERTICAL;
        rlp2.weight = 1;
        rb2.setLayoutParams(rlp2);

        rg.addView(rb1);
        rg.addView(rb2);
        parent.addView(labelText);
        parent.addView(rg);

        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp3.topMargin = (int) (15 * dm.density + 0.5f);
        llp3.bottomMargin = (int) (5 * dm.density + 0.5f);
        parent.setLayoutParams(llp3);
        // Passing a caller-made panel lets the caller keep a handle to toggle the whole row.
        panel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        panel.addView(parent);
        root.addView(panel, 0);

        return rg;
    }

    /**
     * Returns one view per text, in order. Exactly one text gives a single small label; two or
     * more give a label and a value, and any array slots past the second stay null. At least one
     * text is required.
     */
    private TextView[] addTextRow(LinearLayout parent, String... texts) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int MARGIN_SIZE = (int) (5 * dm.density + 0.5f);

        TextView[] holders = new TextView[texts.length];
        // The single-text form is used for the status line, which gets its text later.
        if (texts.length == 1) {
            TextView labelText = new TextView(context);
            labelText.setTextSize(11);
            labelText.setTextColor(Color.BLACK);
            labelText.setText(texts[0]);
            holders[0] = labelText;

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = MARGIN_SIZE;
            llp.rightMargin = MARGIN_SIZE;
            llp.leftMargin = MARGIN_SIZE;
            labelText.setLayoutParams(llp);

            parent.addView(labelText, 0);
        } else {
            LinearLayout panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.HORIZONTAL);

            TextView label = new TextView(context);
            label.setTextSize(15);
            label.setTextColor(Color.BLACK);
            label.setText(texts[0]);
            label.setFocusableInTouchMode(true);
            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            llp1.gravity = Gravity.CENTER_VERTICAL;
            llp1.leftMargin = MARGIN_SIZE;
            llp1.weight = 1;
            label.setLayoutParams(llp1);

            TextView text = new TextView(context);
            text.setTextSize(13);
            text.setTextColor(Color.BLACK);
            text.setText(texts[1]);
            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            llp2.gravity = Gravity.CENTER_VERTICAL;
            llp2.leftMargin = (int) (5 * dm.density + 0.5f);
            llp2.rightMargin = (int) (5 * dm.density + 0.5f);
            llp2.weight = 3;
            text.setLayoutParams(llp2);

            panel.addView(label);
            panel.addView(text);
            holders[0] = label;
            holders[1] = text;

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = (int) (10 * dm.density + 0.5f);
            panel.setLayoutParams(llp);

            parent.addView(panel, 0);
        }

        return holders;
    }

    /**
     * GONE removes the view from layout, while makeInvisible keeps its space. The page uses both
     * to decide whether hidden rows still reserve room.
     */
    public final static void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    public final static void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    public final static void makeInvisible(View v) {
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Logs at debug level under the ADDC tag.
     */
    public static final void logDebug(String msg) {
        Log.d("ADDC", msg);
    }

    /**
     * Adds no behavior to LinearLayout; it is only the outer container that createView returns.
     */
    public class NOLinearlayout extends LinearLayout {

        public NOLinearlayout(Context context) {
            super(context);
        }

    }

}
