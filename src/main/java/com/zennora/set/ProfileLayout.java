/*
 * Builds a bordered vertical form for a network profile: a coloured header, a spinner row for the
 * APN list, and four labelled text rows for profile name, username, password and APN. The
 * constructor first measures a label width into the static labelWidth, then creates the inset
 * container and calls initFields, which fills it from top to bottom. The spinner and the text
 * fields are public so that owning code can fill and read them, and setFieldsEnabled switches the
 * four text fields between editable black text and disabled grey text.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

public class ProfileLayout extends LinearLayout {
	/**
	 * Static, so each new instance overwrites the value for all of them. It holds the bold width
	 * of the sample label at textSize sp plus 10 dp, truncated after adding 0.5f. For example,
	 * 130.3 px plus 20 px gives 150.8, which becomes 150.
	 */
	static public int labelWidth = 20;
	LinearLayout container;
	int textSize = 15;

	public TextListAdapter apnAdapter;

	public Spinner apnSpinner;

	public EditText profileNameField;
	public EditText usernameField;
	public EditText passwordField;
	public EditText apnField;
	public EditText extraField;

	public ProfileLayout(Context context, int textSize) {
		super(context);

		this.textSize = textSize;
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(), (float) this.textSize));
		// The measurement uses a bold paint at the constructor's textSize, converted from sp to
		// px.
		labelWidth = (int) (p.measureText("Nama Pengguna:") + UiUtils.dpToPx(getContext(), 10.0F) + 0.5f);

		int dp5 = UiUtils.dpToPx(getContext(), 10.0F);

		setOrientation(LinearLayout.VERTICAL);

		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 10 dp converted to px is halved by integer division, so 30 px at density 3 gives a 15 px
		// margin on every side of the container.
		dp5 = dp5 / 2;
		lp.setMargins(dp5, dp5, dp5, dp5);
		container.setLayoutParams(lp);
		// The border goes on this outer layout, and the container sits inset inside it by the
		// margin above.
		ThemeBase.applyBorder(this);
		addView(container);

		initFields();
	}

	/**
	 * Only the four text fields change; the spinner is left as it is. Disabled fields get grey
	 * 0xFF666666 text and enabled fields get opaque black.
	 */
	public void setFieldsEnabled(boolean enabled) {
		if (!enabled) {
			profileNameField.setTextColor(0xFF666666);
			usernameField.setTextColor(0xFF666666);
			passwordField.setTextColor(0xFF666666);
			apnField.setTextColor(0xFF666666);
		} else {
			profileNameField.setTextColor(0xFF000000);
			usernameField.setTextColor(0xFF000000);
			passwordField.setTextColor(0xFF000000);
			apnField.setTextColor(0xFF000000);
		}

		profileNameField.setEnabled(enabled);
		usernameField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		apnField.setEnabled(enabled);
	}

	private Spinner createSpinnerRow(String label) {
		Context context = getContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adding 0.5f before the int cast rounds to the nearest pixel; density 1.5 gives 7.5 +
		// 0.5, which becomes 8.
		int px5 = (int) (5 * metrics.density + 0.5f);// 将dp转化为px
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		// 加入文字标签
		TextView textView = new TextView(context);
		textView.setTextSize(15);
		textView.setTextColor(Color.BLACK);
		textView.setText(label);
		// Both children have zero width with weights 1 and 3, so the label gets a quarter and the
		// control three quarters of the row width left after margins.
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = px5 * 1;
		lp.weight = 1f;
		textView.setLayoutParams(lp);

		// 加入Spinner
		Spinner spinner = new Spinner(context);
		lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = px5;
		lp.rightMargin = px5;
		lp.weight = 3f;
		spinner.setLayoutParams(lp);

		layout.addView(textView);
		layout.addView(spinner);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A 10 dp top margin separates each row from the one above it.
		lp.topMargin = (int) (10 * metrics.density + 0.5f);
		container.addView(layout, lp);

		return spinner;
	}

	/**
	 * maxlength caps input through UiUtils.setMaxLength, and isLocal true makes the field
	 * read-only through UiUtils.setEditable.
	 */
	private EditText createEditRow(String label, int maxlength, boolean isLocal) {
		Context context = getContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		// 加入文字标签
		TextView label_tv = new TextView(context);
		label_tv.setTextSize(15);
		label_tv.setTextColor(Color.BLACK);
		label_tv.setText(label);
		label_tv.setFocusableInTouchMode(true);
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		int px5 = (int) (5 * metrics.density + 0.5f);// 将dp转化为px
		lp.leftMargin = px5 * 1;
		lp.weight = 1f;
		label_tv.setLayoutParams(lp);

		// 加入编辑框
		EditText edit = new EditText(context);
		edit.setTextSize(15);
		edit.setTextColor(Color.BLACK);
		UiUtils.setMaxLength(edit, maxlength);
		UiUtils.applyInputStyle(edit);
		if (isLocal) {
			UiUtils.setEditable(edit, false);
		}
		lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = (int) (5 * metrics.density + 0.5f);
		lp.rightMargin = (int) (5 * metrics.density + 0.5f);
		lp.weight = 3f;
		edit.setLayoutParams(lp);

		layout.addView(label_tv);
		layout.addView(edit);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (10 * metrics.density + 0.5f);
		container.addView(layout, lp);

		return edit;
	}

	/**
	 * The calls run in display order, so the header sits on top, then the spinner, then the four
	 * text rows. The constructor creates the container before calling this.
	 */
	private void initFields() {
		addHeader();
		apnSpinner = createSpinnerRow(ResourceUtils.getString(getContext(), R.string.networksetting_profile_apnlist));
		profileNameField = createEditRow(ResourceUtils.getString(getContext(), R.string.networksetting_profile_profilename), 32, false);
		usernameField = createEditRow(ResourceUtils.getString(getContext(), R.string.networksetting_profile_username), 32, false);
		passwordField = createEditRow(ResourceUtils.getString(getContext(), R.string.networksetting_profile_password), 32, false);
		apnField = createEditRow(ResourceUtils.getString(getContext(), R.string.networksetting_profile_apn), 32, false);

		profileNameField.setHint(ResourceUtils.getString(getContext(), R.string.networksetting_profile_profilename_hint));
		usernameField.setHint(ResourceUtils.getString(getContext(), R.string.networksetting_profile_username_hint));
		passwordField.setHint(ResourceUtils.getString(getContext(), R.string.networksetting_profile_password_hint));
		// The APN field's hint reuses its label string instead of a separate hint resource.
		apnField.setHint(ResourceUtils.getString(getContext(), R.string.networksetting_profile_apn));
	}

	private void addHeader() {
		TextView header = new TextView(getContext());
		styleHeader(header);
		// This overrides the size set by styleHeader, so textSize 15 gives a 13 sp header. The
		// white text that follows also replaces styleHeader's black.
		header.setTextSize(textSize - 2);
		UiUtils.setBold(header);
		header.setBackgroundColor(ThemeBase.getThemeColor(getContext()));
		header.setTextColor(Color.WHITE);
		header.setText(ResourceUtils.getString(getContext(), R.string.networksetting_profile));
		container.addView(header);
	}

	private void styleHeader(TextView header) {
		header.setTextColor(Color.BLACK);
		header.setTextSize(textSize);
		header.setGravity(Gravity.LEFT);
	}
}
