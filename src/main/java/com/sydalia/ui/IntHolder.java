package com.sydalia.ui;

/**
 * An int that threads and inner classes share, such as a countdown.
 */
public class IntHolder {
    public volatile int value;
}
