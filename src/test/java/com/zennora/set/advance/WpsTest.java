package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;
import router.WpsWdsPages;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** WPS from the main screen's tiles against the router stand-in: the page, push button, PIN, quick PBC. */
@RunWith(RobolectricTestRunner.class)
public class WpsTest {
    RouterStandIn router;
    WpsWdsPages wps;
    MetroMainAct main;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        router.status.put("login", "1");
        wps = WpsWdsPages.of(router);
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    /** Opens the WPS page from its tile and waits until the router's state shows and the please-wait dialog is gone. */
    SetWPSLayout openPage() throws Exception {
        // Unlike WDS, the WPS tile opens the hosting activity directly, so one build from the
        // started intent reaches the page.
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.wps_setting_page.ordinal());
        Activity page = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SetWPSLayout wpsPage = find(page.getWindow().getDecorView(), SetWPSLayout.class);
        // Returns only after the router's state is shown and the loading dialog is gone, so
        // callers never act on a half-loaded page.
        Screens.waitFor(() -> (wpsPage.disableRadio.isChecked() || wpsPage.enableRadio.isChecked()) && LoadingDialog.getDialog() == null, 10000);
        return wpsPage;
    }

    /**
     * Depth-first, pre-order search that returns the first view of type cls, the root included, or
     * null when none matches. Callers that need the view wait for it to exist first.
     */
    static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Clicks the first Button, in depth-first order, whose text equals text exactly. Returns true
     * once a matching button's performClick reports the click handled, and false if none matched.
     */
    static boolean click(View view, String text) {
        if (view instanceof android.widget.Button && ((android.widget.Button) view).getText().toString().equals(text))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Presses the positive button of the most recent dialog, which must be a shown AlertDialog.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pageEnablesWpsAfterAConfirmAndLocksWithoutBroadcast() throws Exception {
        // Seeds WPS as off, so the page opens on Disable with the push button locked.
        wps.wpsState = "0";
        SetWPSLayout page = openPage();
        assertTrue(page.disableRadio.isChecked());
        assertFalse(page.pbcStartButton.isEnabled());
        page.enableRadio.setChecked(true);
        page.applyButton.performClick();
        // Switching WPS first asks with the Wi-Fi reset message; nothing is sent until confirmed.
        assertEquals(main.getString(R.string.wifisetting_reset), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        confirm();
        Screens.waitFor(() -> main.getString(R.string.operation_succeeds).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("1", wps.wpsState);
        assertTrue(page.pbcStartButton.isEnabled());

        router.wifi.put("brd", "0");
        SetWPSLayout locked = openPage();
        assertTrue(locked.enableRadio.isChecked());
        assertFalse(locked.applyButton.isEnabled() || locked.pbcStartButton.isEnabled() || locked.enableRadio.isEnabled());
    }

    /** The countdown dialog that a push-button session shows, once it counts. */
    AlertDialog countdown(Activity activity) throws Exception {
        // The prompt must be followed by a seconds count, e.g. the prompt then "5s", so the match
        // proves the countdown is running, not only that a dialog exists.
        String prompt = activity.getString(R.string.wpssetting_pbc_dialog_message);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && Screens.texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).stream().anyMatch(t -> t.matches(prompt + "\\d+s")), 10000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pushButtonEndsWhenADeviceJoinsOrOnStop() throws Exception {
        SetWPSLayout page = openPage();
        page.pbcStartButton.performClick();
        Dialog dialog = countdown(main);
        Screens.waitFor(() -> "0".equals(wps.wpsEnd), 10000);
        // A null PIN joins the push-button session, and the countdown dialog then closes by
        // itself.
        assertTrue(wps.join(null));
        Screens.waitFor(() -> !dialog.isShowing(), 10000);

        page.pbcStartButton.performClick();
        Dialog again = countdown(main);
        Screens.waitFor(() -> "0".equals(wps.wpsEnd), 10000);
        assertTrue(click(again.getWindow().getDecorView(), main.getString(R.string.wpssetting_pbc_dialog_stop)));
        assertFalse(again.isShowing());
        Screens.waitFor(() -> "2".equals(wps.wpsEnd), 10000);
    }

    @Test
    public void pinNeedsFourOrEightDigitsWarnsOnABadChecksumAndPairs() throws Exception {
        SetWPSLayout page = openPage();
        // Only four or eight digits enable start; five leaves it disabled.
        page.pinInput.setText("12345");
        assertFalse(page.pinStartButton.isEnabled());
        page.pinInput.setText("12345678");
        assertTrue(page.pinStartButton.isEnabled());
        // 12345678 fails the WPS checksum, whose last digit for 1234567 is 0, so a warning comes
        // first; confirming still sends the PIN.
        page.pinStartButton.performClick();
        assertEquals(main.getString(R.string.wpssetting_pin_checksumwarning), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        confirm();
        Screens.waitFor(() -> "0".equals(wps.wpsEnd) && "12345678".equals(wps.wpsPin), 10000);
        // The loading dialog stays up while the router waits and closes once a device joins with
        // the same PIN.
        Dialog waiting = LoadingDialog.getDialog();
        assertTrue(waiting.isShowing());
        assertTrue(wps.join("12345678"));
        Screens.waitFor(() -> !waiting.isShowing(), 10000);
    }

    @Test
    public void aFourDigitPinStartsWithoutAChecksumWarning() throws Exception {
        SetWPSLayout page = openPage();
        // A four-digit PIN has no checksum digit, so no warning dialog stands between the click
        // and the request.
        page.pinInput.setText("1234");
        page.pinStartButton.performClick();
        Screens.waitFor(() -> "1234".equals(wps.wpsPin), 10000);
        Dialog waiting = LoadingDialog.getDialog();
        assertTrue(wps.join("1234"));
        Screens.waitFor(() -> !waiting.isShowing(), 10000);
    }

    @Test
    public void quickPushButtonStartsASessionOrIsRefused() throws Exception {
        // The quick tile skips the page and shows the same countdown on the main screen.
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.wps_pbc.ordinal());
        Dialog dialog = countdown(main);
        Screens.waitFor(() -> "0".equals(wps.wpsEnd), 10000);
        assertTrue(wps.join(null));
        Screens.waitFor(() -> !dialog.isShowing(), 10000);

        // Clearing wpsEnd lets the final assert prove that the refused tap never started a
        // session.
        wps.wpsEnd = "";
        // With enc set to 1, the tap ends in this literal toast and sends no start request.
        router.wifi.put("enc", "1");
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.wps_pbc.ordinal());
        Screens.waitFor(() -> "Operate failed. WPS is not allow.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("", wps.wpsEnd);
    }

    @Test
    public void pageSwitchesWpsOffAndBackOnInOneVisit() throws Exception {
        SetWPSLayout page = openPage();
        page.disableRadio.setChecked(true);
        page.applyButton.performClick();
        confirm();
        // Also waiting for the loading dialog to go ensures the first switch has fully finished
        // before the second apply.
        Screens.waitFor(() -> "0".equals(wps.wpsState) && LoadingDialog.getDialog() == null, 10000);
        page.enableRadio.setChecked(true);
        page.applyButton.performClick();
        // The second apply must show its confirmation again rather than be swallowed by state left
        // from the first.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm();
        Screens.waitFor(() -> "1".equals(wps.wpsState), 10000);
    }

    @Test
    public void aSwitchTheRouterDoesNotAnswerFailsAndLeavesThePageUsable() throws Exception {
        SetWPSLayout page = openPage();
        router.stop();
        page.disableRadio.setChecked(true);
        page.applyButton.performClick();
        confirm();
        Screens.waitFor(() -> main.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After the failure, the controls are enabled again so the user can retry.
        assertTrue(page.applyButton.isEnabled() && page.enableRadio.isEnabled());
    }

    @Test
    public void aRefusedPinSessionFailsAndClosesTheWait() throws Exception {
        SetWPSLayout page = openPage();
        wps.wpsState = "0";
        // 12345670 has a valid checksum digit (0 for 1234567), so no warning dialog appears and no
        // confirm is needed.
        page.pinInput.setText("12345670");
        page.pinStartButton.performClick();
        Dialog waiting = LoadingDialog.getDialog();
        Screens.waitFor(() -> main.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(waiting.isShowing());
        assertEquals("", wps.wpsEnd);
    }

    @Test
    public void quickPushButtonEndsAtOnceWhileWpsIsOff() throws Exception {
        wps.wpsState = "0";
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.wps_pbc.ordinal());
        Dialog dialog = countdown(main);
        Screens.waitFor(() -> !dialog.isShowing(), 10000);
        assertEquals("", wps.wpsEnd);
    }
}
