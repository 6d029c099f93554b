package com.sydalia.ui.file.imi;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Loader thread of the router's disk browser (FileViewActivity_HTTP).
 *
 * Request: POST FileAct_Imi.currentUrl + "[wxml/]sd_show_curr.xml" (wxml/ when UiUtils.appMode is
 * prod_LTE), form fields
 *   path    the disk folder to list, starting and ending with "/" ("/" is the disk's top);
 *   page    0, 1, ... : a page holds at most 100 entries;
 *   filter  255 lists everything in path; a category mask (1 images, 2 videos, 4 audios,
 *           8 packages, 16 documents) lists the files of that kind anywhere under path;
 *   key     (search only) lists the files and folders under path whose name contains key,
 *           ignoring case.
 * Reply (read by UiUtils.parseFiles):
 *   <files><file><path>/music/</path><name>a.mp3</name><size>4096</size></file>...</files>
 *   where path is the folder holding the entry and size is -1 for a folder. A page with fewer
 *   than 100 entries is the last. Instead of a list the router may answer
 *   <error>SD_NEED_LOGIN</error> (the disk needs a login) or
 *   <error>ADMIN_FROM_WAN_OK_BUT_INT_NO</error> (reached from the internet while the disk is
 *   shared on the local network only).
 *
 * Task result: an ArrayList of FileItem[] pages; an empty ArrayList when the listing failed (not
 * 200, no list in the reply, no connection); or the error text as a String.
 */
class HttpFileLoader extends Thread {
    final FileLoadTask.Queue queue = new FileLoadTask.Queue();
    /** Pseudo-paths that stand for a category, with the filter mask each one asks for. */
    private HashMap<String, Integer> categoryFilters = new HashMap<String, Integer>();

    void setFilePaths(HashMap<String, Integer> categoryFilters) {
        this.categoryFilters = categoryFilters;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                FileLoadTask task = queue.take();
                task.result = load(task);
                task.complete();
            }
        } catch (InterruptedException e) {
            // the view is gone
        }
    }

    Object load(FileLoadTask task) {
        String url = FileAct_Imi.currentUrl
                + (UiUtils.appMode == UiUtils.AppMode.prod_LTE ? "wxml/sd_show_curr.xml" : "sd_show_curr.xml");
        String folder = task.path;
        String filter = "255";
        String key = null;
        Integer mask = categoryFilters.get(task.path);
        if (task.type == 2) {
            folder = "/";
            key = task.searchKey();
        } else if (mask != null) {
            folder = "/";
            filter = String.valueOf(mask);
        }
        ArrayList<FileItem[]> pages = new ArrayList<FileItem[]>();
        try {
            for (int page = 0; ; page++) {
                HttpPost post = UiUtils.createPost(url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("path", folder));
                params.add(new BasicNameValuePair("page", Integer.toString(page)));
                params.add(new BasicNameValuePair("filter", filter));
                if (key != null) params.add(new BasicNameValuePair("key", key));
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = UiUtils.getHttpClient().execute(post);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    EntityUtils.consume(response.getEntity());
                    return new ArrayList<FileItem[]>();
                }
                String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                int start = body.indexOf("<error>");
                int end = body.indexOf("</error>");
                if (start != -1 && end > start) {
                    return body.substring(start + "<error>".length(), end).trim();
                }
                FileItem[] items = UiUtils.parseFiles(body);
                if (items == null) return new ArrayList<FileItem[]>();
                pages.add(items);
                if (items.length < 100) return pages;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<FileItem[]>();
        }
    }
}
