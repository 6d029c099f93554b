package com.sydalia.ui.file.HTTPShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.ResponseHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.theme.ThemeBase;

/**
 * The HTTP share form: URL, user name and password, kept in the preferences
 * HttpShareLoginAct.HTTP_SHARE_KEY. In config mode confirm saves them and closes the screen;
 * otherwise it saves them, logs in to the share and opens its disk.
 */
public class HTTPShareLayout extends LinearLayout {
    final boolean configMode;
    final EditText urlEdit, userEdit, passEdit;

    public HTTPShareLayout(Context context, boolean configMode) {
        super(context);
        this.configMode = configMode;
        setOrientation(VERTICAL);
        int pad = UiUtils.dpToPx(context, 10);
        setPadding(0, pad, 0, pad);

        // Reads the same preference file and keys that onConfirm writes, so the form reopens with
        // the last confirmed values.
        SharedPreferences prefs = context.getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, Context.MODE_PRIVATE);
        urlEdit = addField(R.string.httpshare_url, prefs.getString(HttpShareLoginAct.DATA_URL_KEY, "http://"),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        userEdit = addField(R.string.storagesetting_storageusername, prefs.getString(HttpShareLoginAct.DATA_USR_KEY, ""),
                InputType.TYPE_CLASS_TEXT);
        passEdit = addField(R.string.storagesetting_storagepassword, prefs.getString(HttpShareLoginAct.DATA_PASS_KEY, ""),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // When ThemeBase.createButton gives null, a plain Button is used instead.
        Button confirm = ThemeBase.createButton(context);
        if (confirm == null) confirm = new Button(context);
        confirm.setText(R.string.confirm);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        addView(confirm, lp);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    /**
     * Adds a white label and, under it, a full-width single-line edit box with the given input
     * type and text. It returns the edit box so the constructor can keep it in a field.
     */
    private EditText addField(int label, String value, int inputType) {
        TextView tv = new TextView(getContext());
        tv.setText(label);
        tv.setTextColor(Color.WHITE);
        addView(tv);
        EditText edit = new EditText(getContext());
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        edit.setText(value);
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return edit;
    }

    void onConfirm() {
        final Context context = getContext();
        String url = urlEdit.getText().toString().trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        if (url.length() == "http://".length()) {
            Toast.makeText(context, R.string.w_invalidurl, Toast.LENGTH_SHORT).show();
            return;
        }
        final String shareUrl = url;
        final String user = userEdit.getText().toString();
        final String pass = passEdit.getText().toString();
        // commit writes the values at once, before the screen finishes or the login thread reads
        // them.
        context.getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, Context.MODE_PRIVATE).edit()
                .putString(HttpShareLoginAct.DATA_URL_KEY, shareUrl)
                .putString(HttpShareLoginAct.DATA_USR_KEY, user)
                .putString(HttpShareLoginAct.DATA_PASS_KEY, pass)
                .commit();
        // Config mode only stores the values; the screen closes with a success toast and no login
        // is tried.
        if (configMode) {
            Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
            return;
        }
        // The dialog is shown on the UI thread before the network work starts. It is dismissed in
        // the UI-thread block below, whether the login worked or not.
        LoadingDialog.show(context, "", context.getString(R.string.please_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The holder gives login a context and brings back the message the failure toast
                // shows.
                final ResponseHolder holder = new ResponseHolder();
                holder.context = context;
                // The login runs on this worker thread; the outcome is carried to the UI thread in
                // the final ok.
                final boolean ok = HttpShareClient.login(shareUrl, user, pass, holder);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        if (ok) {
                            // The disk screen is opened with the byte 1 under FileAct_Imi.modeKey
                            // and the normalized URL as "url".
                            Intent intent = new Intent(context, FileAct_Imi.class);
                            intent.putExtra(FileAct_Imi.modeKey, (byte) 1);
                            intent.putExtra("url", shareUrl);
                            ThemeBase.getInstance().startActivity(context, intent);
                        } else {
                            // The failure toast adds the holder's message after the generic
                            // failure text.
                            Toast.makeText(context, context.getString(R.string.operationfailed) + " " + holder.message,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }
}
