/*
 * Shows and edits a port filter setting: an enable checkbox plus a two-column table of start and
 * end port ranges. On construction it builds the views, shows a loading dialog and starts
 * fetchPortConfig. That method downloads the current XML on a background thread, and loadPorts
 * then fills the table on the UI thread. Row edits and deletions from the item-click menu change
 * portTable.values in place. The apply button runs validatePorts, and only if every row passes
 * does submitPorts post the mode and ten from/to pairs on another thread. The host context must be
 * an Activity, because background results are posted through runOnUiThread and a successful save
 * finishes it.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.pages.log.Logger;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.common.MyGridView;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.ResponseHolder;
import com.sydalia.ui.theme.ThemeBase;
import com.sydalia.ui.common.MyTableSheet;
import com.sydalia.ui.common.MyTableSheetItem;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Row data lives in portTable.values as a flat list with two entries per row: index 2*row is the
 * start port and index 2*row+1 is the end port. The string "-" marks an empty side. For example,
 * row 1 uses entries 2 and 3.
 */
public class SetPortFilterLayout extends LinearLayout implements AdapterView.OnItemClickListener, Refreshable {
    /**
     * Vertical child that holds all content, inset by a 10dp margin on every side. Every helper
     * adds its views here rather than to this layout directly.
     */
    LinearLayout container;

    MyTableSheet portTable;
    CheckBox enableCheckBox;
    /**
     * Text size in sp used by the checkbox, the table and the edit dialog. The dialog converts it
     * to pixels to measure label width.
     */
    int textSize = 15;
    TextView noticeView;
    TextView helpView;
    /**
     * Raw text of each <port> element from the last fetch, in document order. loadPorts clears it
     * before every parse.
     */
    ArrayList<String> ports = new ArrayList<String>();
    private String editLabel = null;
    private String deleteLabel;
    /**
     * Static, so each new instance overwrites it with the localized help string. addApplyButton
     * reads it after the constructor sets it.
     */
    public static String helpText;


    /**
     * The order matters. buildContent must create noticeView and portTable, and addApplyButton
     * must create helpView, before fetchPortConfig's result reaches loadPorts, which changes the
     * visibility of all three.
     */
    public SetPortFilterLayout(Context context) {
        super(context);
        editLabel = ResourceUtils.getString(context,R.string.portfiltersetting_edit);
        deleteLabel = ResourceUtils.getString(context,R.string.portfiltersetting_delete);
        int margin = UiUtils.dpToPx(getContext(), 10);

        helpText = ResourceUtils.getString(context,R.string.portfiltersetting_enableipfilter_help);

        this.setOrientation(LinearLayout.VERTICAL);
        container = new LinearLayout(this.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(margin,margin,margin,margin);
        container.setLayoutParams(layoutParams);

        addView(container);

        buildContent();
        addApplyButton();

        // Dismissing first means only one loading dialog is left up while the fetch runs.
        // fetchPortConfig's background thread dismisses it later.
        LoadingDialog.dismiss();
        LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
        fetchPortConfig();

    }

    /**
     * Opens a two-field dialog for table row pos. It prefills the fields from portTable.values and
     * writes the validated pair back to entries 2*pos and 2*pos+1.
     */
    private void showEditDialog(final int pos){
        int padding = UiUtils.dpToPx(getContext(), 5);

        Paint paint = new Paint();    //画笔
        paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
        String left = "START PORT  ";
        // Pixel width of the template label at the current text size. Both title views get this
        // fixed width so the start and end fields line up.
        final int fontWidth = (int)paint.measureText(left);

        LinearLayout content = new LinearLayout(getContext());
        UiUtils.applyLinearLayoutParams(content);
        content.setOrientation(LinearLayout.VERTICAL);

        // Reads the row's pair straight from the table's backing list. pos must be below
        // values.size()/2, or get throws.
        ArrayList<String> list = portTable.values;
        final String startPortS = list.get(2 * pos);
        final String endPortS = list.get(2 * pos + 1);

        String startPortStr = startPortS;
        String endPortStr = endPortS;
        // A "-" placeholder is shown as an empty field, not as a literal dash.
        if (startPortS.equals("-")) {
            startPortStr = "";
        }
        if (endPortS.equals("-")) {
            endPortStr = "";
        }
        final String startPortStr1 = startPortStr;
        final String endPortStr1 = endPortStr;


        LinearLayout portStartMainLayout = new LinearLayout(getContext());
        UiUtils.applyLinearLayoutParams(portStartMainLayout).setMargins(padding, padding, padding, padding);
        content.addView(portStartMainLayout);

        TextView portStartTitleView = new TextView(getContext());
        portStartTitleView.setText(getContext().getResources().getString(R.string.portfiltersetting_startport));
        portStartTitleView.setTextSize(textSize);
        UiUtils.setFixedWidth(portStartTitleView, fontWidth);
        portStartMainLayout.addView(portStartTitleView);

        final EditText portStartEditView = new EditText(getContext());
        // Caps the start field at six characters. The end field has no length filter, so its range
        // rests only on the confirm check.
        portStartEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        portStartEditView.setTextSize(textSize);
        portStartEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
        portStartEditView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        UiUtils.setFixedWidth(portStartEditView, 5);
        portStartEditView.setText(startPortStr1);
        UiUtils.applyLinearLayoutParams(portStartEditView);
        portStartMainLayout.addView(portStartEditView);

        //end port
        LinearLayout portEndMainLayout = new LinearLayout(getContext());
        UiUtils.applyLinearLayoutParams(portEndMainLayout).setMargins(padding,padding,padding,padding);
        content.addView(portEndMainLayout);

        TextView portEndTitleView = new TextView(getContext());
        portEndTitleView.setText(getContext().getResources().getString(R.string.portfiltersetting_endport));
        portEndTitleView.setTextSize(textSize);
        UiUtils.setFixedWidth(portEndTitleView,fontWidth);
        portEndMainLayout.addView(portEndTitleView);

        final EditText portEndEditView = new EditText(getContext());
        portEndEditView.setTextSize(textSize);
        portEndEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
        portEndEditView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        UiUtils.setFixedWidth(portEndEditView,5);
        portEndEditView.setText(endPortStr1);
        UiUtils.applyLinearLayoutParams(portEndEditView);
        portEndMainLayout.addView(portEndEditView);

        // The confirm handler validates in order: start greater than end, then start outside
        // 1..65535, then the end check. Any parse failure, such as an empty field, shows the
        // generic error toast. For example, start 8080 and end 80 hit the first branch.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(content)
                .setPositiveButton(getContext().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String startPort = portStartEditView.getText().toString();
                        String endPort = portEndEditView.getText().toString();

                        int isValidate;
                        try{
                            // Integer.valueOf throws NumberFormatException on an empty or
                            // oversized field. The catch below then marks the input invalid.
                            int startPortInt = Integer.valueOf(startPort);
                            int endPortInt = Integer.valueOf(endPort);
                            if (endPortInt < startPortInt) {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.portfiltersetting_portinput_startbiggerthanendwarning), Toast.LENGTH_SHORT).show();
                                isValidate = 0;
                            }else if(startPortInt > 65535 || startPortInt < 1){
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.portfiltersetting_portinput_startinputinvalidwarning), Toast.LENGTH_SHORT).show();
                                isValidate = 0;
                            }else if(endPortInt > 65535 || startPortInt < 1){
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.portfiltersetting_portinput_endinputinvalidwarning), Toast.LENGTH_SHORT).show();
                                isValidate = 0;
                            }else{
                                isValidate = 1;
                            }
                        }catch(Exception ex)
                        {
                            ex.printStackTrace();
                            isValidate = 0;
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.portfiltersetting_portinput_errorinput), Toast.LENGTH_SHORT).show();
                        }

                        // 利用反射保证再次调用弹窗
                        if ( isValidate == 0) {
                            // mShowing is declared in Dialog, the superclass of AlertDialog. When
                            // it is false, the dismiss that follows the button click does nothing,
                            // so the dialog stays open for correction.
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);//true使弹窗关闭,false使之保存
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Restoring mShowing to true lets the automatic dismiss after this
                                // handler close the dialog normally.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Remove then add at the same index replaces the entry in place. The
                            // row count and the pairing of indices stay unchanged.
                            portTable.values.remove(pos * 2);
                            portTable.values.add(pos * 2, startPort);
                            portTable.values.remove(pos * 2 + 1);
                            portTable.values.add(pos * 2 + 1, endPort);
                            portTable.refresh();
                        }
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets mShowing back to true so that cancel closes the dialog even after
                        // an earlier invalid confirm left it false.
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
        alertDialog.setTitle(getContext().getResources().getString(R.string.portfiltersetting_pleaseenterport));
        alertDialog.show();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header item, so it opens no menu. Data rows start at position 1, which
        // is why pos is position minus 1.
        if (position == 0) {
            return;
        }
        final int pos = position - 1;
        AlertDialog alertDialog = null;

        // The themed wrapper gives the edit/delete menu the custom alert dialog style.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
        alertDialog = new AlertDialog.Builder(contextThemeWrapper)
                .setItems(new String[]{editLabel, deleteLabel}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the edit label and item 1 is the delete label, in the order of
                        // the array passed to setItems.
                        if (which == 0) {
                            showEditDialog(pos);
                        } else {
                            Logger.debug("点击了删除按钮 ：pos == " + pos);
                            // Delete overwrites both entries with "-" instead of removing them.
                            // The list keeps its length, and submitPorts reads exactly ten rows by
                            // index.
                            portTable.values.remove(pos * 2);
                            portTable.values.add(pos * 2, "-");
                            portTable.values.remove(pos * 2 + 1);
                            portTable.values.add(pos * 2 + 1, "-");
                            portTable.rebuild();
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Creates a right-aligned, wrap-content button, appends it to container and returns it so the
     * caller can attach a listener.
     */
    private Button addButton(String text) {
        Context context = getContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 5dp to pixels with rounding. For example, density 2.0 gives 10.5, which
        // truncates to 10 px, so the side padding is 20 px.
        int interval = (int)(metrics.density * 5 + 0.5f);
        Button button = new Button(context);
        button.setTextSize(15);
        button.setTextColor(Color.BLACK);
        button.setText(text);
        button.setBackgroundResource(R.drawable.bg_btn_custom);
        button.setPadding(interval * 2, 0, interval * 2, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.topMargin = (int) (metrics.density * 10 + 0.5f);
        params.rightMargin = interval;
        button.setLayoutParams(params);
        container.addView(button);
        return button;
    }

    /**
     * Appends one row to container and returns its text views.
     */
    private TextView[] addTextRow(String...text) {
        Context context = getContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int interval = (int)(metrics.density * 5 + 0.5f);

        int len = text.length;
        TextView[] result = new TextView[len];
        // A single string becomes a small, wrapped note, and the array holds just that view.
        if (len == 1) {
            TextView textView = new TextView(context);
            textView.setTextSize(11);
            textView.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = interval;
            params.rightMargin = interval;
            params.leftMargin = interval;
            result[0] = textView;
            textView.setText(text[0]);
            textView.setLayoutParams(params);
            container.addView(textView);
        } else {
            // With two or more strings, only text[0] is shown, as the key. The value view is
            // returned empty for the caller to fill. Weights 1 and 3 give the key a quarter of the
            // width. Extra array slots beyond index 1 stay null.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView key = new TextView(context);
            key.setTextSize(15);
            key.setTextColor(Color.BLACK);
            key.setText(text[0]);
            key.setFocusableInTouchMode(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = interval;
            params.weight = 1;
            key.setLayoutParams(params);


            TextView value = new TextView(context);
            value.setTextSize(13);
            value.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER_VERTICAL;
            params1.leftMargin = (int)(metrics.density * 5 + 0.5f);
            params1.rightMargin = (int)(metrics.density * 5 + 0.5f);
            params1.weight = 3;
            value.setLayoutParams(params1);
            linearLayout.addView(key);
            linearLayout.addView(value);

            result[0] = key;
            result[1] = value;

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.topMargin = (int) (metrics.density * 10 + 0.5f);
            container.addView(linearLayout, params2);
        }
        return result;
    }


    /**
     * Adds, in order, the enable checkbox, a warning line, the list notice and the port table,
     * then registers this layout as the table's click listener.
     */
    void buildContent(){
        enableCheckBox = new CheckBox(getContext());
        enableCheckBox.setTextSize(textSize);
        enableCheckBox.setTextColor(Color.BLACK);
        enableCheckBox.setText(ResourceUtils.getString(getContext(),R.string.portfiltersetting_enableportfilter));
        // Checking the box shows the table, notice and help views, and unchecking hides them.
        // helpView is only created later by addApplyButton.
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is attached before portTable exists. This guard skips any change
                // that fires before the table is built.
                if (portTable != null) {
                    if (enableCheckBox.isChecked()) {
                        portTable.setVisibility(VISIBLE);
                        noticeView.setVisibility(View.VISIBLE);
                        helpView.setVisibility(View.VISIBLE);
                    } else {
                        portTable.setVisibility(GONE);
                        noticeView.setVisibility(View.GONE);
                        helpView.setVisibility(View.GONE);
                    }
                }
            }
        });
        container.addView(enableCheckBox);

        TextView warningView = new TextView(getContext());
        warningView.setTextSize(13);
        warningView.setTextColor(Color.BLACK);
        warningView.setText(ResourceUtils.getString(getContext(),R.string.portfiltersetting_warning));
        container.addView(warningView);

        noticeView = new TextView(getContext());
        noticeView.setTextSize(13);
        noticeView.setPadding(0, UiUtils.dpToPx(getContext(), 5),0,0);
        noticeView.setTextColor(Color.BLACK);
        noticeView.setText(ResourceUtils.getString(getContext(),R.string.portfiltersetting_list_notice));
        container.addView(noticeView);

        // Column widths come from the screen width minus 10dp on each side, split in half. For
        // example, 1080 px at density 3 gives 1080 − 60 = 1020, so each column is 510 px.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int padding = UiUtils.dpToPx(getContext(), 10);
        screenWidth -= padding * 2;

        ArrayList<Integer> weights = new ArrayList<Integer>();
        int first = screenWidth / 2;
        int last = screenWidth / 2;

        weights.add(first);
        weights.add(last);
        portTable = new MyTableSheet(getContext(), textSize, weights);
        MyTableSheetItem headItem = new MyTableSheetItem(getContext(), textSize);
        // The header row height is twice the text size in pixels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.spToPx(getContext(), textSize) * 2);
        headItem.setLayoutParams(params);
        ArrayList<MyGridView.Column> headInfo = new ArrayList<MyGridView.Column>();
        MyGridView.Column ipItem = new MyGridView.Column(ResourceUtils.getString(getContext(),R.string.portfiltersetting_startport), first);
        MyGridView.Column portItem = new MyGridView.Column(ResourceUtils.getString(getContext(),R.string.portfiltersetting_endport), last);
        headInfo.add(ipItem);
        headInfo.add(portItem);
        headItem.setHeaderColor(ThemeBase.getThemeColor(getContext()));
        headItem.setColumns(headInfo);
        portTable.setHeader(headItem);
        portTable.setDividerHeight(UiUtils.dpToPx(getContext(), 1));
        portTable.setDivider(null);
        container.addView(portTable);
        portTable.setOnItemClickListener(this);

    }

    /**
     * Adds the help text row, then the apply button. The button runs validatePorts, which sends
     * data only when every filled row passes.
     */
    void addApplyButton() {
        helpView = addTextRow(helpText)[0];
        Button button = addButton(ResourceUtils.getString(getContext(), R.string.apply));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePorts();
            }
        });
    }


    /**
     * A no-op: this layout refreshes only through fetchPortConfig, which the constructor calls.
     */
    @Override
    public void update() {

    }


    /**
     * Runs on the UI thread. It rebuilds portTable.values from the fetched <port> elements, then
     * sets the checkbox and dependent views from enableStr.
     */
    private void loadPorts(ResponseHolder holder, String enableStr) {
        ports.clear();
        while (true) {
            // Collects every <port> value in order until extractBetween returns null. Each value
            // becomes one table row.
            String ip = UiUtils.extractBetween(holder, "<port>", "</port>");
            if (ip != null) {
                ports.add(ip);
                continue;
            } else {
               break;
            }
        }

        // Each port string adds exactly two entries, so the list stays even and keeps the 2*row
        // indexing.
        portTable.values.clear();
        for (int i = 0; i < ports.size(); i++) {
            String oldValue = ports.get(i);
            if (oldValue.equals("-")) {
                portTable.values.add("-");
                portTable.values.add("-");
            } else {
                // Examples: "1000,2000" gives start 1000 and end 2000. "80" and "1000," both split
                // into one element, so the end becomes "-". Three or more parts, such as "1,2,3",
                // give "-","-".
                String[] arr = oldValue.split(",");
                if (arr.length == 2) {
                    portTable.values.add(arr[0]);
                    portTable.values.add(arr[1]);
                } else if (arr.length == 1){
                    portTable.values.add(arr[0]);
                    portTable.values.add("-");
                } else {
                    portTable.values.add("-");
                    portTable.values.add("-");
                }
            }

        }

        portTable.refresh();
        portTable.rebuild();

        // Only the exact string "0" disables the filter. The visibility is set explicitly here
        // because setChecked does not fire the listener when the state is already the same. An
        // unchecked box would otherwise leave the views visible.
        if (enableStr.equals("0")) {
            enableCheckBox.setChecked(false);
            noticeView.setVisibility(View.GONE);
            portTable.setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        } else {
            enableCheckBox.setChecked(true);
            noticeView.setVisibility(View.VISIBLE);
            portTable.setVisibility(View.VISIBLE);
            helpView.setVisibility(View.VISIBLE);
        }
    }


    //刷新页面
    public void fetchPortConfig(){
        // Joins the base URL and the resource name with exactly one slash, whether or not the base
        // already ends with one.
        final String url_getIPConfig = (MainActivity.getBaseUrl().endsWith("/") ? MainActivity.getBaseUrl() + "mark_set_port.w.xml" : MainActivity.getBaseUrl() + "/mark_set_port.w.xml");
        new Thread(new Runnable() {
            public void run() {
                // The HTTP call runs on a new thread. A result code of 0 is treated as a received
                // response, and any other code shows the failure toast and broadcast.
                final HttpClient.HttpResult result = HttpClient.get(url_getIPConfig);
                if (result.code == 0) {
                    final String enable;
                    final ResponseHolder holder;
                    boolean isParseSuc = false;
                    String content = result.body;
                    String match1 = "<dsc>";
                    String match2 = "<enable>";
                    String match3 = "<port_filter>";
                    String match4 = "<port>";
                    // The body counts as a valid config only if all four tags appear. Otherwise
                    // the UI is left unchanged.
                    if (content.indexOf(match1) != -1 && content.indexOf(match2) != -1
                            && content.indexOf(match3) != -1 && content.indexOf(match4) != -1) {

                        isParseSuc = true;
                        enable = XmlTextUtils.extractBetween(content, match2, "</enable>");
                        holder = new ResponseHolder();
                        holder.text = content;
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadPorts(holder, enable);
                            }
                        });
                    }

                    // A body that fails parsing and reports lost authentication sends the
                    // auth-lost broadcast and returns before reaching the dismiss below.
                    if (! isParseSuc) {
                        if (UiUtils.isAuthLost(content)) {
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                            return;
                        }
                    }

                    // Waits 500 ms before dismissing the loading dialog. In the parsed case, this
                    // runs after the loadPorts post has already been queued.
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    });
                } else {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failure path dismisses the loading dialog, shows a toast and
                            // broadcasts the fail-to-get-data action.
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
     * Checks every row with both sides filled and stops at the first bad row with a single toast.
     * Rows with a "-" or empty side are skipped. Only when nothing fails does it call submitPorts.
     */
    public void validatePorts() {
        boolean isValidate = true;
        ArrayList<String> portList = portTable.values;
        for (int i = 0; i < portList.size()/2; i++) {
            String startPortStr = portList.get(2 * i);
            String endPortStr = portList.get(2 * i + 1);

            // Half-filled or empty rows are not validated here. submitPorts sends their sides as
            // empty strings.
            if (isPlaceholder(startPortStr) || startPortStr.isEmpty() || isPlaceholder(endPortStr) || endPortStr.isEmpty()) {
                continue;
            }
            try {
                int startPort = Integer.valueOf(startPortStr);
                int endPort = Integer.valueOf(endPortStr);
                // Checks in order: start greater than end, start above 65535, end above 65535. For
                // example, 70000 to 70001 passes the first check and fails the second.
                if (startPort > endPort) {
                    isValidate = false;
                    Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.portfiltersetting_portinput_startbiggerthanendwarning), Toast.LENGTH_SHORT).show();
                    break;
                } else if (startPort > 65535) {
                    isValidate = false;
                    Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.portfiltersetting_portinput_startinputinvalidwarning), Toast.LENGTH_SHORT).show();
                    break;
                } else if (endPort > 65535) {
                    isValidate = false;
                    Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.portfiltersetting_portinput_endinputinvalidwarning), Toast.LENGTH_SHORT).show();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isValidate = false;
                Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.portfiltersetting_portinput_errorinput), Toast.LENGTH_SHORT).show();
                break;
            }
        }
        // Any failure returns without sending, and the toast already told the user which rule
        // failed.
        if (isValidate == false) {
            return;
        }

        submitPorts();
    }


    /**
     * "-" is the marker for an empty side in portTable.values.
     */
    private boolean isPlaceholder(String placeholderStr) {
        return placeholderStr.equals("-");
    }

    /**
     * Shows the loading dialog, then builds and posts a form on a background thread. It reads the
     * checkbox and portTable.values from that thread.
     */
    public void submitPorts() {
        LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the same one-slash joining of base URL and path as the fetch.
                String url = (MainActivity.getBaseUrl().endsWith("/") ? MainActivity.getBaseUrl() + "wxml/set_port.xml" : MainActivity.getBaseUrl() + "/wxml/set_port.xml" );
                StringBuffer buffer = new StringBuffer();
                // mode is 1 when the filter is checked and 0 otherwise.
                if (enableCheckBox.isChecked()) {
                    HttpClient.appendParam(buffer, "mode", "1");
                } else {
                    HttpClient.appendParam(buffer, "mode", "0");
                }

                ArrayList<String> ports = portTable.values;
                // Always sends ten rows as from0..from9 and to0..to9, so values must hold at least
                // 20 entries. A "-" side is sent as an empty value.
                for (int i = 0; i < 10; i++) {
                    String fromStr = ports.get(i * 2);
                    if (isPlaceholder(fromStr)) {
                        fromStr = "";
                        HttpClient.appendParam(buffer, "from"+i, fromStr);
                    } else {
                        HttpClient.appendParam(buffer, "from"+i, fromStr);
                    }

                    String toStr = ports.get(i * 2 + 1);
                    if (isPlaceholder(toStr)) {
                        toStr = "";
                        HttpClient.appendParam(buffer, "to"+i, toStr);
                    } else {
                        HttpClient.appendParam(buffer, "to"+i, toStr);
                    }
                }
                // A result code of 0 means a body arrived. Any other code goes to
                // HttpClient.handleError.
                final HttpClient.HttpResult result = HttpClient.post(url, buffer.toString());
                if (result.code == 0) {
                    String content = result.body;
                    // On lost authentication, the toast and dismiss are posted to the UI thread
                    // and the auth-lost broadcast is sent directly from this thread.
                    if (UiUtils.isAuthLost(content)) {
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

                    boolean suc = false;
                    // Success needs "<enable>1</enable>" in the body and no ">0<" anywhere in it.
                    // For example, "<enable>1</enable><x>0</x>" counts as a failure.
                    if (content.indexOf("<enable>1</enable>") != -1) {
                        if (content.indexOf(">0<") == -1) {
                            suc = true;
                        } else {
                            suc = false;
                        }
                    } else {
                        // Without an enable value of 1, the body must still contain an enable tag.
                        // If it does not, the error is handed to handleError. If it does, the
                        // result is reported as failed.
                        content = XmlTextUtils.extractTag(content, "enable");
                        if (content == null) {
                            HttpClient.handleError(getContext());
                            return;
                        }
                    }
                    // A final copy is needed because the Runnable below can only capture final or
                    // effectively final locals.
                    final boolean finalSuc = suc;
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success, the toast is shown and the host Activity is finished. On
                            // failure, the screen stays open so the user can retry.
                            if (finalSuc) {
                                Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                                ((Activity)getContext()).finish();
                            } else {
                                Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                            }
                            LoadingDialog.dismiss();
                        }
                    });
                } else {
                    // The non-zero result code is handled by HttpClient.handleError. This path
                    // does not dismiss the loading dialog here.
                    HttpClient.handleError(getContext());
                }
            }
        }).start();

    }

}
