/*
 * Opens the About page through the main screen's about tile, with RouterStandIn on port 80 and
 * login set to "1". It checks that the page shows each device fact the router reports, plus the
 * software version 2.0.21B.
 */
package com.pages.other;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import router.OtherPages;
import router.RouterStandIn;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** About from its tile against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PageAboutTest {
    RouterStandIn router;

    @After
    public void stop() {
        router.stop();
    }

    @Test
    public void showsTheDeviceFacts() throws Exception {
        router = new RouterStandIn().start(80);
        OtherPages device = OtherPages.of(router);
        router.status.put("login", "1");
        MetroMainAct main = Screens.startMain();
        // Calls the main screen's tile handler directly with the about type's ordinal; the
        // activity it starts is read back from the shadow and built, so the page can be inspected.
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.about.ordinal());
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The page fills in only after it has read the router, so the IMEI is awaited first and
        // the other facts are then checked at once.
        Screens.waitFor(() -> Screens.shows(page, device.imei), 10000);
        for (String fact : new String[]{device.mdn, device.imsi, "2.0.21B", device.hwver, device.uiver, device.macaddr})
            assertTrue(fact, Screens.shows(page, fact));
    }
}
