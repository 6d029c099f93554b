/*
 * Receives transfer progress, status text and file starts, and supplies a Context and a cancel
 * flag.
 */
package com.sydalia.ui.file.download;

import android.content.Context;

public interface TransferListener {
    public void onStatusText(int percent, String statusText);
    public void onProgress(int percent);
    public void onFileStart(String fileName);
    public Context getContext();
    public boolean isCancelled();
}
