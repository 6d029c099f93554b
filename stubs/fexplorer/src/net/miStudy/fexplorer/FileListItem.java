package net.miStudy.fexplorer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * One row of a file list. A subclass fills the row's views from an entry in bind.
 */
public abstract class FileListItem extends LinearLayout {
    protected FileBrowser fileBrowser;
    protected Context context;

    public FileListItem(Context context) {
        super(context);
        this.context = context;
    }

    public FileListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public abstract void bind(FileEntry entry, FileBrowser browser, IconLoader iconLoader);
}
