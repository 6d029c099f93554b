package com.sydalia.ui.file.imi;

import com.sydalia.ui.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import net.miStudy.fexplorer.FileViewActivity;

/**
 * Loader thread of the local browsers. Type 1 lists a folder; type 2 finds the files and folders
 * under UiUtils.currentRoot whose name contains the search key, ignoring case (at most
 * MAX_FOUND, MAX_DEPTH folders deep). Result: the File[] sorted folders first, or null when the
 * folder cannot be read.
 */
class LocalFileLoader extends Thread {
    static final int MAX_FOUND = 500;
    static final int MAX_DEPTH = 12;

    /** Told, on the loader thread, when a listing starts and ends. */
    interface Callback {
        void onLoadingChanged(boolean loading);
    }

    final FileLoadTask.Queue queue = new FileLoadTask.Queue();
    private Callback callback;

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                FileLoadTask task = queue.take();
                if (callback != null) callback.onLoadingChanged(true);
                task.result = task.type == 2 ? search(task.searchKey()) : list(task.path);
                if (callback != null) callback.onLoadingChanged(false);
                task.complete();
            }
        } catch (InterruptedException e) {
            // the view is gone
        }
    }

    static File[] list(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) FileViewActivity.sortFiles(files);
        return files;
    }

    static File[] search(String key) {
        ArrayList<File> found = new ArrayList<File>();
        String root = UiUtils.currentRoot != null ? UiUtils.currentRoot : "/";
        if (!key.isEmpty()) collect(new File(root), key.toLowerCase(Locale.getDefault()), found, 0);
        File[] files = found.toArray(new File[found.size()]);
        FileViewActivity.sortFiles(files);
        return files;
    }

    /** Goes at most MAX_DEPTH folders deep, which also ends walks around linked folders. */
    private static void collect(File dir, String key, ArrayList<File> found, int depth) {
        if (depth > MAX_DEPTH) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (found.size() >= MAX_FOUND) return;
            if (f.getName().toLowerCase(Locale.getDefault()).contains(key)) found.add(f);
            if (f.isDirectory()) collect(f, key, found, depth + 1);
        }
    }
}
