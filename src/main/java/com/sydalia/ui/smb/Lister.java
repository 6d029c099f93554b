package com.sydalia.ui.smb;

import com.sydalia.ui.file.FilterConfig;

import java.util.ArrayList;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Lists an SMB folder, trying up to attempts times, keeping what filter accepts (everything when
 * filter is null). getFiles is null when the listing failed.
 */
public class Lister {
    final int attempts;
    final SmbFile dir;
    final FilterConfig filter;
    SmbFile[] files;

    public Lister(int attempts, SmbFile dir, FilterConfig filter) {
        this.attempts = attempts;
        this.dir = dir;
        this.filter = filter;
    }

    public void load() {
        files = null;
        for (int i = 0; i < attempts && files == null; i++) {
            try {
                SmbFile[] all = dir.listFiles();
                if (filter == null) {
                    files = all;
                } else {
                    ArrayList<SmbFile> kept = new ArrayList<SmbFile>();
                    for (SmbFile f : all) {
                        if (filter.accept(f.getName(), f.isDirectory(), f.isHidden())) kept.add(f);
                    }
                    files = kept.toArray(new SmbFile[kept.size()]);
                }
            } catch (SmbException e) {
                e.printStackTrace();
            }
        }
    }

    public SmbFile[] getFiles() {
        return files;
    }
}
