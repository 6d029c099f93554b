/*
 * Holds the four texts of one list entry; the constructor stores each argument unchanged, and
 * every field stays public and reassignable.
 */
package com.wc.myacharengine.model;

/**
 * A list entry of four texts.
 */
public class Item {
    public String title;
    public String subtitle;
    public String detail;
    public String extra;

    public Item(String title, String subtitle, String detail, String extra) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.extra = extra;
    }
}
