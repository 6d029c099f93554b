/*
 * Shows the HTTP share login screen: a warning text above the share form, built in code rather
 * than from a layout file. The int extra MODE_EXTRA picks the title and tells HTTPShareLayout
 * whether it runs in config-access mode, and ThemeBase.currentType picks the background image.
 * Home and back both run cleanup before the activity ends, and onDestroy runs it again.
 */
package com.sydalia.ui.file.HTTPShare;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LayoutUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;

public class HttpShareLoginAct extends Activity{
    HTTPShareLayout layout;
    /**
     * These key strings for the share URL, user and password are not read anywhere in this class.
     */
    public static String HTTP_SHARE_KEY = "http_share";
    public static String DATA_URL_KEY = "data_url";
    public static String DATA_USR_KEY = "data_usr";
    public static String DATA_PASS_KEY = "data_pass";
    
    /**
     * A mode travels in the intent as its ordinal, so reordering these values would change what an
     * existing int extra means.
     */
    public enum Mode {
        mode_normal,
        mode_config_access
    }
    
    public static String MODE_EXTRA = "MARK_MODE";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        UiUtils.styleActionBar(actionBar);
        
        // A missing extra falls back to mode_normal, and any value other than the
        // mode_config_access ordinal is treated as normal.
        int mode = getIntent().getIntExtra(MODE_EXTRA, Mode.mode_normal.ordinal());
        if (mode == Mode.mode_config_access.ordinal()) {
            setTitle("Config HTTP Share Access");
        } else {
            setTitle(getResources().getString(R.string.httpshare));
        }

        layout = new HTTPShareLayout(this, mode == Mode.mode_config_access.ordinal());
        LinearLayout bg_layout = wrapInLayout(layout);
        // Both children get height 0 with weights 0.3 and 0.7, so the parent's height is split
        // 30:70 between the warning text and the form; a 1000 px parent gives 300 px and 700 px.
        int warnning_txt_h = 0;
        int space = UiUtils.dpToPx(this, 10);
        float weight = 0.3f;
        int parent_parm = LinearLayout.LayoutParams.MATCH_PARENT;
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        TextView tv_warning = new TextView(this);
        tv_warning.setTextSize(13);
        tv_warning.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		tv_warning.setPadding(space, 0, space, 0);
		tv_warning.setTextColor(Color.WHITE);
		tv_warning.setText(getResources().getString(R.string.httpshare_warning));
        tv_warning.setLayoutParams(new LinearLayout.LayoutParams(parent_parm, warnning_txt_h, weight));
		bg_layout.setLayoutParams(new LinearLayout.LayoutParams(parent_parm, warnning_txt_h, 0.7f));

        parent.addView(tv_warning);
        parent.addView(bg_layout);

        // The opengl theme paints the whole parent and the metro theme uses a drawable resource.
        // Any other theme sets the image on bg_layout only, so the warning strip does not get it.
        if(ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_OPENGL) {
            Bitmap bmp = UiUtils.loadBitmap(this, "res/smartfren_haier/sydalia_data_black.jpg");
            UiUtils.setBackgroundBitmap(parent, bmp);
        }else if (ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_METRO) {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            int screenW = dm.widthPixels;
            int screenH = dm.heightPixels;

            if (screenW < 800) {
                screenW = 800;
            }
            if (screenH < 1200) {
                screenH = 1200;
            }
            int bg = R.drawable.login_802;
            parent.setBackgroundResource(bg);
        } else {
            Bitmap bmp = UiUtils.loadBitmap(this, "res/sydalia/sydalia_data_black.jpg");
            UiUtils.setBackgroundBitmap(bg_layout, bmp);
        }
        // Swipe-back is attached with a null view argument, and this happens before the content
        // view is set.
        ThemeBase.getInstance().attachSwipeBack((Activity) this, (View) null);

        setContentView(parent);
    }

    /**
     * Puts the form in a vertical container and hands that single view to
     * LayoutUtils.addWeightedRow with weights 1, 2 and 1, inside a row that fills its parent.
     */
    private LinearLayout wrapInLayout(LinearLayout layout) {
        int weight_left = 1;
        int weight_main = 2;
        int weight_right = 1;
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        LinearLayout mlayout = new LinearLayout(this);
        mlayout.setOrientation(LinearLayout.VERTICAL);
        mlayout.addView(layout);
        ArrayList<View> left_views = new ArrayList<View>();
        left_views.add(mlayout);
        ArrayList<Integer> main_weights = new ArrayList<Integer>();
        main_weights.add(weight_left);
        main_weights.add(weight_main);
        main_weights.add(weight_right);

        LinearLayout main_layout = new LinearLayout(this);
        main_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LayoutUtils.addWeightedRow(main_layout, left_views, main_weights);
        return main_layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
        // The action-bar home button ends the screen the same way back does, running cleanup
        // first.
        case android.R.id.home:
            cleanup();
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        cleanup();
        super.onBackPressed();
    }
    private void cleanup() {
    }
    protected void onDestroy(){
        cleanup();
        super.onDestroy();
        
    }
}
