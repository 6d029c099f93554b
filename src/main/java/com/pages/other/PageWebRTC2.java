/*
 * Shows a full-screen activity with a WebView that loads a fixed url and keeps every followed link
 * inside the same WebView. A small back button is overlaid in the top-left corner and finishes the
 * activity with a slide animation. The loading dialog is shown while the WebView is configured and
 * is dismissed when a page finishes loading.
 */
package com.pages.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.UiUtils;

public class PageWebRTC2 extends Activity {
    private WebView webView;

    String url = "https://203.0.113.2:8082/reg_srv?code=45?";


    /**
     * Besides the settings, this attaches the client that keeps navigation in this WebView and
     * opens the loading dialog that its onPageFinished dismisses.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void configureWebView(WebView webView) {
        final WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        // Whether the WebView is wide viewport mode, improve web page compatibility, add compatible viewports
        settings.setUseWideViewPort(true);

        // Scale the web page to the screen size
        settings.setLoadWithOverviewMode(true);

        // Set the default encoding for the WebView
        settings.setDefaultTextEncodingName("UTF-8");

        // Do not use the cache
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        LoadingDialog.dismiss();
        LoadingDialog.show(this, "", getString(R.string.please_wait));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // dp scales with screen height: the height in dp times 5/569, converted back to pixels. A
        // screen 569 dp tall gives 5 dp, so the button is 25 by 35 dp, with margins of 20 dp at
        // the top and 10 dp on the left.
        int dp = UiUtils.dpToPx(this, UiUtils.pxToDp(this, dm.heightPixels) * 5.0F / 569.0F);

        RelativeLayout rlContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlContainer.setLayoutParams(params);

        webView = new WebView(this);
        configureWebView(webView);
        webView.setBackgroundColor(Color.parseColor("#C3232F"));
        rlContainer.addView(webView, params);

        params = new RelativeLayout.LayoutParams(dp * 5, dp * 7);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = dp * 4;
        params.leftMargin = dp * 2;

        ImageView backBtn = new ImageView(this);
        backBtn.setBackgroundColor(Color.TRANSPARENT);
        backBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch continue to the click listener, so this listener
                // only tints the button while it is pressed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backBtn.setBackgroundColor(0x80FFFFFF);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    backBtn.setBackgroundColor(Color.TRANSPARENT);
                }

                return false;
            }
        });
        backBtn.setImageResource(R.drawable.back);
        backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // The transition is set right after finish so the closing animation replaces the
                // default one.
                overridePendingTransition(R.anim.base_slide_remain, R.anim.base_slide_right_out);
            }
        });
        rlContainer.addView(backBtn, params);

        setContentView(rlContainer);

        webView.loadUrl(url);
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LoadingDialog.dismiss();
        }
    }
}
