package net.miStudy.fexplorer;

import android.content.Context;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import com.sydalia.ui.file.FileItem;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * Builds FileEntry rows from local files and from the router's FileItems, and formats them.
 */
public class FileEntryUtils {
    private static String lastPath;

    /**
     * folder is used when the item carries no folder of its own; selected is the entry's first
     * selection state. An item without a name gives null.
     */
    public static FileEntry toFileEntry(FileItem item, String folder, boolean selected) {
        if (item == null || item.name == null || item.name.isEmpty()) return null;
        FileEntry fe = new FileEntry();
        fe.selected = selected;
        fe.name = item.name;
        fe.path = asFolder(item.path != null ? item.path : (folder != null ? folder : "/"));
        fe.isDirectory = item.size == -1;
        fe.size = fe.isDirectory ? 0 : item.size;
        return fe;
    }

    /** folder, when not null, replaces the file's parent folder. */
    public static FileEntry toFileEntry(File file, String folder, boolean selected) {
        if (file == null) return null;
        String parent = folder != null ? folder : file.getParent();
        FileEntry fe = new FileEntry();
        fe.selected = selected;
        fe.name = file.getName();
        fe.path = asFolder(parent != null ? parent : "/");
        fe.isDirectory = file.isDirectory();
        fe.size = fe.isDirectory ? 0 : file.length();
        return fe;
    }

    static String asFolder(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /** Sets the text of the TextView with that id inside parent; a missing view is skipped. */
    public static void setText(View parent, int id, String text) {
        View v = parent.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    /** 512 gives "512 B", 1536 gives "1.5 KB", 3221225472 gives "3.0 GB". */
    public static String formatSize(long size) {
        if (size < 1024) return size + " B";
        String[] units = { "KB", "MB", "GB", "TB" };
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** Titles the action mode with the number of selected entries; a null mode is skipped. */
    public static void updateActionModeTitle(ActionMode mode, Context context, int count) {
        if (mode != null) {
            mode.setTitle(count + " selected");
        }
    }

    /** The local folder a browser last showed in this process, or null before any. */
    public static String getLastPath() {
        return lastPath;
    }

    public static void setLastPath(String path) {
        lastPath = path;
    }
}
