/*
 * Sends the form requests that log in to an HTTP file share on the device, create its folders and
 * read its upload state, all as static calls that return booleans. login first probes the device
 * status page to decide whether to lowercase the password. It then checks the URL, builds the
 * login path and posts the user name with the encoded password. createFolder and checkFolderExists
 * post to the same sd_new.xml endpoint, and updateUploadState reads sd_upload_state.xml. Each
 * endpoint path gets an extra "wxml/" segment when UiUtils.appMode is prod_LTE, and user text goes
 * back through ResponseHolder.message.
 */
package com.sydalia.ui.file.HTTPShare;

import android.util.Log;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResponseHolder;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.openGl.ShareDefaults;
import com.sydalia.ui.theme.MetroTheme;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpShareClient {
    /**
     * Returns true only when the device answers HTTP 200 with a check value of "3". In every other
     * case it returns false. respHolder.message explains why, except after a non-200 reply or a
     * null from the password encoding, where the message is left as it was.
     */
    public static boolean login(String url, String user, String pass, ResponseHolder respHolder) {
        // The probe uses its own client with an 8000 ms timeout, built for each call and separate
        // from the one that UiUtils.getHttpClient() returns for the login post.
        final int timeout = 8000;
        boolean ok = false;
        boolean isHAIER_SMARTFREN_METRO = false;
        try {
            HttpGet httpRequest = UiUtils.createGet(MainActivity.getBaseUrl() + "mark_status_PC.w.xml");
            HttpClient httpClient = UiUtils.createHttpClient(timeout);
            HttpResponse resp = httpClient.execute(httpRequest);
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(resp.getEntity());
                // Any <desc> element in the status reply is enough to set the flag, and its text
                // is not used. A failed or non-200 probe leaves the flag false without stopping
                // the login.
                String desc = XmlTextUtils.extractBetween(strResult, "<desc>", "</desc>");
                if (desc != null) {
                    isHAIER_SMARTFREN_METRO = true;
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v("AC", "isHAIER_SMARTFREN_METRO=" + isHAIER_SMARTFREN_METRO);
        
        // do/while(false) runs once and lets each failed step break straight to the return with ok
        // still false.
        do {
            boolean bUrlValid = true; 
            if (url.isEmpty() || url.length() == "http://".length()
                   || false == (url.startsWith("http://") || url.startsWith("https://"))){
                bUrlValid = false;
            }
            if(!bUrlValid) {
                // Without a context no string resources can be read, so a fixed English text is
                // used instead.
                if (respHolder.context != null) {
                    respHolder.message = respHolder.context.getResources().getString(
                           R.string.w_invalidurl);
                } else {
                    respHolder.message = "Invalid url";
                }
                break;
            }
            
            String pwd = "";
            // The password is lowercased only when the probe found <desc> and MetroTheme.mode is
            // TIME_HAIER_SMARTFREN_9X07_START; otherwise it is sent with its case kept.
            if (isHAIER_SMARTFREN_METRO) {
                // Lowercasing uses Locale.ROOT, so the result does not depend on device
                // language.
                if (MetroTheme.mode == MetroTheme.TimeMode.TIME_HAIER_SMARTFREN_9X07_START) {
                    pwd = pass.toLowerCase(Locale.ROOT);
                } else {
                    pwd = pass;
                }
            } else {
                pwd = pass;
            }
            pwd = "" + pwd;
            pwd = UiUtils.encodeValue(pwd);
            if(null == pwd) {
                break;
            }
            
            String path = null;
            if (UiUtils.appMode  == UiUtils.AppMode.prod_LTE) {
                path = url.endsWith("/") ? (url + "wxml/rlogin.xml") : (url + "/wxml/rlogin.xml");
            } else {
                path = url.endsWith("/") ? (url + "rlogin.xml") : (url + "/rlogin.xml");
            }

            try {
                HttpPost httpRequest = UiUtils.createPost(path);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The form sends three fields, with rand always empty. UrlEncodedFormEntity then
                // form-encodes all three values as UTF-8.
                params.add(new BasicNameValuePair("rand", ""));
                params.add(new BasicNameValuePair("Name", user));
                params.add(new BasicNameValuePair("password", pwd));

                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                HttpResponse httpResponse = UiUtils.getHttpClient().execute(httpRequest);

                // 若状态码为200 ok
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 取出响应字符串
                    String strResult = EntityUtils.toString(
                            httpResponse.getEntity(), HTTP.UTF_8);
                    // 提取数据
                    String check = XmlTextUtils.extractBetween(strResult, "<check>",
                            "</check>");
                    // A reply without <check> gives a null check, which counts as a failed
                    // login.
                    respHolder.message = LeftPage.getCheckMessage(check);

                    // Auth ok is 3
                    if ("3".equals(check)) {
                        ok = true;
                    }
                }
            } catch (Exception e) {
                // Any exception while building or sending the post, or reading its reply, replaces
                // the message with the connect-failure text.
                if (respHolder.context != null) {
                    respHolder.message = respHolder.context.getResources().getString(
                            R.string.w_connecttargetfailed);
                } else {
                    respHolder.message = "Failed to connect to target";
                }
                e.printStackTrace();
            }
        }while(false);
        
        return ok;
    }
    /**
     * Posts a create request under "/" + ShareDefaults.rootFolder + "/" with a folder name taken
     * from currentPath. Returns true when the reply reports the folder as new or already existing,
     * and only then puts the folder name plus "/" in respHolder.message.
     */
    public static boolean createFolder(String url, String currentPath, ResponseHolder respHolder) {     
        String path = null;
        if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
            path = url.endsWith("/") ? (url + "wxml/sd_new.xml") : (url + "/wxml/sd_new.xml");
        } else {
            path = url.endsWith("/") ? (url + "sd_new.xml") : (url + "/sd_new.xml");
        }  
        boolean bOk = false;
        try {
            HttpPost httpRequest = UiUtils.createPost(path);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String sddisk = "/"+ShareDefaults.rootFolder+"/";
            params.add(new BasicNameValuePair("path", sddisk));
            String filename = new File(currentPath).getName();
            String folderName = ShareDefaults.defaultFolder;
            // Names of 11 characters or fewer use ShareDefaults.defaultFolder, and longer ones are
            // cut to their first 10. For example, "vacation_photo.jpg" (18 characters) gives
            // "vacation_p".
            if(filename.length() > 11) {
                folderName = filename.substring(0, 10);
            }
            params.add(new BasicNameValuePair("name", folderName));

            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = UiUtils.getHttpClient().execute(
                    httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                
                // These are plain substring tests on the raw reply. <new>1</new> is checked first,
                // and <exist>1</exist> also counts as success, so a repeated call for an existing
                // folder still returns true.
                int found = strResult.indexOf("<new>1</new>");
                if (found != -1) {
                    bOk = true;
                } else {
                    found = strResult.indexOf("<exist>1</exist>");
                    if (found != -1) {
                        bOk = true;
                    }
                }
                // Non-200 replies, exceptions and replies with neither marker leave
                // respHolder.message unchanged.
                if(bOk) {
                    respHolder.message = folderName
                            + "/";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (bOk);
    }

    /**
     * Sends the same sd_new.xml request as createFolder, but for ShareDefaults.rootFolder directly
     * under "/". True means the device reported that folder as new or already there. False covers
     * non-200 replies, exceptions and replies with neither marker.
     */
    public static boolean checkFolderExists(String url){     
        String path = null;
        if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
            path = url.endsWith("/") ? (url + "wxml/sd_new.xml") : (url + "/wxml/sd_new.xml");
        } else {
            path = url.endsWith("/") ? (url + "sd_new.xml") : (url + "/sd_new.xml");
        }  
        boolean bOk = false;
        try {
            HttpPost httpRequest = UiUtils.createPost(path);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("path", "/"));
            String folderName = ShareDefaults.rootFolder;
            params.add(new BasicNameValuePair("name", folderName));

            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = UiUtils.getHttpClient().execute(
                    httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                
                int found = strResult.indexOf("<new>1</new>");
                if (found != -1) {
                    bOk = true;
                } else {
                    found = strResult.indexOf("<exist>1</exist>");
                    if (found != -1) {
                        bOk = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (bOk);
    }

    /**
     * Asks the device for its upload state. In prod_LTE mode, count is posted as a form field.
     * Other modes send a GET with no parameters, so there count only reaches the log.
     */
    public static boolean updateUploadState(String url, int count) {
        Log.d("ADDC", "count=" + count);
        String path = null;
        if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
            path = url.endsWith("/") ? (url + "wxml/sd_upload_state.xml") : (url + "/wxml/sd_upload_state.xml");
        } else {
            path = url.endsWith("/") ? (url + "sd_upload_state.xml") : (url + "/sd_upload_state.xml");
        }
        boolean bOk = true;
        try {
            HttpResponse httpResponse = null;
            if (UiUtils.appMode == UiUtils.AppMode.prod_LTE) {
                HttpPost httpRequest = UiUtils.createPost(path);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("count", String.valueOf(count)));
    
    
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                httpResponse = UiUtils.getHttpClient().execute(httpRequest);
            } else {
                HttpGet httpGet = UiUtils.createGet(path);
                httpResponse = UiUtils.getHttpClient().execute(httpGet);
            }
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                
                // A 200 reply gives true only when it contains both <state>0</state> and
                // <count>0</count>. The count test runs only after the state test has passed.
                int found = strResult.indexOf("<state>0</state>");
                if (found != -1) {
                    bOk = true;
                } else {
                    bOk = false;
                }
                if(bOk) {
                    found = strResult.indexOf("<count>0</count>");
                    if (found != -1) {
                        bOk = true;
                    } else {
                        bOk = false;
                    }
                }
                Log.d("ADDC", "bOk=" + bOk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (bOk);
    }
}
