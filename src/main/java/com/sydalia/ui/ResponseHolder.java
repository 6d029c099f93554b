package com.sydalia.ui;

import android.content.Context;

/**
 * Carries a reply between a request and its caller: the text of the reply, read piece by piece
 * through UiUtils.extractBetween(ResponseHolder, ...), and a message for the user, worded with
 * the context's resources when one is given.
 */
public class ResponseHolder {
    public Context context;
    public String message;
    public String text;
    /** Where the next UiUtils.extractBetween on this holder starts looking in text. */
    int offset;
}
