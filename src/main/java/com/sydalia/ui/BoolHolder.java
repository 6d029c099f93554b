package com.sydalia.ui;

/**
 * A boolean that threads and inner classes share. volatile, so a flag set on one thread is seen
 * by a loop on another.
 */
public class BoolHolder {
    public volatile boolean value;
}
