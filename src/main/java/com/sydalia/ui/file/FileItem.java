package com.sydalia.ui.file;

/**
 * One entry of the router disk's listing: path is the folder holding it (ending with "/"), size
 * is in bytes and -1 for a folder.
 */
public class FileItem {
    public String path;
    public String name;
    public long size;
}
