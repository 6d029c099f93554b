/*
 * Builds an IP filter settings screen: a checkbox that switches the filter on, an editable list of
 * up to ten addresses, a help text and an Apply button, all stacked in one padded vertical
 * container. On construction it shows a wait dialog and fetches the current settings on a
 * background thread. The response's enable flag and its <ip> entries are loaded into the shared
 * ipAddresses list on the UI thread, and the device IP is kept for later checks. Apply runs
 * validateIps, which either warns and stops or calls applyIpFilter to post the enable flag and
 * addresses, then closes the activity on success. HTTP calls run on worker threads, and toasts,
 * dialog and view changes are posted back with runOnUiThread.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.log.Logger;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.ResponseHolder;
import com.zennora.set.top_tek_QR_list;
import com.http.HttpClient;

import java.util.ArrayList;

public class SetIpFilterLayout extends LinearLayout
    implements Refreshable {

    /**
     * Backing list for ipListView. initContent fills it with ten "-" placeholders, loadFilter
     * refills it from the server and reassigns it as ipListView.items, and validateIps and
     * applyIpFilter read it by index.
     */
    ArrayList<String> ipAddresses;
    /**
     * Its state decides whether enable=1 or enable=0 is posted, and whether the list and the help
     * text are shown.
     */
    CheckBox enableCheckBox;
    /**
     * Help row created by initFooter; it is hidden and shown together with ipListView.
     */
    TextView hintView;
    top_tek_QR_list ipListView;
    /**
     * Set on the fetch thread from the <device_ip> tag. It stays null until a settings response
     * arrives.
     */
    private String deviceIp;
    int textSize=15;
    /**
     * Static, so every constructor call overwrites it before initFooter reads it.
     */
    static String ipFilterHelp;
    /**
     * All content is added here rather than to this layout, so the 10dp margins set in the
     * constructor apply to every row.
     */
    LinearLayout container;

        /**
         * The container must exist before initContent and initFooter, because both add their views
         * to it. fetchFilter comes last because its result handler writes into views those two
         * methods create.
         */
        public SetIpFilterLayout(Context context){
            super(context);
            ipFilterHelp=ResourceUtils.getString(context, R.string.ipfiltersetting_enableipfilter_help);
            int contentPadding = UiUtils.dpToPx(getContext(),10);
            setOrientation(LinearLayout.VERTICAL);
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.setMargins(contentPadding, contentPadding, contentPadding, contentPadding);
            container.setLayoutParams(params);
            addView(container);
            initContent();
            initFooter();
            LoadingDialog.dismiss();
            LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
            fetchFilter();
        }


    public void validateIps(){
            int typeErrorCount=0;
            for(int i=0; i<ipAddresses.size(); i++){
            	String str=ipAddresses.get(i);
            	Logger.debug("打印str = "+str +"\n001结果 ：" + UiUtils.isValidIp(str));
                if(!(UiUtils.isValidIp(str))){
                    // The break means the count is at most one; afterwards only whether it is zero
                    // matters.
                    typeErrorCount++;
                    break;
                }
                // an address in the device's own subnet is rejected and removed from the list
                if(UiUtils.isValidDns(str)){
                    String ip_1 = str.substring(0, str.lastIndexOf("."));
                    // With deviceIp still null, ip_2 is null and equals returns false, so no entry
                    // is rejected for its subnet.
                    String ip_2 = deviceIp == null ? null : deviceIp.substring(0, deviceIp.lastIndexOf("."));
                    if(ip_1.equals(ip_2)){
                    	Toast.makeText(this.getContext(), ResourceUtils.getString(getContext(),
                                R.string.ipfiltersetting_new_title), Toast.LENGTH_SHORT).show();
                    	// Removes row i from the list view, then returns without applying; the
                    	// user has to press Apply again.
                    	ipListView.items.remove(i);
                    	ipListView.refresh();
                    	return;
                    }
                    
                }else{
                    // "-" marks an unused slot, the same placeholder initContent fills in.
                    if(!(str.equals("-") || str.isEmpty())){
                        typeErrorCount++;
                        break;
                    }
                }
            }



            if(typeErrorCount!=0){
                Toast.makeText(this.getContext(), ResourceUtils.getString(getContext(),
                        R.string.ipfiltersetting_ipinvalidwarning), Toast.LENGTH_SHORT).show();
                return;
            }
            // apply filter
            applyIpFilter();
        }
        /**
         * Shows the wait dialog, then on a worker thread builds a form body and posts it to
         * wxml/set_ip.xml. The reply decides between a success toast with finish() and a failure
         * toast.
         */
        public void applyIpFilter(){
            LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String baseUrl=MainActivity.getBaseUrl();
                    if(baseUrl.endsWith("/")){
                        baseUrl+="wxml/set_ip.xml";
                    }else{
                        baseUrl+="/wxml/set_ip.xml";
                    }
                    StringBuffer postData = new StringBuffer();
                    if(enableCheckBox.isChecked()){
                        HttpClient.appendParam(postData, "enable", "1");
                    }else{
                        HttpClient.appendParam(postData, "enable", "0");
                    }

                    // Keys run ip0 to ip9, so list entries past index 9 are not sent, and "-"
                    // slots get no key in this pass.
                    int ipIdxMax=9;
                    for(int i=0; i<ipAddresses.size() && i<=ipIdxMax; i++){
                        String ipKey = "ip" + String.valueOf(i);
                        String ipVal = ipAddresses.get(i);
                        if(!ipVal.equals("-")){
                            HttpClient.appendParam(postData, ipKey, ipVal);
                        }
                    }
                    // Then all ten keys are appended again with empty values. With two addresses
                    // the body carries ip0=a and ip1=b, followed by ip0 to ip9 each empty.
                    for(int i=0; i<=ipIdxMax; i++){
                        HttpClient.appendParam(postData, "ip" + i, "");
                    }
                    HttpClient.HttpResult ret=HttpClient.post(baseUrl, postData.toString());
                    // Only result code 0 reaches the response checks; any other code goes to
                    // HttpClient.handleError.
                    if(ret.code == 0) {
                        final String result=ret.body;
                        Logger.debug("结果:"+result);
                        // handle auth lost
                        if(UiUtils.isAuthLost(result)){
                            ((Activity)getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT)
                                            .show();
                                    LoadingDialog.dismiss();
                                }
                            });
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                            return;
                        }
                        // Success means the reply contains <enable>1</enable>. With no enable tag
                        // at all, handleError is called and nothing is posted to the UI. Any other
                        // enable value shows the failure toast.
                        boolean _op_result = false;
                        if (result.indexOf("<enable>1</enable>") != -1){
                            _op_result = true;
                        } else if(XmlTextUtils.extractTag(result, "enable") == null){
                            HttpClient.handleError(getContext());
                            return;
                        }
                        // A final copy is needed because the anonymous Runnable below captures it.
                        final boolean op_result=_op_result;
                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(op_result){
                                    Toast.makeText(getContext(), R.string.operation_succeeds,
                                            Toast.LENGTH_SHORT).show();
                                    ((Activity)getContext()).finish();
                                }else{
                                    Toast.makeText(getContext(), R.string.operation_failed,
                                            Toast.LENGTH_SHORT).show();
                                }
                                LoadingDialog.dismiss();
                            }
                        });
                    } else{
                        HttpClient.handleError(getContext());
                    }
                }
            }).start();
        }

        /**
         * Runs on the UI thread. It clears the list, then appends each <ip> value found through
         * the holder until extractBetween returns null. Enable "0" unchecks and hides the list;
         * any other value checks and shows it. For example, enable "1" with two <ip> tags gives a
         * two-entry list, a checked box and a visible list. Visibility is also set directly
         * because setChecked fires the listener only when the state changes.
         */
        private void loadFilter(ResponseHolder result, String _enable) {
            ipAddresses.clear();
            while(true) {
                String ipAddr = UiUtils.extractBetween(result, "<ip>", "</ip>");
                if (ipAddr == null) {
                    break;
                } else {
                    ipAddresses.add(ipAddr);
                }
                
            }
            if (_enable.equals("0")) {
                enableCheckBox.setChecked(false);
                // Keeps the list view reading the same list that validateIps and applyIpFilter
                // use.
                ipListView.items = ipAddresses;
                ipListView.refresh();
   
                ipListView.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
            } else {
                enableCheckBox.setChecked(true);
                ipListView.items = ipAddresses;
                ipListView.refresh();
                ipListView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * GETs mark_set_ip.w.xml on a worker thread. A body counts as settings only if it contains
         * <dsc>, <enable> and <ip_filter>; otherwise it is checked for lost authorisation.
         */
        public void fetchFilter() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String baseUrl = MainActivity.getBaseUrl();
                    if(baseUrl.endsWith("/")) {
                        baseUrl += "mark_set_ip.w.xml";
                    } else{
                        baseUrl += "/mark_set_ip.w.xml";
                    }
                    HttpClient.HttpResult ret=HttpClient.get(baseUrl);
                    if(ret.code == 0){
                    	String _body=ret.body;
                    	boolean handled = true;
                    	if (_body.indexOf("<dsc>") != -1
                        		&& _body.indexOf("<enable>")!=-1
                        		&& _body.indexOf("<ip_filter>")!=-1
                        		) {
                        	final String enable = XmlTextUtils.extractBetween(_body, "<enable>", "</enable>");
                            // Written on the worker thread; validateIps reads it later on the UI
                            // thread.
                            deviceIp = XmlTextUtils.extractBetween(_body, "<device_ip>", "</device_ip>");
                            // The body is wrapped in a ResponseHolder because loadFilter reads its
                            // <ip> entries through the holder.
                            final ResponseHolder holder=new ResponseHolder();
                            holder.text=_body;
                            ((Activity)getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadFilter(holder, enable);
                                }
                            });
                        } else {
                    		handled = false;
                    		}

                    if(!handled && UiUtils.isAuthLost(_body)){
                        Intent intent = new Intent();
                        intent.setAction("com.sydalia.webserver.auth.lost");
                        getContext().sendBroadcast(intent);
                        return;
                    }
                    // The dismiss is posted after the loadFilter task, so the dialog closes after
                    // the list is filled; the 500 ms pause keeps it visible a little longer.
                    try {
                        Thread.sleep(500);
                    }catch(Exception e){
                        e. printStackTrace();
                    }
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                            }
                        });

                    } else{
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            // A non-zero result code closes the dialog, shows a toast and
                            // broadcasts the fail action.
                            LoadingDialog.dismiss();
                            Toast.makeText(getContext(), R.string.getting_data_failed,
                                            Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(intent);
                            }
                        });
                    }
                }
        }).start();

        }

        /**
         * Pixel sizes round density times dp. At density 2.0, paddingPx is 10, giving 20 px side
         * padding and a 20 px top margin. The button is appended to the container, right-aligned.
         */
        private Button addButton(String text) {
            Context context=getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int paddingPx = (int) (dm.density * 5 + 0.5f);
            Button button = new Button(context);
            button.setTextSize(15);
            button.setTextColor(Color.BLACK);
            button.setText(text);
            button.setBackgroundResource(R.drawable.bg_btn_custom);
            button.setPadding(paddingPx * 2, 0, paddingPx * 2, 0);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity=Gravity.RIGHT;
            params.topMargin = (int) (dm.density * 10 + 0.5f);
            params.rightMargin = paddingPx;
            button.setLayoutParams(params);
            container.addView(button);
            return button;
        }

        /**
         * One string gives a single 11sp line. More strings give a horizontal row where 0-width
         * views with weights 1 and 3 split the width one quarter to three quarters; only array[0]
         * is shown, and only the first two result slots are filled.
         */
        private TextView[] addTextRows(String... array) {
            Context context=getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int paddingPx = (int) (dm.density * 5 + 0.5f);

            int pairNum = array.length;
            TextView[] result = new TextView[pairNum];
            if (pairNum == 1) {
                TextView tv = new TextView(context);
                tv.setTextSize(11);
                tv.setTextColor(Color.BLACK);
                tv.setText(array[0]);
                result[0] = tv;
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = paddingPx;
                params.rightMargin = paddingPx;
                params.leftMargin = paddingPx;
                tv.setLayoutParams(params);
                container.addView(tv);
            } else {
                LinearLayout _layout = new LinearLayout(context);
                _layout.setOrientation(LinearLayout.HORIZONTAL);
                TextView tv1 = new TextView(context);
                tv1.setTextSize(15);
                tv1.setTextColor(Color.BLACK);
                tv1.setText(array[0]);
                tv1.setFocusableInTouchMode(true);
                LayoutParams params1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                params1.gravity = Gravity.CENTER_VERTICAL;
                params1.leftMargin = paddingPx;
                params1.weight = 1;
                tv1.setLayoutParams(params1);
                TextView tv2 = new TextView(context);
                tv2.setTextSize(13);
                tv2.setTextColor(Color.BLACK);
                LayoutParams params2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                params2.gravity = Gravity.CENTER_VERTICAL;
                params2.leftMargin = (int) (dm.density * 5 + 0.5f);
                params2.rightMargin = (int) (dm.density * 5 + 0.5f);
                params2.weight = 3;
                tv2.setLayoutParams(params2);
                _layout.addView(tv1);
                _layout.addView(tv2);
                result[0] = tv1;
                result[1] = tv2;

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) (dm.density * 10 + 0.5f);
                container.addView(_layout, params);
            }
            return result;
        }

        /**
         * Adds the checkbox, a warning line and the address list to the container, in that order.
         */
        private void initContent(){
   
            enableCheckBox = new CheckBox(getContext());
            enableCheckBox.setTextSize(textSize);
            enableCheckBox.setTextColor(Color.BLACK);
            enableCheckBox.setText(ResourceUtils.getString(getContext(), R.string.ipfiltersetting_enableipfilter));
            enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Guards the listener in case it runs before ipListView exists, since the list
                    // is created later in this method.
                    if(ipListView!=null){
                        if(enableCheckBox.isChecked()){
                            ipListView.setVisibility(View.VISIBLE);
                            hintView.setVisibility(View.VISIBLE);
                        }else{
                            ipListView.setVisibility(View.GONE);
                            hintView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            container.addView(enableCheckBox);
            TextView hintView1 = new TextView(getContext());
            hintView1.setTextSize(13);
            hintView1.setTextColor(Color.BLACK);
            hintView1.setText(ResourceUtils.getString(getContext(), R.string.ipfiltersetting_warning));
            container.addView(hintView1);

            // Ten "-" placeholders fill the list until a fetch replaces them; validation accepts
            // them and applyIpFilter leaves them out.
            ipAddresses = new ArrayList<String>();
            for (int i=0; i<10; i++){
                ipAddresses.add("-");
            }
            ipListView = new top_tek_QR_list(getContext(), ipAddresses, com.zennora.set.FilterType.IP);
            container.addView(ipListView);

        }

        /**
         * Runs after initContent, so the help row and the Apply button appear below the address
         * list.
         */
        void initFooter(){
            hintView = addTextRows(ipFilterHelp)[0];
            Button btn = addButton(ResourceUtils.getString(getContext(), R.string.apply));
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateIps();
                }
            });
        }
		/**
		 * Refreshable is satisfied with an empty body; in this class the settings are loaded only
		 * by the fetchFilter call in the constructor.
		 */
		@Override
		public void update() {
			// nothing to refresh here
		}
}
