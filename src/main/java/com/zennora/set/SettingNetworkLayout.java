/*
 * Builds a scrollable-style vertical settings form for a network device and syncs it with an HTTP
 * endpoint that speaks a small XML dialect. The constructor lays out rows through initViews, then
 * loadSettings fetches the current values on a worker thread, parses them into plain fields and
 * posts a single UI-thread update that sets every widget from those fields. The Apply button runs
 * validateAndApply, which on valid input calls submitSettings to POST the form from another worker
 * thread and report the outcome back on the UI thread. Widgets must exist before loadSettings
 * runs, because its UI update and the submit thread read them directly.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.pakistan.mobilink.jazzwifi.R;
import com.pages.log.Logger;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.ResponseHolder;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Root view is a LinearLayout holding one inner contentLayout with 10dp margins; every row helper
 * appends to contentLayout, so rows appear in the order initViews creates them.
 */
public class SettingNetworkLayout extends LinearLayout implements Refreshable {

  // ------------------------------------------------------------------ UI references

  LinearLayout contentLayout;
  /**
   * Each two-option RadioGroup below is paired with its two RadioButtons, taken from the group's
   * children at indexes 0 and 1 right after creation.
   */
  RadioGroup connectModeGroup;
  RadioButton connectAutoRadio;
  RadioButton connectManualRadio;
  ProfileLayout profileLayout;
  RadioGroup dnsModeGroup;
  RadioButton dnsAutoRadio;
  RadioButton dnsManualRadio;
    /**
     * Rows that wrap the DNS EditTexts; hiding a row hides both its label and its field.
     */
    LinearLayout primaryDnsRow;

    LinearLayout secondaryDnsRow;
    EditText primaryDnsEdit;
    EditText secondaryDnsEdit;
  RadioGroup upnpGroup;
  RadioButton upnpDisabledRadio;
  RadioButton upnpEnabledRadio;
  RadioGroup pingGroup;
  RadioButton pingDisabledRadio;
  RadioButton pingEnabledRadio;
  RadioGroup adminFromWanGroup;
  RadioButton adminFromWanDisabledRadio;
  RadioButton adminFromWanEnabledRadio;
  Spinner ipVersionSpinner;

  /**
   * Static and public, so every construction overwrites the one shared value with the bold text
   * width measured for the current screen.
   */
  public static int labelWidth = 20;

  // ------------------------------------------------------------------ Server state

  String dnsModeValue;
  String primaryDnsValue;
  String secondaryDnsValue;
  String upnpValue;
  String pingValue;
  String wanAccessValue;

  /** 0 = auto-connect, 1 = manual. */
  int dialMode;
  /** Index of the active APN profile. */
  int activeApnIndex;
  /** The three APN profiles read from the server. */
  ApnProfile[] apnProfiles = new ApnProfile[3];

  /**
   * Holds the net mode last read from the server, so a failed submit can put the spinner back on
   * it.
   */
  private int previousNetMode = 0; // 上一次的网络模式.
  private Spinner netModeSpinner = null;
  private TextListAdapter netModeAdapter = null;
  /**
   * -1 means the response had no usable mode tag, in which case loadSettings leaves the net-mode
   * spinner alone.
   */
  private int netModeFromServer = -1; // 0: AUTO  1: 4G Only   2: 3G Only  3: 2G Only.
  /**
   * Starts at 15 and is replaced in the constructor by a size fitted to the screen; it sizes the
   * net-mode and IP-version adapters and is passed to ProfileLayout.
   */
  int textSize = 15;
  TextListAdapter ipVersionAdapter;

  /**
   * Construction order matters: text size and label width first, then the content container, then
   * the rows, and only then the server load that fills them.
   */
  public SettingNetworkLayout(Context context) {
    super(context);

    // The long sample string stands for the widest row so one text size fits every row within the
    // 25dp figure passed here.
    textSize = CommonDialog.fitTextSize(
      getContext(),
      textSize,
      UiUtils.dpToPx(getContext(), 25),
      "---Admin From Wan:-----------Nonaktifkan--------Aktifkan-----");

    Paint paint = new Paint();
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
    // Adding 0.5f before the int cast rounds to the nearest pixel, e.g. a measured width of 87.6
    // becomes 88 rather than 87.
    labelWidth = (int) (paint.measureText("Admin From Wan:") + 0.5f);

    setLayoutParams(new LinearLayout.LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.WRAP_CONTENT));

    contentLayout = new LinearLayout(getContext());
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    int tenPx = UiUtils.dpToPx(getContext(), 10);
    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT);
    contentParams.setMargins(tenPx, tenPx, tenPx, tenPx);
    contentLayout.setLayoutParams(contentParams);
    addView(contentLayout);

    UiUtils.applyLinearLayoutParams(this);
    setOrientation(LinearLayout.VERTICAL);
    initViews();

    // The dialog shown here is closed by loadSettings' worker through runOnUiThread, after the
    // widgets are updated or when loading fails.
    LoadingDialog.dismiss();
    LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
    // Must run after initViews, because the posted UI update writes straight into the widgets it
    // creates.
    loadSettings();
  }

  // ------------------------------------------------------------------ Apply / submit

  /** Validates input then submits; DNS fields may be blank when DNS mode is auto. */
  public void validateAndApply() {
    Logger.debug("\u6253\u5370mEditDNS1 == " + primaryDnsEdit.getText().equals("0.0.0.0") + " mEditDNS1 " + primaryDnsEdit.getText());
    // With manual DNS both addresses must pass isValidIp; with auto DNS the fields are ignored,
    // since they are hidden and submitSettings sends them empty.
    if (dnsManualRadio.isChecked() &&
          (!UiUtils.isValidIp(primaryDnsEdit.getText().toString()) ||
           !UiUtils.isValidIp(secondaryDnsEdit.getText().toString()))) {
      Toast.makeText(
          getContext(),
          ResourceUtils.getString(getContext(), R.string.networksetting_dns_errorinvalid),
          Toast.LENGTH_SHORT).show();
      return;
    }
    // Byte length below 1 means an empty profile name, e.g. "" gives 0 and shows the short-name
    // toast instead of submitting.
    if (UiUtils.getByteLength(profileLayout.profileNameField.getText().toString()) < 1) {
      Toast.makeText(
          getContext(),
          ResourceUtils.getString(getContext(), R.string.networksetting_profile_username_errorshort),
          Toast.LENGTH_SHORT).show();
    } else {
      // DNS fields may be blank when DNS mode is auto — that is fine.
      if (!dnsManualRadio.isChecked() ||
          UiUtils.isValidDns(primaryDnsEdit.getText().toString()) ||
          UiUtils.isValidDns(secondaryDnsEdit.getText().toString())) {
        submitSettings();
      } else {
        Toast.makeText(
            getContext(),
            ResourceUtils.getString(getContext(), R.string.networksetting_dns_errorinvalid),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Sends the whole form as one POST and decides success from tags in the reply; every exit either
   * reports through HttpClient.handleError or posts a UI-thread runnable, since toasts and widgets
   * can't be touched from this worker.
   */
  private void submitSettings() {
    LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));

    new Thread(new Runnable() {
      @Override
      public void run() {
        boolean success = false;
        try {
          HttpPost req = UiUtils.createPost(MainActivity.getBaseUrl() + "/wxml/set_net.xml");
          List<NameValuePair> params = new ArrayList<NameValuePair>();

          // dial_mode mirrors the value read in loadSettings: 0 for auto-connect, 1 for manual.
          String dialModeStr = connectAutoRadio.isChecked() ? "0" : "1";
          params.add(new BasicNameValuePair("dial_mode", dialModeStr));

          // Spinner position is sent as is, so the list order in initViews (AUTO, 4G Only, 3G
          // Only, 2G Only) gives codes 0 to 3.
          params.add(new BasicNameValuePair("net_mode", String.valueOf(netModeSpinner.getSelectedItemPosition())));

          // apn_index is the profile spinner position, which is also the apnProfiles index the
          // profile was read into.
          String apnIndexStr = String.valueOf(profileLayout.apnSpinner.getSelectedItemPosition());
          params.add(new BasicNameValuePair("apn_index", apnIndexStr));
          // Profile text goes through UiUtils.encodeValue first, and UrlEncodedFormEntity then
          // URL-encodes the whole form.
          params.add(new BasicNameValuePair("apn_name",
              UiUtils.encodeValue(profileLayout.profileNameField.getText().toString())));
          params.add(new BasicNameValuePair("user",
              UiUtils.encodeValue(profileLayout.usernameField.getText().toString())));
          params.add(new BasicNameValuePair("pwd",
              UiUtils.encodeValue(profileLayout.passwordField.getText().toString())));
          params.add(new BasicNameValuePair("apn",
              UiUtils.encodeValue(profileLayout.apnField.getText().toString())));
          // number is always sent empty, whatever the profile held when loaded.
          params.add(new BasicNameValuePair("number", ""));

          String upnpStr = upnpEnabledRadio.isChecked() ? "1" : "0";
          params.add(new BasicNameValuePair("upnp", upnpStr));
          String pingStr = pingEnabledRadio.isChecked() ? "1" : "0";
          params.add(new BasicNameValuePair("ping", pingStr));
          String wanAccessStr = adminFromWanEnabledRadio.isChecked() ? "1" : "0";
          params.add(new BasicNameValuePair("wan_access", wanAccessStr));

          // With auto DNS the keys are still sent, but with empty values and dns_mode 0.
          String dnsModeStr = "0";
          if (dnsManualRadio.isChecked()) {
            dnsModeStr = "1";
            params.add(new BasicNameValuePair("pri_dns", primaryDnsEdit.getText().toString()));
            params.add(new BasicNameValuePair("sec_dns", secondaryDnsEdit.getText().toString()));
          } else {
            params.add(new BasicNameValuePair("pri_dns", ""));
            params.add(new BasicNameValuePair("sec_dns", ""));
          }
          params.add(new BasicNameValuePair("dns_mode", dnsModeStr));

          // ip_mode: 0 = IPv4, 1 = IPv6, 2 = IPv4/IPv6.
          String ipModeStr = "2";
          // Spinner positions map to ip_mode codes out of order: position 0 (IPv4/IPv6) sends 2,
          // position 1 (IPv4) sends 0, position 2 (IPv6) sends 1.
          int ipVersionPos = ipVersionSpinner.getSelectedItemPosition();
          if (ipVersionPos == 1) ipModeStr = "0";
          else if (ipVersionPos == 2) ipModeStr = "1";
          params.add(new BasicNameValuePair("ip_mode", ipModeStr));

          req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

          HttpResponse resp = UiUtils.getHttpClient().execute(req);
          // Any status other than 200 goes to HttpClient.handleError and returns before the result
          // runnable below is posted.
          if (resp.getStatusLine().getStatusCode() != 200) {
            HttpClient.handleError(getContext());
            return;
          }

          String body = EntityUtils.toString(resp.getEntity(), "UTF-8");
          // Success only if apn, dial_mode and net_mode are all reported as 1.
          success = body.indexOf("<apn>1</apn>") != -1
              && body.indexOf("<dial_mode>1</dial_mode>") != -1
              && body.indexOf("<net_mode>1</net_mode>") != -1;

          // A reply lacking one of the three success tags is either an auth loss, a malformed
          // reply (no dial_mode tag at all), or a normal rejection that falls through to the
          // failure toast.
          if (!success) {
            if (UiUtils.isAuthLost(body)) {
              // Auth lost while submitting config.
              ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
                  LoadingDialog.dismiss();
                }
              });
              // Same action that loadSettings broadcasts, so one receiver handles auth loss from
              // both load and submit.
              Intent authIntent = new Intent();
              authIntent.setAction("com.sydalia.webserver.auth.lost");
              getContext().sendBroadcast(authIntent);
              return;
            }
            // dial_mode present but not equal to 1 is treated as a rejection; only its total
            // absence counts as a broken reply.
            if (XmlTextUtils.extractTag(body, "dial_mode") == null) {
              HttpClient.handleError(getContext());
              return;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          HttpClient.handleError(getContext());
          return;
        }

        // Copied into a final local so the UI-thread runnable can read the outcome.
        final boolean result = success;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (result) {
              // On success the hosting Activity is finished, which closes this screen; the cast
              // requires the context to be an Activity.
              Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
              ((Activity) getContext()).finish();
            } else {
              Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
              // Revert net-mode spinner to previous selection on failure.
              netModeSpinner.setSelection(previousNetMode);
            }
            LoadingDialog.dismiss();
          }
        });
      }
    }).start();
  }

  // ------------------------------------------------------------------ Layout helpers

  private Button createButton(String label) {
    Context context = getContext();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Converts 5dp to pixels, rounding to nearest: at density 2.0 it gives 10.5, cast to 10 px.
    int paddingPx = (int) (5 * metrics.density + 0.5f);
    Button btn = new Button(context);
    btn.setTextSize(15.0f);
    btn.setTextColor(Color.BLACK);
    btn.setText(label);
    btn.setBackgroundResource(R.drawable.bg_btn_custom);
    btn.setPadding(paddingPx * 2, 0, paddingPx * 2, 0);
    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Right gravity pins the button to the end of the vertical contentLayout, below the last row.
    btnParams.gravity = Gravity.RIGHT;
    btnParams.topMargin = (int) (10 * metrics.density + 0.5f);
    btnParams.rightMargin = paddingPx;
    btn.setLayoutParams(btnParams);
    contentLayout.addView(btn);
    return btn;
  }

  /** Creates a row with a label on the left and a RadioGroup of two options on the right. */
  private RadioGroup createRadioRow(String label, String option0, String option1) {
    Context context = getContext();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int paddingPx = (int) (5 * metrics.density + 0.5f);

    LinearLayout row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);

    TextView labelView = new TextView(context);
    labelView.setTextSize(15.0f);
    labelView.setTextColor(Color.BLACK);
    labelView.setText(label);
    // Letting the label take focus in touch mode can draw focus away from an EditText, so the soft
    // keyboard isn't opened by default.
    labelView.setFocusableInTouchMode(true);
    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    labelParams.gravity = Gravity.CENTER_VERTICAL;
    labelParams.leftMargin = paddingPx;
    labelParams.weight = 1;
    labelView.setLayoutParams(labelParams);

    RadioGroup radioGroup = new RadioGroup(context);
    radioGroup.setOrientation(RadioGroup.HORIZONTAL);
    LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    groupParams.gravity = Gravity.CENTER_VERTICAL;
    groupParams.weight = 3;
    radioGroup.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    radioGroup.setLayoutParams(groupParams);

    float radioTextSize = 11.0f;

    RadioButton radio0 = new RadioButton(context);
    radio0.setTextSize(radioTextSize);
    radio0.setTextColor(Color.BLACK);
    radio0.setText(option0);
    radio0.setSingleLine();
    RadioGroup.LayoutParams radio0Params = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    radio0Params.gravity = Gravity.CENTER_VERTICAL;
    radio0Params.weight = 1;
    radio0.setLayoutParams(radio0Params);

    RadioButton radio1 = new RadioButton(context);
    radio1.setTextSize(radioTextSize);
    radio1.setTextColor(Color.BLACK);
    radio1.setText(option1);
    radio1.setSingleLine();
    RadioGroup.LayoutParams radio1Params = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    radio1Params.gravity = Gravity.CENTER_VERTICAL;
    radio1Params.weight = 1;
    radio1.setLayoutParams(radio1Params);

    // Callers rely on this add order: child 0 is option0 and child 1 is option1.
    radioGroup.addView(radio0);
    radioGroup.addView(radio1);

    row.addView(labelView);
    row.addView(radioGroup);

    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    rowParams.topMargin = (int) (15 * metrics.density + 0.5f);
    rowParams.bottomMargin = (int) (5 * metrics.density + 0.5f);
    contentLayout.addView(row, rowParams);
    // Only the group is returned; the row stays reachable through contentLayout, which is how
    // initViews removes the IP version row.
    return radioGroup;
  }

  /** Creates a row with a label on the left and a Spinner on the right. */
  private Spinner createSpinnerRow(String label) {
    Context context = getContext();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int paddingPx = (int) (5 * metrics.density + 0.5f);

    LinearLayout row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);

    TextView labelView = new TextView(context);
    labelView.setTextSize(15.0f);
    labelView.setTextColor(Color.BLACK);
    labelView.setText(label);
    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    labelParams.gravity = Gravity.CENTER_VERTICAL;
    labelParams.leftMargin = paddingPx;
    labelParams.weight = 1;
    labelView.setLayoutParams(labelParams);

    Spinner spinner = new Spinner(context);
    LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    spinnerParams.gravity = Gravity.CENTER_VERTICAL;
    spinnerParams.leftMargin = paddingPx;
    spinnerParams.rightMargin = paddingPx;
    spinnerParams.weight = 3;
    spinner.setLayoutParams(spinnerParams);

    row.addView(labelView);
    row.addView(spinner);

    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    rowParams.topMargin = (int) (10 * metrics.density + 0.5f);
    contentLayout.addView(row, rowParams);
    return spinner;
  }

  /** Creates a row with a label on the left and an EditText on the right. */
  private EditText createEditRow(String label, int maxLength, boolean readOnly) {
    Context context = getContext();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    LinearLayout row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);

    TextView labelView = new TextView(context);
    labelView.setTextSize(15.0f);
    labelView.setTextColor(Color.BLACK);
    labelView.setText(label);
    labelView.setFocusableInTouchMode(true);
    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    labelParams.gravity = Gravity.CENTER_VERTICAL;
    labelParams.leftMargin = (int) (5 * metrics.density + 0.5f);
    labelParams.weight = 1;
    labelView.setLayoutParams(labelParams);

    EditText editText = new EditText(context);
    editText.setTextSize(15.0f);
    editText.setTextColor(Color.BLACK);
    UiUtils.setMaxLength(editText, maxLength);
    UiUtils.applyInputStyle(editText);
    if (readOnly) {
      UiUtils.setEditable(editText, false);
    }
    LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    editParams.gravity = Gravity.CENTER_VERTICAL;
    editParams.leftMargin = (int) (5 * metrics.density + 0.5f);
    editParams.rightMargin = (int) (5 * metrics.density + 0.5f);
    editParams.weight = 3;
    editText.setLayoutParams(editParams);

    row.addView(labelView);
    row.addView(editText);

    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    rowParams.topMargin = (int) (10 * metrics.density + 0.5f);
    contentLayout.addView(row, rowParams);
    // The EditText's direct parent is the row, which initViews uses to show or hide the whole row.
    return editText;
  }

  // ------------------------------------------------------------------ View initialisation

  private void initViews() {
    Context context = getContext();

    // Connect mode — Auto / Manual radio group.
    connectModeGroup = createRadioRow(
        ResourceUtils.getString(context, R.string.networksetting_connectmode),
        ResourceUtils.getString(context, R.string.networksetting_connectmode_auto),
        ResourceUtils.getString(context, R.string.networksetting_connectmode_manual));
    // getChildAt relies on createRadioRow adding the Auto option first, so index 0 means auto for
    // the load and submit code.
    connectAutoRadio = (RadioButton) connectModeGroup.getChildAt(0);
    connectManualRadio = (RadioButton) connectModeGroup.getChildAt(1);

    // Network mode spinner.
    netModeSpinner = createSpinnerRow(
        ResourceUtils.getString(context, R.string.networksetting_networkmode));
    ArrayList<String> netModeItems = new ArrayList<String>();
    netModeItems.add("AUTO");
    netModeItems.add("4G Only");
    netModeItems.add("3G Only");
    netModeItems.add("2G Only");
    netModeAdapter = new TextListAdapter(netModeItems, textSize, context);
    netModeSpinner.setAdapter(netModeAdapter);

    // APN profile section.
    addProfileLayout();

    // DNS mode — Auto / Manual radio group.
    dnsModeGroup = createRadioRow(
        ResourceUtils.getString(context, R.string.networksetting_dnsmode),
        ResourceUtils.getString(context, R.string.networksetting_dnsmode_auto),
        ResourceUtils.getString(context, R.string.networksetting_dnsmode_manual));
    dnsAutoRadio = (RadioButton) dnsModeGroup.getChildAt(0);
    dnsManualRadio = (RadioButton) dnsModeGroup.getChildAt(1);
    // The listener reads primaryDnsRow and secondaryDnsRow, which are assigned just below; it
    // works because nothing checks a radio in this group before they are set.
    dnsModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (dnsAutoRadio.isChecked()) {
          primaryDnsRow.setVisibility(View.GONE);
          secondaryDnsRow.setVisibility(View.GONE);
        } else {
          primaryDnsRow.setVisibility(View.VISIBLE);
          secondaryDnsRow.setVisibility(View.VISIBLE);
        }
      }
    });

    // Primary and secondary DNS fields (hidden when DNS mode is auto).
    primaryDnsEdit = createEditRow(
        ResourceUtils.getString(context, R.string.networksetting_dns_primarydns), 32, false);
    // Holding the row, not the EditText, lets the toggle hide the label together with the field.
    primaryDnsRow = (LinearLayout) primaryDnsEdit.getParent();
    secondaryDnsEdit = createEditRow(
        ResourceUtils.getString(context, R.string.networksetting_dns_secondarydns), 32, false);
    secondaryDnsRow = (LinearLayout) secondaryDnsEdit.getParent();
    // Rows start hidden to match auto DNS; loadSettings shows them when the server reports manual
    // mode.
    primaryDnsRow.setVisibility(View.GONE);
    secondaryDnsRow.setVisibility(View.GONE);

    // IP version spinner.
    ipVersionSpinner = createSpinnerRow(
        ResourceUtils.getString(context, R.string.networksetting_ipv4ipv6));
    ArrayList<String> ipItems = new ArrayList<String>();
    ipItems.add("IPv4/IPv6");
    ipItems.add("IPv4");
    ipItems.add("IPv6");
    ipVersionAdapter = new TextListAdapter(ipItems, textSize, context);
    // Removing the last child relies on the IP version row being the most recent row added to
    // contentLayout.
    ipVersionSpinner.setAdapter(ipVersionAdapter);
    // The IP version row is built but not shown; the spinner still holds the value that is submitted.
    contentLayout.removeViewAt(contentLayout.getChildCount() - 1);

    // UPNP enable / disable.
    upnpGroup = createRadioRow(
        ResourceUtils.getString(context, R.string.networksetting_upnp),
        ResourceUtils.getString(context, R.string.networksetting_upnp_disable),
        ResourceUtils.getString(context, R.string.networksetting_upnp_enable));
    upnpDisabledRadio = (RadioButton) upnpGroup.getChildAt(0);
    upnpEnabledRadio = (RadioButton) upnpGroup.getChildAt(1);

    // Ping from WAN enable / disable.
    pingGroup = createRadioRow(
        ResourceUtils.getString(context, R.string.networksetting_pingfromwan),
        ResourceUtils.getString(context, R.string.networksetting_pingfromwan_disable),
        ResourceUtils.getString(context, R.string.networksetting_pingfromwan_enable));
    pingDisabledRadio = (RadioButton) pingGroup.getChildAt(0);
    pingEnabledRadio = (RadioButton) pingGroup.getChildAt(1);

    // Admin from WAN enable / disable.
    adminFromWanGroup = createRadioRow(
        ResourceUtils.getString(context, R.string.networksetting_adminfromwan),
        ResourceUtils.getString(context, R.string.networksetting_adminfromwan_disable),
        ResourceUtils.getString(context, R.string.networksetting_adminfromwan_enable));
    // The group order here (disable first, enable second) is what lets loadSettings check option 0
    // for a server value of "0".
    adminFromWanDisabledRadio = (RadioButton) adminFromWanGroup.getChildAt(0);
    adminFromWanEnabledRadio = (RadioButton) adminFromWanGroup.getChildAt(1);

    addApplyButton();
  }

  // ------------------------------------------------------------------ Load settings from server

  /**
   * Parses one &lt;apn&gt; block from the server response into an ApnProfile.
   *
   * <p>The server uses "-" as a sentinel for absent values. Those "-" values are converted
   * to "" here.</p>
   */
  private static ApnProfile parseApn(String block) {
    // apn and number are read only when an apn_apn tag exists; otherwise they keep whatever
    // ApnProfile gives them by default. The profile name keeps "-" as is, so callers substitute
    // their own names.
    ApnProfile profile = new ApnProfile();
    profile.name = XmlTextUtils.extractBetween(block, "<apn_name>", "</apn_name>");
    profile.password = XmlTextUtils.extractBetween(block, "<pwd>", "</pwd>");
    profile.username = XmlTextUtils.extractBetween(block, "<user>", "</user>");
    String apnStr = XmlTextUtils.extractBetween(block, "<apn_apn>", "</apn_apn>");
    if (apnStr != null) {
      profile.apn = apnStr;
      profile.number = XmlTextUtils.extractBetween(block, "<number>", "</number>");
    }
    // "-" is the server's sentinel for an absent/empty field; store as empty string internally.
    if (profile.username.equals("-")) profile.username = "";
    if (profile.password.equals("-")) profile.password = "";
    if (profile.apn.equals("-"))      profile.apn = "";
    if (profile.number.equals("-"))   profile.number = "";
    return profile;
  }

  /**
   * Runs the GET on a new thread, writes parsed values into fields, then posts one UI-thread
   * runnable that copies them into the widgets; a second runnable closes the loading dialog.
   */
  private void loadSettings() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          HttpGet req = UiUtils.createGet(MainActivity.getBaseUrl() + "mark_set_net.w.xml");
          HttpResponse resp = UiUtils.getHttpClient().execute(req);
          if (resp.getStatusLine().getStatusCode() == 200) {
            String body = EntityUtils.toString(resp.getEntity());

            ResponseHolder holder = new ResponseHolder();
            holder.text = body;

            // dial_mode is the canary tag: absent + not auth_lost = bad response.
            String dialModeStr = UiUtils.extractBetween(holder, "<dial_mode>", "</dial_mode>");
            String modeStr = UiUtils.extractBetween(holder, "<mode>", "</mode>");
            if (dialModeStr == null) {
              if (UiUtils.isAuthLost(body)) {
                Intent authIntent = new Intent();
                authIntent.setAction("com.sydalia.webserver.auth.lost");
                getContext().sendBroadcast(authIntent);
                return;
              }
              Intent failIntent = new Intent();
              failIntent.setAction("com.sydalia.fail.get.data");
              getContext().sendBroadcast(failIntent);
              return;
            }

            // Parse server state into local fields (UI widgets are updated on the UI thread).
            try { dialMode = Integer.valueOf(dialModeStr); } catch (Exception e) { activeApnIndex = 0; }
            try { if (modeStr != null) netModeFromServer = Integer.valueOf(modeStr); } catch (Exception e) {}
            String ipModeStr = UiUtils.extractBetween(holder, "<ip_mode>", "</ip_mode>");
            String apnActiveStr = UiUtils.extractBetween(holder, "<apn_active>", "</apn_active>");
            try { activeApnIndex = Integer.valueOf(apnActiveStr); } catch (Exception e) { activeApnIndex = 0; }
            // Profiles are stored in call order, and that order becomes spinner positions 0, 1 and
            // 2 and the apn_index sent on submit; which block each call returns depends on how
            // extractBetween uses the shared holder.
            apnProfiles[0] = parseApn(UiUtils.extractBetween(holder, "<apn>", "</apn>"));
            apnProfiles[1] = parseApn(UiUtils.extractBetween(holder, "<apn>", "</apn>"));
            // Only profiles 1 and 2 get fallback names when the server sends "-"; profile 0 keeps
            // the name it was sent.
            if (apnProfiles[1].name.equals("-")) apnProfiles[1].name = "APN 1";
            apnProfiles[2] = parseApn(UiUtils.extractBetween(holder, "<apn>", "</apn>"));
            if (apnProfiles[2].name.equals("-")) apnProfiles[2].name = "APN 2";

            // DNS text is stored even for auto mode but only copied into the EditTexts when
            // dns_mode is not "0".
            dnsModeValue = UiUtils.extractBetween(holder, "<dns_mode>", "</dns_mode>");
            primaryDnsValue = UiUtils.extractBetween(holder, "<dns1>", "</dns1>");
            secondaryDnsValue = UiUtils.extractBetween(holder, "<dns2>", "</dns2>");
            if (primaryDnsValue == null) primaryDnsValue = "";
            if (secondaryDnsValue == null) secondaryDnsValue = "";
            // Treat "0" and "-" as blank.
            if (primaryDnsValue.equals("0") || primaryDnsValue.equals("-")) primaryDnsValue = "";
            if (secondaryDnsValue.equals("0") || secondaryDnsValue.equals("-")) secondaryDnsValue = "";

            // For these three switches, only the exact value "0" means disabled; any other text
            // selects the enable option.
            upnpValue = UiUtils.extractBetween(holder, "<upnp>", "</upnp>");
            pingValue = UiUtils.extractBetween(holder, "<ping>", "</ping>");
            wanAccessValue = UiUtils.extractBetween(holder, "<wan_access>", "</wan_access>");

            // Update UI on main thread.
            ((Activity) getContext()).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Populate APN spinner once; disable fields when the first profile is selected (0).
                if (profileLayout.apnAdapter == null) {
                  ArrayList<String> items = new ArrayList<String>();
                  items.add(apnProfiles[0].name);
                  items.add(apnProfiles[1].name);
                  items.add(apnProfiles[2].name);
                  profileLayout.apnAdapter = new TextListAdapter(items, 15, getContext());
                  profileLayout.apnSpinner.setAdapter(profileLayout.apnAdapter);
                  profileLayout.apnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                      // Profile 0 is shown read-only, while profiles 1 and 2 can be edited before
                      // submitting.
                      if (position == 0) {
                        profileLayout.setFieldsEnabled(false);
                      } else {
                        profileLayout.setFieldsEnabled(true);
                      }
                      // Selecting a profile overwrites the four fields with its stored values,
                      // discarding unsaved edits to the previous one.
                      ApnProfile p = apnProfiles[position];
                      profileLayout.profileNameField.setText(p.name);
                      profileLayout.usernameField.setText(p.username);
                      profileLayout.passwordField.setText(p.password);
                      profileLayout.apnField.setText(p.apn);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                  });
                  // Selecting the server's active index makes the listener above fill the fields
                  // for that profile.
                  profileLayout.apnSpinner.setSelection(activeApnIndex, true);
                }

                if (netModeFromServer != -1) {
                  // Remembered so submitSettings can restore it if the device rejects a new mode.
                  previousNetMode = netModeFromServer;
                  netModeSpinner.setSelection(netModeFromServer, true);
                }

                if (dialMode == 0) {
                  connectAutoRadio.setChecked(true);
                } else {
                  connectManualRadio.setChecked(true);
                }

                // Only "0" means auto DNS; any other value shows the rows with the stored
                // addresses.
                if (dnsModeValue.equals("0")) {
                  dnsAutoRadio.setChecked(true);
                  primaryDnsRow.setVisibility(View.GONE);
                  secondaryDnsRow.setVisibility(View.GONE);
                } else {
                  dnsManualRadio.setChecked(true);
                  primaryDnsEdit.setText(primaryDnsValue);
                  secondaryDnsEdit.setText(secondaryDnsValue);
                  primaryDnsRow.setVisibility(View.VISIBLE);
                  secondaryDnsRow.setVisibility(View.VISIBLE);
                }

                if (upnpValue.equals("0")) {
                  upnpDisabledRadio.setChecked(true);
                } else {
                  upnpEnabledRadio.setChecked(true);
                }
                if (pingValue.equals("0")) {
                  pingDisabledRadio.setChecked(true);
                } else {
                  pingEnabledRadio.setChecked(true);
                }
                if (wanAccessValue.equals("0")) {
                  adminFromWanDisabledRadio.setChecked(true);
                } else {
                  adminFromWanEnabledRadio.setChecked(true);
                }

                // Reverse of the submit mapping: 2 or missing selects position 0, 0 selects IPv4
                // at 1, 1 selects IPv6 at 2; any other value leaves the current selection.
                if (ipModeStr == null || ipModeStr.equals("2")) {
                  ipVersionSpinner.setSelection(0, true);
                } else if (ipModeStr.equals("0")) {
                  ipVersionSpinner.setSelection(1, true);
                } else if (ipModeStr.equals("1")) {
                  ipVersionSpinner.setSelection(2, true);
                }
              }
            });

            // Both runnables go onto the UI thread in order, so the dialog closes after the widget
            // update and at least half a second after it was queued.
            Thread.sleep(500);
            ((Activity) getContext()).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                LoadingDialog.dismiss();
              }
            });
          } else {
            // Throwing a non-200 status sends it to the catch below, which closes the dialog,
            // shows a toast and broadcasts the fail-to-get-data action.
            throw new java.io.IOException("HTTP " + resp.getStatusLine().getStatusCode());
          }
        } catch (Exception e) {
          e.printStackTrace();
          ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LoadingDialog.dismiss();
              Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
              Intent failIntent = new Intent();
              failIntent.setAction("com.sydalia.fail.get.data");
              getContext().sendBroadcast(failIntent);
            }
          });
        }
      }
    }).start();
  }

  // ------------------------------------------------------------------ Buttons & sub-layouts

  private void getButtomApply() {
    Context context = getContext();
    Button applyBtn = createButton(ResourceUtils.getString(context, R.string.apply));
    applyBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        validateAndApply();
      }
    });
  }

  private void addApplyButton() {
    getButtomApply();
  }

  /**
   * The APN profile block sits between the net-mode row and the DNS rows because initViews calls
   * this between them.
   */
  private void addProfileLayout() {
    profileLayout = new ProfileLayout(getContext(), textSize);
    UiUtils.applyLinearLayoutParams(profileLayout);
    contentLayout.addView(profileLayout);
  }

  /**
   * Refreshable hook is empty, so a refresh request does not reload settings; data is fetched only
   * once, at construction.
   */
  @Override
  public void update() {
  }
}
