/*
 * Lets FileDownloader report file starts, progress, status and final counts, and ask for a cancel
 * flag and a Context.
 */
package com.sydalia.ui.file.download;

import android.content.Context;

public interface DownloadCallback {
    public void onStatus(int status);
    public void onFinish(int canceled, int downloaded);
    public void onProgress(int percent, String message);
    public boolean isCancelled2();
    public Context getContext();
    public void onFileStart2(String fileName);
}
