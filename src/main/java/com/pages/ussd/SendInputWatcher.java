/*
 * Limits an input field to at most 14 characters. It also switches the send button's background
 * between an enabled and a disabled drawable, depending on whether the field holds any text. It
 * reads and writes the field and the button through the shared dialog view holder, and hasText
 * records the latest result.
 */
package com.pages.ussd;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.pakistan.mobilink.jazzwifi.R;

class SendInputWatcher implements TextWatcher {

    boolean hasText;
    UssdDialog.DialogViews viewHolder;

    public SendInputWatcher(UssdDialog.DialogViews aViewHolder) {
        viewHolder = aViewHolder;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = viewHolder.inputEdit.getText();
        int len = editable.length();

        if (len < 1) {
            hasText = false;
        } else {
            hasText = true;

            // Text longer than 14 characters is cut to its first 14, and the cursor returns to its
            // old place, clamped to the new end. A 20-character paste with the cursor at 20 leaves
            // the cursor at 14.
            if (len > 14) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                // 新字符串
                String newStr = str.substring(0, 14);
                // If this watcher is attached to the same field, setText calls it again with 14
                // characters. That call passes the length check, so the method re-enters only
                // once.
                viewHolder.inputEdit.setText(newStr);
                editable = viewHolder.inputEdit.getText();

                // 新字符串的长度
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                // 设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

        if(hasText){
            viewHolder.sendButton.setBackgroundResource(R.drawable.bg_btn_pop_send);
        }else{
            viewHolder.sendButton.setBackgroundResource(R.drawable.icon_ussd_send_disable);
        }
    }

}
