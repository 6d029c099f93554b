/*
 * Sends HTTP requests to the device's web interface and passes each reply to a ResponseCallback.
 * Named helpers fix the page or form path. GETs pass through requestPage, requestPageWithParams
 * and requestPageWithTimeout to executeGet, and POSTs pass through postForm to executePost. Both
 * resolve the path against getBaseUrl and send the base as the Referer header. Each call runs
 * synchronously on the caller's thread and opens a fresh DefaultHttpClient. Both executors return
 * 1 for HTTP 200, 2 for 401, 3 for 404, 4 for any other status and 5 when an exception is thrown.
 */
package com.pages.ussd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.pages.log.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class UssdRequests {

    public static int getAboutPage(ResponseCallback aResponseCallback) {
        return requestPage("mark_about.w.xml", aResponseCallback);
    }

    public static int getMdnPage(ResponseCallback aResponseCallback) {
        return requestPage("mark_mdn.w.xml", aResponseCallback);
    }

    public static int getTitlePage(ResponseCallback aResponseCallback) {
        return requestPage("mark_title.w.xml", aResponseCallback);
    }

    public static int getStatusPage(ResponseCallback aResponseCallback) {
        return requestPage("simplifed_mark_m_status.w.xml", aResponseCallback);
    }

    public static int getLangPage(ResponseCallback aResponseCallback) {
        Logger.debug("取login随机数");
        return requestPage("mark_lang.w.xml", aResponseCallback);
    }

    public static int rebootDevice(ResponseCallback aResponseCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reboot", "1");
        // Sends reboot=1 as the only form field.
        return postForm("wxml/set_reboot.xml", params, aResponseCallback);
    }

    public static int postLogin(Map<String, String> aRequestParams, ResponseCallback aResponseCallback) {
        Logger.debug("登录");
        return postForm("wxml/post_login.xml", aRequestParams, aResponseCallback);
    }

    public static int postRemoteLogin(Map<String, String> aRequestParams, ResponseCallback aResponseCallback) {
        Logger.debug("SDCard登录");
        return postForm("wxml/rlogin.xml", aRequestParams, aResponseCallback);
    }

    public static int logout(ResponseCallback aResponseCallback) {
        return postForm("wxml/login_exit.xml", null, aResponseCallback);
    }

    public static int getSetNetPage(ResponseCallback aResponseCallback) {
        Logger.debug("移动网络");
        return requestPage("mark_set_net.w.xml", aResponseCallback);
    }

    public static int getSetActionPage(ResponseCallback aResponseCallback) {
        Logger.debug("更新计时器");
        return requestPage("mark_set_action.w.xml", aResponseCallback);
    }

    public static int queryUssdResult(ResponseCallback aResponseCallback) {
        Logger.debug("查询:");
        return requestPage("ussd_res.w.xml", aResponseCallback);
    }

    public static int sendUssd(Map<String, String> aRequestParams, ResponseCallback aResponseCallback) {
        Logger.debug("发送:");
        return postForm("wxml/ussd_send.xml", aRequestParams, aResponseCallback);
    }

    public static int answerUssd(Map<String, String> aRequestParams, ResponseCallback aResponseCallback) {
        Logger.debug("发送:");
        return postForm("wxml/ussd_answer.xml", aRequestParams, aResponseCallback);
    }

    public static int cancelUssd(Map<String, String> aRequestParams, ResponseCallback aResponseCallback) {
        Logger.debug("发送取消:");
        return postForm("wxml/ussd_cancel.xml", aRequestParams, aResponseCallback);
    }

    public static int fetchConnection(Map<String, String> aRequestParams, ResponseCallback aResponseCallback) {
        return postForm("wxml/conn.xml", aRequestParams, aResponseCallback);
    }

    /**
     * Sends no query string and uses a 6000 ms connection timeout.
     */
    public static final int requestPage(String aUrl, ResponseCallback aResponseCallback) {
        return requestPageWithParams(aUrl, null, aResponseCallback);
    }

    public static final int requestPageWithParams(String aUrl, Map<String, String> aParams,
                                                  ResponseCallback aResponseCallback) {
        // Values are appended as given, with no URL encoding, so callers must pass query-safe
        // text. Parameter order follows the map's iteration order, which a HashMap leaves
        // unspecified. For example, {lang=en} on page.xml gives page.xml?lang=en, while an empty
        // non-null map leaves a trailing "?".
        StringBuilder sb = new StringBuilder(aUrl);
        if (aParams != null) {
            sb.append("?");
            int idx = 0;
            for (Map.Entry<String, String> entry : aParams.entrySet()) {
                if(idx > 0)
                    sb.append("&");

                sb.append(entry.getKey()).append("=").append(entry.getValue());

                idx++;
            }
        }

        return requestPageWithTimeout(sb.toString(), 6000, aResponseCallback);
    }

    public static final int requestPageWithTimeout(String aUrl, int aTimeout,
                                                   ResponseCallback aResponseCallback) {
        // Matching is by substring, so any URL containing one of these three page names is left
        // out of the debug log.
        if (!aUrl.contains("mark_title") && !aUrl.contains("simplifed_mark_m_status") && !aUrl.contains("mark_home")) {
            Logger.debug("url：" + aUrl);
        }

        return executeGet(resolveUrl(aUrl), aTimeout, aResponseCallback);
    }

    public static final int executeGet(String aUrl, int aTimeout, ResponseCallback aResponseCallback) {
        int resultType;
        DefaultHttpClient httpClient = null;
        try {
            // The MDN page gets a 36-second read timeout and all other pages get 6 seconds;
            // aTimeout sets only the connection timeout.
            HttpGet req = buildGetRequest(aUrl);
            if (aUrl.contains("mark_mdn")) {
                httpClient = createClient(aTimeout, 36000);
            } else {
                httpClient = createClient(aTimeout, 6000);
            }

            HttpResponse resp = httpClient.execute(req);
            // The whole body is read as UTF-8 before the status is checked, so the callback also
            // receives the body for error statuses.
            String body = EntityUtils.toString(resp.getEntity(), "UTF-8");
            int statusCode = resp.getStatusLine().getStatusCode();
            if (!aUrl.contains("mark_title") && !aUrl.contains("simplifed_mark_m_status") && !aUrl.contains("mark_home") && !aUrl.contains("mark_stat")) {
                Logger.debug("result：" + body);
            }

            // The callback runs inside the try block. If it throws, the exception is caught and
            // the method returns 5 even though the request itself completed.
            if (aResponseCallback != null)
                aResponseCallback.onResponse(statusCode, body);

            // For example, status 401 maps to 2 and status 500 maps to 4.
            resultType = (statusCode == HttpStatus.SC_OK ? 1 : (statusCode == HttpStatus.SC_UNAUTHORIZED) ? 2 : (statusCode == HttpStatus.SC_NOT_FOUND ? 3 : 4));
        } catch (Exception e) {
            e.printStackTrace();
            resultType = 5;
            Logger.error("get type = " + resultType);
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return resultType;
    }

    public static HttpGet buildGetRequest(String aUrl) {
        HttpGet req = new HttpGet(aUrl);
        req.setHeader("Referer", getBaseUrl());

        return req;
    }

    public static final int postForm(String aUrl, Map<String, String> pairs, ResponseCallback aResponseCallback) {
        // Every form post starts with a 20000 ms connection timeout, which executePost may raise.
        return executePost(aUrl, pairs, 20000, aResponseCallback);
    }

    public static final int executePost(String aUrl, Map<String, String> pairs, int timeout,
                                        ResponseCallback aResponseCallback) {
        int resultType;
        DefaultHttpClient httpClient = null;
        try {
            HttpPost req = buildPostRequest(resolveUrl(aUrl));
            // Each map entry becomes a form field, sent as application/x-www-form-urlencoded in
            // UTF-8. A null map sends the POST with no body.
            if (pairs != null) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                Iterator<Map.Entry<String, String>> iter = pairs.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                req.setEntity(entity);
            }

            // Timeouts depend on the relative path. A path containing sms_send gets 30000 ms to
            // connect and 20000 ms to read, overriding the caller's value. A path containing
            // set_net gets a 12000 ms read timeout, and all other paths read for 6000 ms.
            int socketTimeout = 6000;
            if(aUrl.contains("sms_send")){
                timeout = 30000;
                socketTimeout = 20000;
            }else if(aUrl.contains("set_net")){
                socketTimeout = 12000;
            }
            httpClient = createClient(timeout, socketTimeout);
            HttpResponse resp = httpClient.execute(req);
            String body = EntityUtils.toString(resp.getEntity(), "UTF-8");
            int statusCode = resp.getStatusLine().getStatusCode();
            // Replies from paths containing sms_box are kept out of the debug log.
            if (!aUrl.contains("sms_box")) {
                Logger.debug("result->\n" + body);
            }
            if (aResponseCallback != null)
                aResponseCallback.onResponse(statusCode, body);

            resultType = (statusCode == HttpStatus.SC_OK ? 1 : (statusCode == HttpStatus.SC_UNAUTHORIZED) ? 2 : (statusCode == HttpStatus.SC_NOT_FOUND ? 3 : 4));
        } catch (Exception e) {
            e.printStackTrace();
            resultType = 5;
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return resultType;
    }

    public static HttpPost buildPostRequest(String aUrl) {
        HttpPost req = new HttpPost(aUrl);

        req.setHeader("Referer", getBaseUrl());
        return req;
    }

    public static final String resolveUrl(String aRelativeUrl) {
        // This is plain concatenation. The base already ends with a slash, so the relative path
        // must not start with one.
        return getBaseUrl() + aRelativeUrl;
    }

    public static final DefaultHttpClient createClient(int connectionTimeout, int socketTimeout) {
        DefaultHttpClient c = new DefaultHttpClient();
        // CONNECTION_TIMEOUT bounds the time to establish the connection, and SO_TIMEOUT bounds
        // each wait for data; both are in milliseconds.
        c.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                connectionTimeout);
        c.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                socketTimeout);
        return c;
    }

    public final static String getBaseUrl() {
        return "http://router.example/";
    }
}
