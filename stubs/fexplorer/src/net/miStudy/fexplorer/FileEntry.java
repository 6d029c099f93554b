package net.miStudy.fexplorer;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * One row of a listing. path is the folder that holds the entry and ends with "/", so path + name
 * is the entry's own path; size is in bytes and is not used for folders.
 */
public class FileEntry {
    public String name;
    public String path;
    public long size;
    public boolean isDirectory;
    public boolean selected;
}
