package com.sydalia.ui.openGl;

/**
 * Folder names on the router's disk for files the app shares: rootFolder at the disk's top, and
 * defaultFolder inside it.
 */
public class ShareDefaults {
    public static String rootFolder = "Camera";
    public static String defaultFolder = "Photos";
}
