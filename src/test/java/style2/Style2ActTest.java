package style2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import router.NetworkPages;
import router.RouterStandIn;
import zallaVel.Screens;

@RunWith(RobolectricTestRunner.class)
public class Style2ActTest {

    @Test
    public void showsTheRoutersHomeStatus() throws Exception {
        RouterStandIn router = new RouterStandIn().start(80);
        // A netstatus of 1 is what the screen shows as Disconnected.
        router.status.put("netstatus", "1");
        // 8192 received bytes render as 8192 / 1024 = 8.00 KB, beside 0 Bytes for the other
        // direction.
        NetworkPages.of(router).rx = 8192;
        ActivityController<Style2Act> controller = Robolectric.buildActivity(Style2Act.class).setup();
        Style2Act screen = controller.get();
        try {
            Screens.waitFor(() -> Screens.shows(screen, "Disconnected"), 10000);
            assertTrue(Screens.shows(screen, "8.00 KB/0 Bytes"));
            assertTrue(Screens.shows(screen, "2 WIFI USER(S)"));
            // The signal row shows once the router answers.
            assertTrue(Screens.shows(screen, "3G+"));
        } finally {
            controller.destroy();
            router.stop();
        }
    }
}
