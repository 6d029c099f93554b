package net.miStudy.fexplorer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * Puts the icon of an entry into an ImageView; fallback (may be null) is shown when the entry's
 * kind has no icon of its own.
 */
public interface IconLoader {
    void loadIcon(FileEntry entry, ImageView view, Drawable fallback);
}
