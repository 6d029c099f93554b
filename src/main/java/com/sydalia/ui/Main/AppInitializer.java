package com.sydalia.ui.Main;

import com.sydalia.ui.theme.ThemeBase;

/**
 * Start-up work of App.onCreate: creates the theme instance every page uses.
 */
public class AppInitializer {
    public static void init() {
        ThemeBase.getInstance();
    }
}
