package com.zennora.set;

/**
 * What the entries of a filter list are; it decides what can be typed in them.
 */
public enum FilterType {
    MAC, IP, URL
}
