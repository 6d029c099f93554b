package net.miStudy.fexplorer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * Keeps where a FileViewActivity is (a folder path ending with "/", or a pseudo-path starting
 * with "<" such as a category label) and moves it: into folders, up to the root, back after a
 * failed load. Loading itself is the view's loadDirectory. In Pick mode every row is selectable;
 * the selection lives on the entries of the current listing.
 */
public class FileBrowser {
    /** How entries are shown: the stand-in has the list only. */
    public enum ViewMode { View }

    public enum Mode { Browse, Pick }

    protected final FileViewActivity view;
    protected Context context;
    protected ViewMode viewMode = ViewMode.View;
    protected Mode mode = Mode.Browse;
    protected String rootPath = "/";
    protected String currentPath = "/";
    /** Where onLoadFailed goes back to; null when there is nowhere to go back to. */
    private String previousPath;
    private TextView pathText;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public FileBrowser(FileViewActivity view) {
        this.view = view;
        this.context = view.getActivity();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isSelectionMode() {
        return mode == Mode.Pick;
    }

    /** The top folder: going up stops there. Also moves the browser to it. */
    public void setRootPath(String path) {
        rootPath = asFolder(path);
        currentPath = rootPath;
        previousPath = null;
    }

    /** Moves to path without remembering where the browser was. */
    public void restorePath(String path) {
        currentPath = asFolder(path);
        previousPath = null;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /** Moves to a path or URL (turned into a path by the view's resolveUrl); load with reloadFiles. */
    public void navigateTo(String pathOrUrl) {
        String path = asFolder(view.resolveUrl(pathOrUrl));
        if (path.equals(currentPath)) return;
        view.saveScrollPosition(currentPath);
        previousPath = currentPath;
        currentPath = path;
    }

    public void reloadFiles() {
        refreshPathBar();
        view.loadDirectory(currentPath, new LoadOptions());
    }

    public void openDirectory(FileEntry entry) {
        navigateTo(entry.path + entry.name + "/");
        reloadFiles();
    }

    /** True when there is a folder above the current one within the root. */
    public boolean isNavigable() {
        return !isPseudoPath(currentPath) && !currentPath.equals(rootPath) && !currentPath.equals("/");
    }

    public void goUp() {
        if (!isNavigable()) return;
        String trimmed = currentPath.substring(0, currentPath.length() - 1);
        navigateTo(trimmed.substring(0, trimmed.lastIndexOf('/') + 1));
        reloadFiles();
    }

    /** Goes back to where the browser was before the load that failed. */
    public void onLoadFailed() {
        if (previousPath != null) {
            currentPath = previousPath;
            previousPath = null;
        }
        refreshPathBar();
    }

    /**
     * Shows the current path in pathPane (a TextView, or the first TextView inside it) and makes
     * upButton go up. Either may be null.
     */
    public void bindPathBar(View pathPane, View upButton) {
        pathText = findTextView(pathPane);
        if (upButton != null) {
            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (view.canGoUp()) goUp();
                }
            });
        }
    }

    public void refreshPathBar() {
        if (pathText != null) pathText.setText(currentPath);
    }

    public void closeSelectionMode() {
        for (FileEntry fe : view.fileList) {
            fe.selected = false;
        }
        if (view.adapter != null) view.adapter.notifyDataSetChanged();
    }

    /** The selection is kept on the entries themselves, so rows never re-read it from here. */
    public boolean shouldSyncSelection() {
        return false;
    }

    /** path is an entry's own path (folder + name). */
    public boolean isSelected(String path) {
        for (FileEntry fe : view.fileList) {
            if (fe.selected && (fe.path + fe.name).equals(path)) return true;
        }
        return false;
    }

    /** Called after a row flipped entry.selected; returns whether the change is kept. */
    public boolean onItemChecked(FileEntry entry, View row) {
        view.onSelectionChanged();
        return true;
    }

    public ArrayList<FileEntry> getSelectedFiles() {
        ArrayList<FileEntry> selected = new ArrayList<FileEntry>();
        for (FileEntry fe : view.fileList) {
            if (fe.selected) selected.add(fe);
        }
        return selected;
    }

    /** Where a file entry can be read; a subclass for files that are not local gives its URL. */
    public Uri fileUri(FileEntry entry) {
        return Uri.fromFile(new File(entry.path + entry.name));
    }

    /** Opens a file with the app the system picks for its type. */
    public void openFile(FileEntry entry) {
        String ext = IconHelper.extension(entry.name);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(entry), type != null ? type : "*/*");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open " + entry.name, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // e.g. a file:// Uri refused by the system
            Toast.makeText(context, "Cannot open " + entry.name, Toast.LENGTH_SHORT).show();
        }
    }

    /** Copies local files or folders into the current folder, then reloads it. */
    public void uploadFiles(final ArrayList<String> paths) {
        final File dest = new File(currentPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (String p : paths) {
                    try {
                        view.fileHelper.copy(new File(p), dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ok = false;
                    }
                }
                finishTransfer(ok);
            }
        }).start();
    }

    /** Copies what the Uri holds into the current folder, then reloads it. */
    public void uploadFromUri(final Uri uri) {
        final File dest = new File(currentPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                try {
                    view.fileHelper.copy(uri, dest);
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
                finishTransfer(ok);
            }
        }).start();
    }

    private void finishTransfer(final boolean ok) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity a = view.getActivity();
                if (a == null) return;
                Toast.makeText(a, ok ? "Copied" : "Copy failed", Toast.LENGTH_SHORT).show();
                reloadFiles();
            }
        });
    }

    static boolean isPseudoPath(String path) {
        return path.startsWith("<");
    }

    static String asFolder(String path) {
        if (path.isEmpty()) return "/";
        return isPseudoPath(path) || path.endsWith("/") ? path : path + "/";
    }

    static TextView findTextView(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findTextView(g.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
