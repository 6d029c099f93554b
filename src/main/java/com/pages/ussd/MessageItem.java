package com.pages.ussd;

/**
 * One list entry: its text and whether it is shown highlighted.
 */
public class MessageItem {

    public String text;
    public boolean highlighted;

    public MessageItem(String aText, boolean aHighlighted) {
        text = aText;
        highlighted = aHighlighted;
    }
}
