/*
 * Checks under Robolectric that a freshly started ActivityNewMain builds its dashboard. It waits
 * for layout, then requires each listed view and icon drawable to exist and the log line to read
 * "Log State OFF".
 */
package com.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zallaVel.Screens;

@RunWith(RobolectricTestRunner.class)
public class ActivityNewMainTest {

    @Test
    public void dashboardShowsItsWidgets() throws Exception {
        ActivityNewMain screen = Robolectric.buildActivity(ActivityNewMain.class).setup().get();
        final ActivityNewMain.ViewRefs v = screen.views;
        // Widths stay zero until layout has run, so this wait keeps the checks below from running
        // against views that are not yet measured.
        Screens.waitFor(() -> v.signalView.getWidth() > 0 && v.ussdText.getWidth() > 0, 3000);
        for (Object view : new Object[] {v.swipeMenu, v.logoTwinkleText, v.logoTextThird, v.batteryView,
                v.batteryIcon.getDrawable(), v.wifiIcon.getDrawable(), v.wifiTextSecond, v.signalView,
                v.signalTextThird, v.networkIcon.getDrawable(), v.networkTextFirst, v.networkTextSecond,
                v.ussdText, v.ussdIconFirst, v.ussdIconSixth}) {
            assertNotNull(view);
        }
        assertEquals("Log State OFF", v.logoTextFirst.getText().toString());
        assertFalse(v.swipeMenu.a());
    }
}
