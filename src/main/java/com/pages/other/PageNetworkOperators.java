/*
 * Builds a settings page with two labeled rows of radio buttons, one for data roaming
 * (Disable/Enable) and one for network operator selection (Auto/Manual). Each row's label is
 * padded with spaces so both labels have the same character count. Each radio group's listener
 * turns the checked button into a state code from 0 to 3, which setNetworkSelection stores in
 * roamingState or operatorMode.
 */
package com.pages.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class PageNetworkOperators extends LinearLayout {
    LinearLayout roamingRow, operatorRow, networkRow;

    RadioButton disableButton;
    RadioButton enableButton;
    RadioButton autoButton;
    RadioButton manualButton;

    int textSizeTitle = 20;
    int textSizeSmall = 14;
    int textSizeRadio = 18;
    /**
     * These initializers run after the LinearLayout constructor returns, so getContext() already
     * holds the context passed to super.
     */
    int rightPadding = UiUtils.dpToPx(getContext(), 20);
    int horizontalPadding = UiUtils.dpToPx(getContext(), 10);
    int smallPadding = UiUtils.dpToPx(getContext(), 5);

    String roamingLabel = "Data Roaming";
    String operatorsLabel = "Network Operators";

    public PageNetworkOperators(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Order matters: the rows must exist before the add methods fill them, and the roaming row is
     * added to the page before the operator row.
     */
    private void initLayout() {

        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        roamingRow = createRow();
        operatorRow = createRow();
        networkRow = createRow();

        addRoamingOptions();
        addOperatorOptions();

        setupExtras();
    }

    /**
     * Each row spans the parent width and is spaced from the view above it by horizontalPadding as
     * a top margin.
     */
    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = horizontalPadding;
        row.setLayoutParams(params);
        return row;
    }

    /**
     * Pads the roaming label with trailing spaces to the length of the operator label: "Data
     * Roaming" has 12 characters and "Network Operators" has 17, so 5 spaces are appended. This
     * equalizes character counts, not drawn widths.
     */
    private void addRoamingOptions() {
        StringBuilder prefix = new StringBuilder(roamingLabel);
        if (roamingLabel.length() < operatorsLabel.length()) {
            int difference = operatorsLabel.length() - roamingLabel.length();
            for (int index = 0; index < difference; ++index)
                prefix.append(" ");
        }

        TextView prefixView = new TextView(getContext());
        styleLabel(prefixView, prefix.toString());

        RadioGroup radioBtnGroup = getRadioGroup();
        disableButton = new RadioButton(getContext());
        enableButton = new RadioButton(getContext());
        configureRadio(disableButton, "Disable");
        configureRadio(enableButton, "Enable");
        // Fixed ids let the listener compare checkedId with each button's id.
        disableButton.setId(10010);
        enableButton.setId(10011);

        radioBtnGroup.addView(disableButton);
        radioBtnGroup.addView(enableButton);

        radioBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // -1 is passed on when the id matches neither button, and setNetworkSelection
                // ignores it.
                int state = -1;
                if (disableButton.getId() == checkedId)
                    state = 0;
                else if (enableButton.getId() == checkedId)
                    state = 1;
                setNetworkSelection(state);
            }
        });

        roamingRow.addView(prefixView);
        roamingRow.addView(radioBtnGroup);

        addView(roamingRow);
    }

    int roamingState, operatorMode;

    /**
     * Works like addRoamingOptions, but here the operator label is already the longer one, so no
     * padding is added, and the buttons map to states 2 and 3.
     */
    private void addOperatorOptions() {
        StringBuilder prefix = new StringBuilder(operatorsLabel);
        if (operatorsLabel.length() < roamingLabel.length()) {
            int difference = roamingLabel.length() - operatorsLabel.length();
            for (int index = 0; index < difference; ++index)
                prefix.append(" ");
        }

        TextView prefixView = new TextView(getContext());
        styleLabel(prefixView, prefix.toString());

        RadioGroup radioBtnGroup = getRadioGroup();
        autoButton = new RadioButton(getContext());
        manualButton = new RadioButton(getContext());
        configureRadio(autoButton, "Auto");
        configureRadio(manualButton, "Manual");
        autoButton.setId(10012);
        manualButton.setId(10013);

        radioBtnGroup.addView(autoButton);
        radioBtnGroup.addView(manualButton);

        radioBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int state = -1;
                if (autoButton.getId() == checkedId)
                    state = 2;
                else if (manualButton.getId() == checkedId)
                    state = 3;
                setNetworkSelection(state);
            }
        });

        operatorRow.addView(prefixView);
        operatorRow.addView(radioBtnGroup);

        addView(operatorRow);
    }

    private void styleLabel(TextView view, String label) {
        configureTextView(view, label);
        view.setTextSize(textSizeTitle);
    }

    private void configureTextView(TextView view, String label) {
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setTextColor(Color.BLACK);
        view.setText(label);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
    }

    /**
     * The group takes the remaining row width through weight 1 with zero width, and its right
     * padding keeps the buttons off the row's edge.
     */
    private RadioGroup getRadioGroup() {
        RadioGroup result = new RadioGroup(getContext());
        result.setOrientation(HORIZONTAL);
        result.setBackgroundColor(Color.TRANSPARENT);
        result.setPadding(0, 0, rightPadding, 0);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = horizontalPadding;
        result.setLayoutParams(params);
        return result;
    }

    private void configureRadio(RadioButton button, String label) {
        button.setTextSize(textSizeRadio);
        button.setText(label);
        // Equal weights split the group width evenly between its two buttons.
        button.setLayoutParams(new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void setupExtras() {

    }

    /**
     * Maps states 0 and 1 to roamingState 1 (disabled) and 2 (enabled), and states 2 and 3 to
     * operatorMode 1 (auto) and 2 (manual). Any other state leaves both fields unchanged, and both
     * fields stay at 0 until a button is checked.
     */
    public void setNetworkSelection(int state) {
        if (state == 0)
            roamingState = 1;
        else if (state == 1)
            roamingState = 2;
        else if (state == 2)
            operatorMode = 1;
        else if (state == 3)
            operatorMode = 2;
    }
}
