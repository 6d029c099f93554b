/*
 * Caps the text of one EditText while the user types. On each change, onTextChanged sets the cap
 * from the current text, using a lower cap when any character falls in the CJK ideograph range. It
 * then cuts longer text down to the cap and keeps the cursor inside it.
 */
package com.pages.other.sms;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaxLengthWatcher implements TextWatcher {
	private int maxLength = 0;
	private EditText editText = null;

	/**
	 * A maxLen below 1 falls back to 32, but the first text change replaces the cap anyway.
	 */
	public MaxLengthWatcher(EditText text, int maxLen) {
		this.maxLength = maxLen;
		if (maxLen < 1) {
			maxLength = 32;
		}
		editText = text;
	}

	@Override
	public void afterTextChanged(Editable s) { // NO_USE

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) { // NO_USE

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Editable editable = editText.getText();
		int len = editable.length();
		if (len == 0) {
			maxLength = 268;
		} else {
			updateMaxLength(editable.toString());
		}
		// The setText call below fires this watcher again, but with text already within the cap,
		// so it stops there. Example: 300 Latin characters with the cursor at the end become the
		// first 268, and the cursor moves to 268.
		if (len > maxLength) {
			int selEndIndex = Selection.getSelectionEnd(editable);
			String str = editable.toString();
			// 截取新字符串
			String newStr = str.substring(0, maxLength);
			editText.setText(newStr);
			editable = editText.getText();

			// 新字符串的长度
			int newLen = editable.length();
			// 旧光标位置超过字符串长度
			if (selEndIndex > newLen) {
				selEndIndex = editable.length();
			}
			// 设置新光标所在的位置
			Selection.setSelection(editable, selEndIndex);
		}

	}

	/**
	 * Stops at the first ideograph it finds. The result is the maxLength field it sets; the
	 * returned value is always 0.
	 */
	private int updateMaxLength(String s) {
		char[] cArr = s.toCharArray();
		int length = cArr.length;
		boolean isWord = false;
		Pattern zhPattern = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher zhMatcher = null;
		for (int i = 0; i < length; i++) {
			zhMatcher = zhPattern.matcher(cArr[i] + "");
			if (zhMatcher.matches()) {
				isWord = true;
				break;
			}
		}
		if (isWord) {
			maxLength = 134;

		} else {
			maxLength = 268;

		}
		return 0;
	}
}
