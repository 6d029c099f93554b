/*
 * Builds a fixed-size progress dialog with a title, a message line and a horizontal progress bar,
 * laid out in code over a background image that depends on the theme. The constructor creates all
 * three views, so updateTitle and updateProgress work at any time after construction. updateTitle
 * also resets the bar to 0, which readies it for a new item.
 */
package com.sydalia.ui.file.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LayoutUtils;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.StyleHelper;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;

public class DownloadDialog extends Dialog {
    public TextView titleView;
    public TextView messageView;

    /**
     * Starts a new item: sets the title and clears the bar, but leaves the message text as it was.
     */
    public void updateTitle(String title){
        titleView.setText(title);
        progressBar.setProgress(0);
    }

    /**
     * progress uses the 0 to 100 scale set by setMax(100), and the label replaces the message
     * line.
     */
    public void updateProgress(int progress, String lable){
        messageView.setText(lable);
        progressBar.setProgress(progress);
    }
    ProgressBar progressBar;
    public DownloadDialog(Context context) {
        super(context, R.style.bubble_dialog);
        // Width is 320 dp in pixels, and height keeps a 1014:414 ratio. For example, if dpToPx
        // gives 640, then height is 640*414/1014 = 261 after integer division, hor_space is 32,
        // and the font is 32*7/10 = 22 px.
        final int ori_dialog_w = 320;
        final int screen_w = UiUtils.dpToPx(context, ori_dialog_w);
        final int scren_h = (screen_w*414/1014);
        final int hor_space = screen_w/20;
        final int title_txt_h = 130;
        final int lable_h = 47;
        final int space = 17;
        final int title_font_sz = hor_space*7/10;
        LinearLayout parent = new LinearLayout(context);
        // The metro theme and isZteMts load image files by path. Any other case uses the bundled
        // download drawable.
        if (ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_METRO) {
            Bitmap bmp = UiUtils.loadBitmap(this.getContext(), "res/smartfren_haier/download_red.png");
            UiUtils.setBackgroundBitmap(parent, bmp);
        }else if (StyleHelper.isZteMts()) {
            Bitmap bmp = UiUtils.loadBitmap(this.getContext(), "res/mts/download_red.png");
            UiUtils.setBackgroundBitmap(parent, bmp);
        }else {
            Bitmap bmp =  UiUtils.loadBitmap(context, R.drawable.download);
            parent.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
        }
        
        // The weights use the same 414 units as the background height, and setWeightSum(414) makes
        // each weight a share of the dialog's height.
        final int h_w_total = 414;//414:130+47+17+47+17+47+109
        parent.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setPadding(hor_space, 0, hor_space, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,title_font_sz);
        
        messageView = new TextView(context);
        messageView.setPadding(hor_space, 0, hor_space, 0);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,title_font_sz);
        
        LinearLayout progress_lay = new LinearLayout(getContext());
        progress_lay.setOrientation(LinearLayout.HORIZONTAL);
        OccupyView leftV = new OccupyView(getContext(), true);
        leftV.setSize(hor_space);
        progress_lay.addView(leftV);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar's width plus the two hor_space spacers equals screen_w, so the row spans the
        // full dialog width.
        LinearLayout.LayoutParams l_param = new LinearLayout.LayoutParams(screen_w - hor_space*2, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(l_param);
        progressBar.setMax(100);
        progress_lay.addView(progressBar);
        OccupyView rightV = new OccupyView(getContext(), true);
        rightV.setSize(hor_space);
        progress_lay.addView(rightV);
        
        ArrayList<View> layout_views = new ArrayList<View>();
        layout_views.add(titleView);
        layout_views.add(messageView);
        layout_views.add(progress_lay);
        
        // Seven weights go with three views. ly_h takes whatever remains of 414, which is 109 with
        // these values.
        ArrayList<Integer> weights = new ArrayList<Integer>();
        weights.add(title_txt_h);
        weights.add(lable_h);
        weights.add(space);
        weights.add(lable_h);
        weights.add(space);
        weights.add(lable_h);
        int ly_h = h_w_total - title_txt_h - lable_h - space - lable_h - space - lable_h;
        weights.add(ly_h);
        
        parent.setWeightSum(h_w_total);
        LayoutUtils.addWeightedColumn(parent, layout_views, weights);
        
        setContentView(parent);
        // After the content is set, the window is fixed to the computed width and height instead
        // of sizing to its content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int w = screen_w;
        int h = scren_h;
        lp.width = w;
        lp.height = h;
        dialogWindow.setAttributes(lp);
    }
}
