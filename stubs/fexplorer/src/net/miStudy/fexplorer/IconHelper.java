package net.miStudy.fexplorer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * Chooses a file's icon from its extension, using the platform's drawables.
 */
public class IconHelper implements IconLoader {
    static final String[] IMAGES = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
    static final String[] VIDEOS = { "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv" };
    static final String[] AUDIOS = { "mp3", "wav", "aac", "amr", "ogg", "flac", "m4a", "wma" };
    static final String[] PACKAGES = { "apk" };

    final Activity activity;

    public IconHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void loadIcon(FileEntry entry, ImageView view, Drawable fallback) {
        String ext = extension(entry.name);
        if (contains(IMAGES, ext)) {
            view.setImageResource(android.R.drawable.ic_menu_gallery);
        } else if (contains(VIDEOS, ext)) {
            view.setImageResource(android.R.drawable.ic_media_play);
        } else if (contains(AUDIOS, ext)) {
            view.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        } else if (contains(PACKAGES, ext)) {
            view.setImageResource(android.R.drawable.sym_def_app_icon);
        } else if (fallback != null) {
            view.setImageDrawable(fallback);
        } else {
            view.setImageResource(android.R.drawable.ic_menu_agenda);
        }
    }

    /** "Song.MP3" gives "mp3"; a name without a dot gives "". */
    static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    static boolean contains(String[] list, String ext) {
        for (String s : list) {
            if (s.equals(ext)) return true;
        }
        return false;
    }
}
