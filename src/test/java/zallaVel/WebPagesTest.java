package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import router.OtherPages;
import router.RouterStandIn;

/** The web pages: the web tile, the help page and the MySmartfren portal; outside hosts are not called. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    RouterStandIn router;
    MetroMainAct main;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        router.status.put("login", "1");
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    /**
     * Takes the first child of the activity's content frame and casts it to WebView, so the cast
     * fails if the page puts anything else there.
     */
    WebView shown(Intent intent) {
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webTileAndHelpLoadTheirPages() throws Exception {
        // The tile is picked by its ComponentType ordinal. The started intent is read at once,
        // with no looper time in between.
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.web_rtc.ordinal());
        // getLastLoadedUrl is the URL the shadow WebView was last asked to load.
        assertEquals("www.portal.example", shadowOf(shown(shadowOf(main).getNextStartedActivity())).getLastLoadedUrl());
        Intent help = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_HELP.ordinal());
        assertEquals("file:///android_asset/help/Help.html", shadowOf(shown(help)).getLastLoadedUrl());
    }

    @Test
    public void mySmartfrenOpensThePortalWithTheDeviceParameters() throws Exception {
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.quick_my_smartfren.ordinal());
        // Unlike the web tile, this start is waited for, with up to 10 s of looper time.
        Intent intent = Screens.waitForStart(main, 10000);
        String params = intent.getStringExtra("PARAMETER0");
        // Only the start and end of the parameter string are checked, so the token between them
        // may have any value.
        assertTrue(params, params.startsWith("imsi=510281234567890&token=") && params.endsWith("&device_type=HW-M1&sw_version=2.0.21B&browser=android_apk"));
        assertTrue(shown(intent) instanceof MySmartfrenView);
    }

    @Test
    public void mySmartfrenWithoutSim() throws Exception {
        OtherPages.of(router).simState = "-1";
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.quick_my_smartfren.ordinal());
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "SIM not found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000);
        // A null next activity shows that no portal page was started after the dialog.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
