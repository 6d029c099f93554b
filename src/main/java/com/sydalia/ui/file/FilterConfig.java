package com.sydalia.ui.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Which entries a listing keeps: hidden ones only if showHidden; files only with one of
 * extensions (lower case, no dot), or any file when extensions is null. Folders are kept.
 */
public class FilterConfig implements FileFilter {
    public boolean showHidden;
    public String[] extensions;

    @Override
    public boolean accept(File file) {
        return accept(file.getName(), file.isDirectory(), file.isHidden());
    }

    public boolean accept(String name, boolean isDirectory, boolean isHidden) {
        if (isHidden && !showHidden) return false;
        if (isDirectory || extensions == null) return true;
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : extensions) {
            if (e.equals(ext)) return true;
        }
        return false;
    }
}
