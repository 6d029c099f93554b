/*
 * Shows the PDF at the relative path "moby.pdf" as full-screen pages. onCreate sets up the action
 * bar with an up arrow and a light-font title, then builds the pager and its adapter from that
 * path with a zoom scale. onDestroy closes that adapter, so it relies on onCreate having set it.
 * Home goes through the default back handling, and every finish adds the theme's exit animation.
 */
package com.pages.pdf;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import com.pages.log.CustomTypefaceSpan;
import com.pages.log.FontUtils;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.theme.ThemeBase;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PdfScale;

public class PdfActivity extends Activity {
    Activity activity;
    PDFViewPager pdfPager;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();
        // Only the home-button call depends on the API level; the other action bar calls run at
        // every level.
        if (Build.VERSION.SDK_INT > 13) {
            actionBar.setHomeButtonEnabled(true);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        setTitle(styleTitle(getString(R.string.title_back))); 
        
        activity = this;

        pdfPager = new PDFViewPager(this, "moby.pdf");

        setContentView(pdfPager);

        // The adapter repeats the pager's file path. The click listener is empty, so tapping a
        // page does nothing here.
        pdfPager.setAdapter(new PDFPagerAdapter.Builder(this).setPdfPath("moby.pdf").setScale(createScale()).setOnPageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).create());
    }
    
    /**
     * Zooms to three times, centred at half the screen width on the top edge; a 1080-pixel-wide
     * screen gives the centre (540, 0).
     */
    private PdfScale createScale() {
        PdfScale result = new PdfScale();
        result.setScale(3);
        result.setCenterX(getScreenWidth(this)/2);
        result.setCenterY(0);
        return result;
    }
    
    /**
     * Reads the default display of an Activity context; any other context yields 0.
     */
    public int getScreenWidth(Context context) {
        if (context instanceof Activity) {
            DisplayMetrics display = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(display);
            return display.widthPixels;
        }
        return 0;
    }
    
    /**
     * Applies the light typeface across the whole title.
     */
    private SpannableString styleTitle(String title){
        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypefaceSpan(FontUtils.loadTypeface(this, FontUtils.lightFontPath)), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// After onBackPressed, the item is still passed to super.
    	if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
  }
    
    @Override
    public void finish() {
    	super.finish();
    	// Runs after the base finish, so the back and home paths get the exit animation too.
    	ThemeBase.getInstance().applyExitAnimation(this, 0);
    }
    
    @Override
    protected void onDestroy() {
    	// The cast needs the pager's adapter to be the PDFPagerAdapter built in onCreate.
    	super.onDestroy();

    	((PDFPagerAdapter) pdfPager.getAdapter()).close();
    }
}
