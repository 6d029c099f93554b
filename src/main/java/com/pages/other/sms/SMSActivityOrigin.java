/*
 * Base activity that USSDActivity extends. onCreate reads the intent extras (a title value, a
 * message and a list of record maps), sets up the action bar, and registers a receiver that closes
 * the screen on several app-wide broadcasts. Subclasses call initLayout, which sets the content
 * view and then runs their initViews and initListeners overrides in that order. onDestroy
 * unregisters the receiver and notifies a Refreshable listener if one is set. Static helpers cover
 * view visibility, keyboard hiding, logging and sorting record maps by their date string.
 */
package com.pages.other.sms;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pages.log.CustomTypefaceSpan;
import com.pages.log.FontUtils;
import com.sydalia.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import zallaVel.MetroConfig;

public class SMSActivityOrigin extends Activity {

    /**
     * Filled from the intent extra intent_values; a subclass may replace the list.
     */
    protected ArrayList<HashMap<String, String>> records = null;
    protected ArrayList<ArrayList<HashMap<String, String>>> groupedRecords = null;
    protected String value;
    protected String message;
    Activity activity;
    BroadcastReceiver logoutReceiver;
	com.sydalia.ui.Main.Refreshable listener;

    /**
     * Orders record maps by toSortableDate of their date value. Both arguments must be HashMaps
     * whose date entry has the shape toSortableDate expects.
     */
    class AscendingDateComparator implements Comparator {

        public int compare(Object first, Object second) {
            return compareDates((Map<String, String>) first, (Map<String, String>) second);
        }

        public int compareDates(Map<String, String> first, Map<String, String> second) {
            HashMap<String, String> one = (HashMap<String, String>) first;
            HashMap<String, String> other = (HashMap<String, String>) second;
            String oneDate = one.get("date");
            String otherDate = other.get("date");
            return SMSActivityOrigin.toSortableDate(oneDate).compareTo(SMSActivityOrigin.toSortableDate(otherDate));
        }
    }

    /**
     * Uses the same key as the ascending comparator with the operands swapped, which gives the
     * reverse order.
     */
    class DescendingDateComparator implements Comparator {
        public int compare(Object first, Object second) {
            return compareDates((Map<String, String>) first, (Map<String, String>) second);
        }

        public int compareDates(Map<String, String> first, Map<String, String> second) {
            HashMap<String, String> one = (HashMap<String, String>) first;
            HashMap<String, String> other = (HashMap<String, String>) second;
            String oneDate = one.get("date");
            String otherDate = other.get("date");
            return SMSActivityOrigin.toSortableDate(otherDate).compareTo(SMSActivityOrigin.toSortableDate(oneDate));
        }
    }

    /**
     * The receiver registered here is unregistered in onDestroy, so the two calls stay paired.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        initFromIntent();
        registerLogoutReceiver();
    }

    /**
     * Views exist before initListeners runs, so subclasses can attach listeners there.
     */
    protected void initLayout(int resourceId) {
        setContentView(resourceId);
        this.initViews();
        this.initListeners();
    }

    @SuppressLint("NewApi")
    private void initFromIntent() {
        Intent intent = getIntent();
        //取出信息号码 和 短信内容
        value = intent.getStringExtra("intent_value");
        message = intent.getStringExtra("intent_message");
        records = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("intent_values");

        ActionBar actionBar = getActionBar();
        // setHomeButtonEnabled exists only from API 14, hence the check for versions above 13.
        if (Build.VERSION.SDK_INT > 13) {
            actionBar.setHomeButtonEnabled(true);
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        
        /**设置标题字体*/
        if(MetroConfig.labelWidth!=0){
        	 setStyledTitle(actionBar, value);
        }else {
        	 setTitle(value);
        }
    }
    
    public void setStyledTitle(ActionBar actionBar ,String label) {

        SpannableString s = new SpannableString(label);

        // The span runs from 0 to the label length, so the whole title takes the font.
        s.setSpan(new CustomTypefaceSpan(FontUtils.loadTypeface(this,FontUtils.lightFontPath)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getActionBar().setTitle(s);

    }

    /**
     * Unregisters the receiver added in onCreate, then lets the listener refresh before the base
     * teardown.
     */
    protected void onDestroy() {
        this.unregisterReceiver(logoutReceiver);
        this.releaseListener();
        super.onDestroy();
    }

    /**
     * GONE removes the view from layout, while hideView's INVISIBLE keeps its space.
     */
    public static final void goneView(View view) {
        view.setVisibility(View.GONE);
    }

    public static final void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static final void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void initViews() {};

    protected void initListeners() {};

    protected void initData() {};

    protected void sortByDateAscending(ArrayList<HashMap<String, String>> messages) {
        Collections.sort(messages, new AscendingDateComparator());
    }

    protected void sortByDateDescending(ArrayList<HashMap<String, String>> messages) {
        Collections.sort(messages, new DescendingDateComparator());
    }

    /**
     * Splits on spaces into a date part and a time part, splits the date part on dashes, then
     * joins its third, second and first fields followed by the time. Example: aa-bb-cc dd becomes
     * ccbbaadd. Input with no space or fewer than three dash fields throws
     * ArrayIndexOutOfBoundsException, and null throws NullPointerException.
     */
    private static final String toSortableDate(String messydate) {
        String[] parts1 = messydate.split(" ");
        String ymdPart = parts1[0];
        String hmsPart = parts1[1];
        String[] parts2 = ymdPart.split("-");
        String dmyPart = parts2[2] + parts2[1] + parts2[0];
        return dmyPart + hmsPart;
    }
    
    public static final void logDebug(String msg) {
	Log.v("ADDC", msg);
    }
    
    /**
     * Hides the soft keyboard for v's window only while the input method manager reports itself
     * active. It then clears focus from each given field that holds it; passing no fields is
     * allowed.
     */
    public static void hideKeyboard(Context ctx, View v,EditText... edits) {         
        InputMethodManager imm = (InputMethodManager) ctx                
                .getSystemService(Activity.INPUT_METHOD_SERVICE);            
         if (imm.isActive()) {            
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);            
        }
         if (edits != null) {        
          for (EditText edit : edits) {            
       if (edit.isFocused()) {               
       edit.clearFocus();            
      }          
        }       
          }        }
    
    /**
     * Any of these actions dismisses the loading dialog and finishes the activity.
     * USSDActivity.showSendFailure sends "com.sydalia.fail.get.data" itself, so a failed send or
     * poll also closes that screen. The receiver is created once and reused.
     */
    private void registerLogoutReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydalia.webserver.auth.lost.child");
        intentFilter.addAction("com.sydalia.network.change");
        intentFilter.addAction("com.sydalia.fail.get.data");
        intentFilter.addAction("com.sydalia.logout");
        intentFilter.addAction("broadcast_action.reboot_device");
        intentFilter.addAction("broadcast_action.atuo.finish");
        // Priority 1000 puts this receiver ahead of lower-priority receivers for ordered
        // broadcasts.
        intentFilter.setPriority(1000);
        // One instance is kept so that onDestroy unregisters the same object that was registered.
        if (logoutReceiver == null) {
            logoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LoadingDialog.dismiss();
                    finish();
                }
            };
        }
        registerReceiver(logoutReceiver, intentFilter);
    }
    
    private void releaseListener() {
   	 if (listener != null) {
           listener.update();
       }
   }
}
