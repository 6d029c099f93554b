/*
 * Shows a fixed-size transfer dialog with a title line, a message line and a horizontal progress
 * bar, all sized from a 320 dp width. The constructor picks a background by theme, builds the
 * three rows and hands them to LayoutUtils with weights out of 414. While a transfer runs,
 * resetTitle and updateProgress update the title, the message and the bar.
 */
package com.sydalia.ui.file.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.LayoutUtils;
import com.sydalia.ui.theme.StyleHelper;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;

public class UploadDialog extends Dialog {

    public TextView titleView;
    public TextView messageView;
    ProgressBar progressBar;

    /**
     * Sets a new title and puts the bar back to 0, ready for the next file.
     */
    public void resetTitle(String titleStr) {
        titleView.setText(titleStr);
        progressBar.setProgress(0);
    }


    /**
     * percent is used as given, on a bar whose maximum is 100.
     */
    public void updateProgress(int percent, String message) {
        messageView.setText(message);
        progressBar.setProgress(percent);
    }

    public UploadDialog(Context context) {
        super(context,R.style.bubble_dialog);
        int width320 = UiUtils.dpToPx(context, 320.0f);
        // Padding is a twentieth of the width; if width320 is 640 px, pad is 32 px and the text
        // size is 22 px (32*7/10 rounded down).
        int pad = width320 / 20;
        LinearLayout linearLayout = new LinearLayout(context);
        // Two themed variants load their background from the named paths; every other theme uses
        // the upload drawable.
        if(ThemeBase.currentType== ThemeBase.ThemeType.HAIER_SMARTFREN_METRO){
            UiUtils.setBackground(linearLayout, UiUtils.loadDrawable(getContext(), "res/smartfren_haier/upload_red.png"));
        }else if(StyleHelper.isZteMts()){
            UiUtils.setBackground(linearLayout, UiUtils.loadDrawable(getContext(), "res/mts/upload_red.png"));
        }else{
            Bitmap bitmap =  UiUtils.loadBitmap(context, R.drawable.upload);
            linearLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setPadding(pad, 0, pad, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,pad*7/10);

        messageView = new TextView(context);
        messageView.setPadding(pad, 0, pad, 0);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,pad*7/10);

        LinearLayout buttonLayout1 = new LinearLayout(getContext());
        buttonLayout1.setOrientation(LinearLayout.HORIZONTAL);

        // Spacers of size pad flank the bar, which is width320 minus two pads wide, so the row
        // spans the full dialog width.
        OccupyView o1 = new OccupyView(getContext(), true);
        o1.setSize(pad);
        buttonLayout1.addView(o1);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width320-pad*2, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setMax(100);
        buttonLayout1.addView(progressBar);

        OccupyView o2 = new OccupyView(getContext(), true);
        o2.setSize(pad);
        buttonLayout1.addView(o2);

        ArrayList<View> viewArrayList = new ArrayList<View>();
        viewArrayList.add(titleView);
        viewArrayList.add(messageView);
        viewArrayList.add(buttonLayout1);

        // The seven weights add up to exactly base, 414, which is also the column's weight sum;
        // addWeightedColumn decides how they map to the three views.
        ArrayList<Integer> arrayListUi = new ArrayList<>();
        final int base = 414;
        arrayListUi.add(130);
        arrayListUi.add(47);
        arrayListUi.add(17);
        arrayListUi.add(47);
        arrayListUi.add(17);
        arrayListUi.add(47);
        arrayListUi.add(109);

        linearLayout.setWeightSum(base);
        LayoutUtils.addWeightedColumn(linearLayout, viewArrayList, arrayListUi);

        setContentView(linearLayout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width320;
        // Height keeps the ratio 414 to 1014 of the width, so a 640 px width gives 261 px.
        params.height = (width320 * base / 1014);
        window.setAttributes(params);
    }

}
