package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

/**
 * The editable slots of a filter (MAC, IP or URL addresses): one numbered field per entry of
 * items, where "-" is an empty slot. What is typed goes straight back into items, so the caller
 * reads its own list. After the caller changes items or gives a new list, refresh() shows it.
 */
public class top_tek_QR_list extends LinearLayout {
    public ArrayList<String> items;
    FilterType type;

    public top_tek_QR_list(Context context, ArrayList<String> items, FilterType type) {
        super(context);
        setOrientation(VERTICAL);
        this.items = items;
        this.type = type;
        refresh();
    }

    public void refreshList() {
        refresh();
    }

    /** Rebuilds the fields from items. */
    public void refresh() {
        removeAllViews();
        if (items == null) {
            return;
        }
        int padding = UiUtils.dpToPx(getContext(), 5);
        for (int i = 0; i < items.size(); i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, 0);
            UiUtils.applyLinearLayoutParams(row);

            TextView number = new TextView(getContext());
            number.setTextSize(15);
            number.setTextColor(Color.BLACK);
            number.setText((i + 1) + ".");
            UiUtils.setFixedWidth(number, UiUtils.dpToPx(getContext(), 30));
            row.addView(number);

            EditText field = UiUtils.createInput(row);
            field.setTextSize(15);
            field.setTextColor(Color.BLACK);
            field.setSingleLine(true);
            UiUtils.applyInputStyle(field);
            applyType(field);
            String value = items.get(i);
            field.setText(value == null || value.equals("-") ? "" : value);
            field.addTextChangedListener(new SlotWatcher(i));
            addView(row);
        }
    }

    private void applyType(EditText field) {
        if (type == FilterType.MAC) {
            field.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefABCDEF:-"));
            field.setHint("00:11:22:33:44:55");
            UiUtils.setMaxLength(field, 17);
        } else if (type == FilterType.IP) {
            field.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            field.setHint("192.168.1.100");
            UiUtils.setMaxLength(field, 15);
        } else {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            field.setHint("www.example.com");
        }
    }

    /** Writes a field's text into its slot; an empty field is the empty slot "-". */
    class SlotWatcher implements TextWatcher {
        final int index;

        SlotWatcher(int index) {
            this.index = index;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (items != null && index < items.size()) {
                String text = s.toString().trim();
                items.set(index, text.length() == 0 ? "-" : text);
            }
        }
    }
}
