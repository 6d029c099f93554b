package net.miStudy.fexplorer;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * Local file work of a browser: copying files, folders and content Uris into a folder. A copy
 * never overwrites: "a.txt" becomes "a 1.txt", then "a 2.txt".
 */
public class FileHelper {
    final Activity activity;

    public FileHelper(Activity activity) {
        this.activity = activity;
    }

    /** Copies a file or a whole folder into destDir. */
    public void copy(File src, File destDir) throws IOException {
        File dest = freeName(destDir, src.getName());
        if (src.isDirectory()) {
            if (!dest.mkdirs()) throw new IOException("Cannot create " + dest);
            File[] children = src.listFiles();
            if (children == null) throw new IOException("Cannot list " + src);
            for (File child : children) {
                copy(child, dest);
            }
        } else {
            copy(new FileInputStream(src), dest);
        }
    }

    /** Copies what the Uri holds into destDir, under the name the Uri's provider gives. */
    public File copy(Uri uri, File destDir) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        File dest = freeName(destDir, displayName(uri));
        copy(in, dest);
        return dest;
    }

    /** Closes in. */
    static void copy(InputStream in, File dest) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (out != null) out.close();
        }
    }

    String displayName(Uri uri) {
        String name = null;
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (RuntimeException e) {
            // not a content Uri with a display name: fall back to the path
        } finally {
            if (c != null) c.close();
        }
        if (name == null) name = uri.getLastPathSegment();
        return name != null ? name : "file";
    }

    static File freeName(File dir, String name) {
        File f = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; f.exists(); i++) {
            f = new File(dir, stem + " " + i + ext);
        }
        return f;
    }
}
