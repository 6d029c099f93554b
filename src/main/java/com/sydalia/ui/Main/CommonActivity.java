/*
 * Shows one of many device-management screens in a single activity, picked by the integer
 * "CONTENT" extra of the launching intent and compared against ContentType ordinals. onCreate uses
 * the same code to set the action-bar title and build the matching view, often wrapped in a
 * ScrollView. For most screens it also registers a receiver that closes the activity on logout,
 * lost auth, network change, data failure, reboot or auto-finish broadcasts. Every way out (home,
 * back, finish, destruction) runs a one-time cleanup, guarded by cleanedUp, that calls update on
 * currentView when one is set. finish and onDestroy also stop polling and dismiss dialogs owned by
 * the FOTA, network-operator and DDNS pages.
 */
package com.sydalia.ui.Main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.pages.log.CustomTypefaceSpan;
import com.pages.log.FontUtils;
import com.pages.log.Logger;
import com.pages.other.PageAbout;
import com.pages.other.PageNetworkOperators1;
import com.pages.other.PageUpdate;
import com.pages.other.WebViewLoader;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.SMS.SMSLayout;
import com.sydalia.ui.theme.ThemeBase;
import com.zennora.set.SettingAdminSetting;
import com.zennora.set.SettingBasicSetting;
import com.zennora.set.SettingMacFilterSetting;
import com.zennora.set.SettingNetworkLayout;
import com.zennora.set.SettingSMSSetting;
import com.zennora.set.SettingStorageSetting;
import com.zennora.set.SettingWifiSetting;
import com.zennora.set.StatusLayout;
import com.zennora.set.advance.SetDDNSLayout;
import com.zennora.set.advance.SetDHCPLayout;
import com.zennora.set.advance.SetIpFilterLayout;
import com.zennora.set.advance.SetPinLayout;
import com.zennora.set.advance.SetPortFilterLayout;
import com.zennora.set.advance.SetPortForwardLayout;
import com.zennora.set.advance.SetURLFilterLayout;
import com.zennora.set.advance.SetWDSLayout;
import com.zennora.set.advance.SetWPSLayout;

import zallaVel.MetroConfig;
import zallaVel.MetroMainAct;
import zallaVel.MySmartfrenView;

public class CommonActivity extends Activity
{
    /**
     * Set only by the status, Wi-Fi user status and MySmartfren branches; releaseCurrentView calls
     * its update once when the screen is left, and the SELF_DEFINE branch casts it to View, so
     * anything stored here must also be a View.
     */
    Refreshable  currentView;

    /**
     * Holds the "CONTENT" extra, or -1 when it is absent; -1 matches no ordinal, so such a launch
     * gets the "BACK" title and no content view.
     */
    int contentType;

    /**
     * Makes releaseCurrentView run at most once, because exit paths chain: back calls finish
     * through the framework, and onDestroy follows, and each of them checks and sets this flag.
     */
    boolean cleanedUp = false;

    /**
     * Created lazily by registerExitReceiver and reused; it stays null for screens that never
     * register, which is how onDestroy knows whether to unregister.
     */
    BroadcastReceiver exitReceiver;

    /**
     * Holds the FOTA PageUpdate so onDestroy can stop its polling and dismiss its wait dialog.
     */
    ViewGroup updateView;
    
    /**
     * Non-null only on the network operators screen; the exit receiver checks isSearching on it
     * before finishing, and onDestroy dismisses its progress.
     */
    PageNetworkOperators1 networkOperatorsPage = null;

	/**
	 * Only the ordinals are used, since the intent carries a plain int, so inserting or reordering
	 * constants changes which screen a number opens. For example CONTENT=11 is
	 * MACRO_CONTENT_STATUS and opens the status screen titled R.string.status. Constants with no
	 * branch in onCreate, such as MACRO_CONTENT_SMS, get the "BACK" title and no content view.
	 */
	public enum ContentType {
		MACRO_CONTENT_MYSMARFREN,
        MACRO_CONTENT_SETTING,
        MACRO_CONTENT_HELP, 
        MACRO_CONTENT_SettingBasicSetting,
        MACRO_CONTENT_SettingWIFISetting,
        MACRO_CONTENT_SettingSMSSetting, 
        MACRO_CONTENT_StorageSMSSetting,
        MACRO_CONTENT_SettingMACFilterSetting,
        MACRO_CONTENT_Setting_NETWORK,
        MACRO_CONTENT_SMSLayout,
        MACRO_CONTENT_LoginPage,
        MACRO_CONTENT_STATUS,
        MACRO_CONTENT_WF_USR_STATUS,
        MACRO_CONTENT_Setting_ADMIN,
        MACRO_CONTENT_Setting_Advance_DHCP,
        MACRO_CONTENT_Setting_Advance_PIN,
        MACRO_CONTENT_Setting_Advance_IPFilter,
        MACRO_CONTENT_Setting_Advance_URLFilter,
        MACRO_CONTENT_Setting_Advance_PortFilter,
        MACRO_CONTENT_Setting_Advance_Portforward,
        MACRO_CONTENT_Setting_Advance_DDNS,
        MACRO_CONTENT_Setting_Advance_WPS,
        MACRO_CONTENT_Setting_Advance_WDS,
        MACRO_CONTENT_Setting_Advance_NetworkOperators,
        
        MACRO_CONTENT_SELF_DEFINE,
        MACRO_CONTENT_FOTA,
        MACRO_CONTENT_WEB_RTC,
        MACRO_CONTENT_ABOUT,
        
        MACRO_CONTENT_SMS,
	};

    /**
     * Set only in the DDNS branch; finish and onDestroy call stopPolling on it.
     */
    private SetDDNSLayout ddnsLayout;

    /**
     * Sets the action bar title with a custom typeface span.
     */
    private void setStyledTitle(ActionBar actionBar, String title)
    {
        SpannableString s = new SpannableString(title);
        // The span covers the whole title, from 0 to length, and is exclusive at both ends so it
        // does not grow over text inserted at the edges.
        s.setSpan(new CustomTypefaceSpan(FontUtils.loadTypeface(this, FontUtils.lightFontPath)), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActionBar().setTitle(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An int extra, not the enum itself, so the sender must pass ContentType.X.ordinal().
        contentType = intent.getIntExtra("CONTENT", -1);

        ActionBar actionBar = getActionBar();
        UiUtils.styleActionBar(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        // Only the screens listed here get a title from resources; any other type keeps null here.
        // Branches below that call setTitle themselves (SMS setting, MySmartfren, WEB) replace
        // whatever is set in this step.
        String title = null;
        if (contentType == ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal()) {
            title = getString(R.string.quicksetting);
        } else if (contentType == ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal()) {
            title = getString(R.string.wifisetting);
        } else if (contentType == ContentType.MACRO_CONTENT_StorageSMSSetting.ordinal()) {
            title = getString(R.string.storagesetting);
        } else if (contentType == ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal()) {
            title = getString(R.string.macfiltersetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal()) {
            title = getString(R.string.networksetting);
        } else if (contentType == ContentType.MACRO_CONTENT_STATUS.ordinal()) {
            title = getString(R.string.status);
        } else if (contentType == ContentType.MACRO_CONTENT_WF_USR_STATUS.ordinal()) {
        	title = getString(R.string.w_wifiuser);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal()) {
            title = getString(R.string.adminsetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal()) {
            title = getString(R.string.dhcpsetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal()) {
            title = getString(R.string.pinsetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_IPFilter.ordinal()) {
            title = getString(R.string.ipfiltersetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_URLFilter.ordinal()) {
            title = getString(R.string.urlfiltersetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_PortFilter.ordinal()) {
            title = getString(R.string.portfiltersetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_Portforward.ordinal()) {
            title = getString(R.string.portforwardsetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal()) {
            title = getString(R.string.ddnssetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal()) {
            title = getString(R.string.wpssetting);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal()) {
            title = getString(R.string.wdssetting);
        }else if (contentType == ContentType.MACRO_CONTENT_FOTA.ordinal()) {
            title = getString(R.string.fota);
        } else if (contentType == ContentType.MACRO_CONTENT_ABOUT.ordinal()) {
            title = getString(R.string.about);
        } else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal()) {
            title = getString(R.string.networkoperatorssetting);
        }

        Logger.debug("title=" + title);
        // A nonzero MetroConfig.labelWidth shows the title with the light typeface span. Either way a null
        // title falls back to "BACK".
        if (MetroConfig.labelWidth != 0) {
            setStyledTitle(actionBar, title == null ? "BACK" : title);
        } else {
            setTitle(title == null ? "BACK" : title);
        }

        ThemeBase.getInstance().attachSwipeBack((Activity) this, (View) null);
        
        // The settings type registers the exit receiver but sets no content view.
        if (contentType == ContentType.MACRO_CONTENT_SETTING.ordinal()) {
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_HELP.ordinal()) {
            // The help page is a bundled asset. Help, the SMS layout, the login page and
            // SELF_DEFINE register no exit receiver, so the close broadcasts do not finish those
            // screens.
            WebView webView = new WebView(this);
            webView.loadUrl("file:///android_asset/help/Help.html");
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            setContentView(webView);
        }
        else if (contentType == ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal()) {
            setContentView(new SettingBasicSetting(this));
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal()) {
            // fillViewport stretches a short child to the visible height; the scroll view spans
            // the parent's width and wraps its content's height. Every other wrapped screen below
            // repeats this same setup.
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.addView(new SettingWifiSetting(this));
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_SettingSMSSetting.ordinal()) {
            // No title branch exists for this type, so this literal replaces the "BACK" fallback.
            this.setTitle("SMS Setting");
            setContentView(new SettingSMSSetting(this));
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_StorageSMSSetting.ordinal()) {
            setContentView(new SettingStorageSetting(this));
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal()) {
            SettingMacFilterSetting macFilter = new SettingMacFilterSetting(this);
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.addView(macFilter);
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.addView(new SettingNetworkLayout(this));
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_SMSLayout.ordinal()) {
            setContentView(new SMSLayout(this));
        }
        else if (contentType == ContentType.MACRO_CONTENT_LoginPage.ordinal()) {
            setContentView(new LoginLayout(this));
        }
        else if (contentType == ContentType.MACRO_CONTENT_STATUS.ordinal()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Status and Wi-Fi user status share StatusLayout; only the boolean argument tells
            // them apart (false here, true in the next branch). Storing it in currentView makes
            // its update run on exit.
            StatusLayout status = new StatusLayout(this, false);
            scroll.addView(status);

            currentView = status;
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_WF_USR_STATUS.ordinal())
        {			
        	Logger.info("进入到user-list页面");
        	ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            StatusLayout status = new StatusLayout(this, true);
            scroll.addView(status);

            currentView = status;
            setContentView(scroll);
        	registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal()) {
            setContentView(new SettingAdminSetting(this));
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal()) {
            setContentView(new SetDHCPLayout(this));
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal()) {
            setContentView(new SetPinLayout(this));
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_IPFilter.ordinal()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.addView(new SetIpFilterLayout(this));
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_URLFilter.ordinal()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.addView(new SetURLFilterLayout(this));
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_PortFilter.ordinal()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.addView(new SetPortFilterLayout(this));
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_Portforward.ordinal()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.addView(new SetPortForwardLayout(this));
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Kept in a field because finish and onDestroy must stop its polling.
            ddnsLayout = new SetDDNSLayout(this);
            scroll.addView(ddnsLayout);
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.addView(new SetWPSLayout(this));
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.addView(new SetWDSLayout(this));
            setContentView(scroll);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_MYSMARFREN.ordinal()) {
            // Replaces the "BACK" fallback, as no title branch above covers this type.
            this.setTitle(ResourceUtils.getString(this, R.string.mysmartfren));
            MySmartfrenView smartfrenView = new MySmartfrenView(this);
            currentView = smartfrenView;
            setContentView(smartfrenView);
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_SELF_DEFINE.ordinal()) {
            // Shows currentView only when it is already set; otherwise no content view is set for
            // this type.
            if (currentView != null) {
                setContentView((View) currentView);
            }
        }
        else if(contentType == ContentType.MACRO_CONTENT_FOTA.ordinal()){
            ScrollView scroll = new ScrollView(this);
            // Unlike the other wrappers, the FOTA scroll view hides both scrollbars.
            scroll.setVerticalScrollBarEnabled(false);
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Kept in updateView for cleanup in onDestroy.
            updateView = new PageUpdate(this);
            scroll.addView(updateView);
            setContentView(scroll);
            registerExitReceiver();
        }
        else if(contentType == ContentType.MACRO_CONTENT_WEB_RTC.ordinal()){
            this.setTitle("WEB");
            WebView webView = new WebView(this);
            // The loader works on the given WebView; no reference to it is kept.
            new WebViewLoader(this, webView);
            setContentView(webView);
            registerExitReceiver();
        }
        else if(contentType == ContentType.MACRO_CONTENT_ABOUT.ordinal()){
            setContentView(new PageAbout(this));
            registerExitReceiver();
        }
        else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal()) {
            // The page builds its own view through createView and is kept for isSearching and
            // dismissProgress.
            networkOperatorsPage = new PageNetworkOperators1(this);
            setContentView(networkOperatorsPage.createView());
            registerExitReceiver();
        }

        if (ThemeBase.currentType != ThemeBase.ThemeType.HAIER_SMARTFREN_METRO) {
            if (ThemeBase.currentType != ThemeBase.ThemeType.COMMON1_HAIER_SMART) {
                
            }
        }
        

        // Child 0 of the content frame is the root view just passed to setContentView (scroll
        // view, web view or page), so the background alpha goes on that view.
        MetroMainAct.gloSetSmartBgAlpha(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Priority 1000 only affects ordered broadcasts. The receiver object is built once, and each
     * call registers it with the six actions. onCreate calls this at most once per launch, so
     * onDestroy's single unregister matches.
     */
    private void registerExitReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydalia.webserver.auth.lost.child");
        intentFilter.addAction("com.sydalia.network.change");
        intentFilter.addAction("com.sydalia.fail.get.data");
        intentFilter.addAction("com.sydalia.logout");
        intentFilter.addAction("broadcast_action.reboot_device");
        intentFilter.addAction("broadcast_action.atuo.finish");
        intentFilter.setPriority(1000);//设置优先级
        Logger.info("接受到user-list页面的广播");
        if(exitReceiver==null){
        	exitReceiver = new BroadcastReceiver() {
            	@Override
            	public void onReceive(Context context, Intent intent) {
            		Logger.info("执行退出操作"+intent.getAction());
            		// Stay open while the network operator search is running.
            		if (networkOperatorsPage == null || !networkOperatorsPage.isSearching()) {
            			// The loading dialog is closed before finish so it does not stay on screen
            			// after this activity closes.
            			LoadingDialog.dismiss();
            			finish();
            		}
            	}
            };
        }
        registerReceiver(exitReceiver,intentFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate. Cleanup runs here, and the finish call then finds
            // cleanedUp true and skips it. Returning true consumes the click.
            case android.R.id.home:
                if (!cleanedUp) {
                    releaseCurrentView();
                    cleanedUp = true;
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Cleanup runs before super, which finishes the activity through the finish override; the
        // flag stops that from repeating it.
        if (!cleanedUp) {
            releaseCurrentView();
            cleanedUp = true;
        }
        super.onBackPressed();
    }

    /**
     * Lets a Refreshable screen react to leaving by calling update; this does nothing when no
     * currentView was set.
     */
    private void releaseCurrentView() {
        if (currentView != null) {
            currentView.update();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Covers destruction that never went through finish, so currentView's update still runs
        // once.
        if (!cleanedUp) {
            releaseCurrentView();
            cleanedUp = true;
        }
        // Only non-null when registerExitReceiver ran for this screen.
        if(this.exitReceiver!=null){
            unregisterReceiver(exitReceiver);
        }
        // updateView is only ever set to a PageUpdate, on the FOTA screen; the instanceof check is
        // false for null, so other screens skip this.
        if(this.updateView != null && this.updateView instanceof PageUpdate){
            ((PageUpdate)this.updateView).stopPolling();
            ((PageUpdate)this.updateView).dismissWaitDialog();
        }
        if (networkOperatorsPage != null) {
            networkOperatorsPage.dismissProgress();
        }
        // Also false when ddnsLayout is null. On the DDNS screen, finish has usually already
        // called stopPolling, so this can be its second call.
        if (this.ddnsLayout instanceof SetDDNSLayout) {
        	this.ddnsLayout.stopPolling();
        }
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        if (!cleanedUp) {
            releaseCurrentView();
            cleanedUp = true;
        }
        // Keyed on contentType, not on the field; ddnsLayout is always set in the DDNS branch of
        // onCreate, so it is non-null here.
        if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal() ) {
        	this.ddnsLayout.stopPolling();
        }
        super.finish();
        // Since back, home, the exit receiver and direct calls all end in this override, every
        // exit gets this animation after super.finish.
        ThemeBase.getInstance().applyExitAnimation(this, 0);
    }
}
