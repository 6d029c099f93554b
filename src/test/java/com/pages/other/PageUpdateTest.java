/*
 * Runs the online update page against RouterStandIn. The fota tile opens it inside a
 * CommonActivity, and the test reaches the PageUpdate view directly to press its buttons and read
 * its text. The router's update only moves on when device.step() is called, so the test alternates
 * steps with waits on the page, from check through download, pause, resume, install and reboot.
 */
package com.pages.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import router.OtherPages;
import router.RouterStandIn;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** Online update from the fota tile against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PageUpdateTest {
    RouterStandIn router;
    OtherPages device;
    /**
     * The controller is kept so the activity can be destroyed in close before the router stops.
     */
    ActivityController<CommonActivity> page;
    PageUpdate update;

    @Before
    public void open() throws Exception {
        router = new RouterStandIn().start(80);
        device = OtherPages.of(router);
        router.status.put("login", "1");
        MetroMainAct main = Screens.startMain();
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.fota.ordinal());
        page = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The content view's first child is a container whose first child is the PageUpdate view;
        // a change to that nesting breaks this cast.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        update = (PageUpdate) scroll.getChildAt(0);
        Screens.waitFor(() -> update.currentVersionView.getText().toString().endsWith("2.0.21B"), 10000);
    }

    @After
    public void close() {
        page.destroy();
        router.stop();
    }

    String text(int id) {
        return page.get().getString(id);
    }

    @Test
    public void checkDownloadWithPauseInstallAndReboot() throws Exception {
        update.mainButton.performClick();
        Screens.waitFor(() -> update.mainButton.getText().equals(text(R.string.fota_download)), 10000);
        assertTrue(update.newVersionView.getText().toString().contains("2.0.25B"));
        assertTrue(update.releaseNoteView.getText().toString().endsWith("Fixes the Wi-Fi sleep timer."));

        update.mainButton.performClick();
        // Download has begun once the router's state reads 2; the first step after that must show
        // 25% on the page.
        Screens.waitFor(() -> device.state == 2, 10000);
        device.step();
        Screens.waitFor(() -> update.percentView.getText().toString().startsWith("25%"), 10000);
        update.pauseButton.performClick();
        Screens.waitFor(() -> update.resumeButton.getVisibility() == View.VISIBLE, 10000);
        // A step taken while paused must leave dlResult at 4, and resuming must bring it back to 1
        // with the pause button showing again.
        device.step();
        assertEquals(4, device.dlResult);
        Thread.sleep(2100);
        update.resumeButton.performClick();
        Screens.waitFor(() -> device.dlResult == 1 && update.pauseButton.getVisibility() == View.VISIBLE, 10000);

        // Three steps bring the install title, and two more bring the reboot button, whose message
        // must name the new version.
        for (int i = 0; i < 3; i++) device.step();
        Screens.waitFor(() -> update.titleView.getText().equals(text(R.string.fota_dialog_titleinstall)), 10000);
        device.step();
        device.step();
        Screens.waitFor(() -> update.rebootButton.getVisibility() == View.VISIBLE, 10000);
        assertTrue(update.messageView.getText().toString().contains("2.0.25B"));
        update.rebootButton.performClick();
        Screens.waitFor(() -> router.reboots == 1, 10000);
        assertEquals("2.0.25B", router.status.get("swver"));
        assertTrue(LoadingDialog.getDialog().isShowing());
    }

    @Test
    public void noUpdate() throws Exception {
        // With no release version on the router, a check must end in the no-update toast, state 0,
        // and the button back on its check label.
        device.releaseVersion = null;
        update.mainButton.performClick();
        Screens.waitFor(() -> text(R.string.fota_noupdate).equals(ShadowToast.getTextOfLatestToast()), 10000);
        Screens.waitFor(() -> device.state == 0, 10000);
        assertEquals(text(R.string.fota_checkversion), update.mainButton.getText());
    }
}
