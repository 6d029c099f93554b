/*
 * Configures a given WebView as soon as it is constructed and loads a fixed portal address into
 * it. A please-wait dialog is shown before the load, and the page client dismisses it when a page
 * finishes. Links followed inside the page load back into the same view.
 */
package com.pages.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;

public class WebViewLoader {
	
	Context context;
	WebView webView;
	String url = "www.portal.example"; 

	public WebViewLoader(Context context, WebView view) {
		this.context = context;
		this.webView = view;
		
		setupWebView();
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	void setupWebView() {
		WebSettings webviewsettings = webView.getSettings();
		webviewsettings.setJavaScriptEnabled(true);
		webviewsettings.setUseWideViewPort(true);
		webviewsettings.setLoadWithOverviewMode(true);
		webviewsettings.setDefaultTextEncodingName("UTF-8");
		// LOAD_NO_CACHE sends every load to the network instead of using cached copies.
		webviewsettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		webView.setWebViewClient(new PageViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		
		// Dismissing first clears any loading dialog still open before a new one is shown.
		LoadingDialog.dismiss();
		LoadingDialog.show(context, "", context.getString(R.string.please_wait));
		webView.loadUrl(url);		
	}
	
	private class PageViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			// Returning true tells WebView the navigation is handled here, because loadUrl above
			// has already started it in this view.
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			LoadingDialog.dismiss();
		}
	}
}
