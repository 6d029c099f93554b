package net.miStudy.fexplorer;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * The file operations a view offers its host activity. They act on the browser's current folder,
 * so a browser subclass decides where files go (a local copy, or an upload to a router).
 */
public class FileManager {
    final FileViewActivity view;

    FileManager(FileViewActivity view) {
        this.view = view;
    }

    public void uploadFromUri(Uri uri) {
        view.browser.uploadFromUri(uri);
    }

    /** paths are local files or folders. */
    public void uploadFiles(ArrayList<String> paths) {
        view.browser.uploadFiles(paths);
    }

    public void reloadFiles() {
        view.browser.reloadFiles();
    }
}
