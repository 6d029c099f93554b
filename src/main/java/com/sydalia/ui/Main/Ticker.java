package com.sydalia.ui.Main;

/**
 * A view that the splash screen's timer ticks while it waits for the router.
 */
public interface Ticker {
    void tick();
}
