package com.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pages.ussd.UssdRequests;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.InterruptedIOException;

/**
 * The pages' HTTP helper for the router's CGI: GETs a page or POSTs a form body built with
 * appendParam, and returns the result as a code and the body.
 */
public class HttpClient {
    static final int TIMEOUT_MS = 20000;

    /** code 0: HTTP 200; 1: another HTTP status; 2: timed out; 3: no answer. */
    public static class HttpResult {
        public int code;
        public String body;
    }

    public static HttpResult get(String url) {
        return execute(UssdRequests.buildGetRequest(url));
    }

    /** POSTs a form body ("k1=v1&k2=v2"). */
    public static HttpResult post(String url, String body) {
        HttpPost post = UssdRequests.buildPostRequest(url);
        try {
            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            post.setEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return execute(post);
    }

    static HttpResult execute(HttpUriRequest request) {
        HttpResult result = new HttpResult();
        DefaultHttpClient client = UssdRequests.createClient(TIMEOUT_MS, TIMEOUT_MS);
        try {
            HttpResponse response = client.execute(request);
            result.body = EntityUtils.toString(response.getEntity(), "UTF-8");
            result.code = response.getStatusLine().getStatusCode() == 200 ? 0 : 1;
        } catch (InterruptedIOException e) {
            result.code = 2;
        } catch (Exception e) {
            e.printStackTrace();
            result.code = 3;
        } finally {
            client.getConnectionManager().shutdown();
        }
        if (result.body == null) result.body = "";
        return result;
    }

    /** Adds "key=value" to a form body, after an "&" when the body already holds a field. */
    public static void appendParam(StringBuffer buffer, String key, String value) {
        if (buffer.length() > 0) buffer.append('&');
        buffer.append(key).append('=').append(value);
    }

    /** Tells the user that the router's answer was not what the page expected. */
    public static void handleError(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                LoadingDialog.dismiss();
                Toast.makeText(context, R.string.operationfailed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
