/*
 * Loads the SMS box as soon as the layout is built. Construction starts a background thread that
 * POSTs the form href=0, page=0 to an sms_box.xml address, chosen by UiUtils.appMode, under
 * MainActivity.getBaseUrl(). An HTTP 200 reply counts as success. The thread then hands the
 * outcome to the UI thread, which shows a toast, finishes the hosting Activity on success, and
 * dismisses LoadingDialog in both cases. The Context must be an Activity, because it is cast to
 * one there.
 */
package com.sydalia.ui.SMS;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.ResponseHolder;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/** This UI contains SMS functions */
public class SMSLayout extends LinearLayout implements Refreshable {
    public SMSLayout(Context context) {
        super(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null, xml_file;
                boolean succeed = false;
                try {
                    // prod_6600 uses base + "sms_box.xml" and prod_LTE uses base +
                    // "wxml/sms_box.xml". Any other mode leaves url null.
                    if (UiUtils.appMode == UiUtils.AppMode.prod_6600)
                        url = MainActivity.getBaseUrl() + "sms_box.xml";
                    else if (UiUtils.appMode == UiUtils.AppMode.prod_LTE)
                        url = MainActivity.getBaseUrl() + "wxml/sms_box.xml";
                    HttpPost post = UiUtils.createPost(url);
                    List<NameValuePair> nvp = new ArrayList<NameValuePair>();
                    nvp.add(new BasicNameValuePair("href", "0"));
                    nvp.add(new BasicNameValuePair("page", "0"));
                    post.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
                    HttpResponse response = UiUtils.getHttpClient().execute(post);
                    // Any status other than 200, or an exception anywhere in the request, leaves
                    // succeed false.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        xml_file = EntityUtils.toString(response.getEntity(), "UTF-8");
                        ResponseHolder rh = new ResponseHolder();
                        rh.text = xml_file;
                        UiUtils.extractBetween(rh, "<sms_count>", "</sms_count>");
                        succeed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The anonymous Runnable below can only capture a final local, so the result is
                // copied here.
                final boolean succeeded = succeed;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT)
                                    .show();
                            ((Activity) getContext()).finish();
                        } else {
                            Toast.makeText(getContext(), R.string.operation_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both outcomes, so the loading dialog never outlives the
                        // request.
                        LoadingDialog.dismiss();
                    }
                });
            }
        }).start();
        
    }

    /**
     * Refreshable hook; this layout does nothing on refresh.
     */
    @Override
    public void update() {

    }

}
