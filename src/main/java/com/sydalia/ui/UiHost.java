package com.sydalia.ui;

import android.content.Context;

/**
 * Whatever hosts a piece of UI and can give it a Context.
 */
public interface UiHost {
    Context getContext();
}
