package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pakistan.mobilink.jazzwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import router.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithRouterShowsItsStatus() throws Exception {
        RouterStandIn router = new RouterStandIn().start(80);
        try {
            // Set before the splash runs, so the main screen is built from them: batt_p 64 is
            // expected to appear as "64%".
            router.status.put("batt_p", "64");
            router.status.put("login", "1");
            Intent next = Screens.runSplash();
            assertEquals(MetroMainAct.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("CON", false));
            MetroMainAct main = Robolectric.buildActivity(MetroMainAct.class, next).setup().get();
            List<String> texts = Screens.texts(main.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("64%"));
            assertTrue(texts.toString(), texts.contains(main.getString(R.string.leftmenu_userlogout)));
            assertTrue(texts.toString(), texts.contains(main.getString(R.string.w_connected)));
        } finally {
            // Stopped in finally so port 80 is freed for later tests even when an assertion fails.
            router.stop();
        }
    }

    @Test
    public void startWithoutRouterReachesOfflineScreen() throws Exception {
        Intent next = Screens.runSplash();
        assertEquals(MetroMainAct.class.getName(), next.getComponent().getClassName());
        // The default is true, so this fails both when CON is missing and when it is true.
        assertFalse(next.getBooleanExtra("CON", true));
        MetroMainAct main = Robolectric.buildActivity(MetroMainAct.class, next).setup().get();
        assertFalse(main.isOnlineMode());
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.w_disconnected)));
    }
}
