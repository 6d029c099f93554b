package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.CommonActivity;
import com.zennora.set.Preferencetest_High;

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

/** WDS from the main screen (advanced settings -> WDS) against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WdsTest {
    RouterStandIn router;
    WpsWdsPages wds;
    MetroMainAct main;
    /**
     * Kept so resetWifiRestartsAndClosesAdvancedSettings can hand the host's result back to
     * advanced settings.
     */
    Preferencetest_High advanced;
    /**
     * The activity that holds the WDS page; its decor view is searched for buttons, and its result
     * is read after a reset.
     */
    Activity host;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        router.status.put("login", "1");
        wds = WpsWdsPages.of(router);
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    /** Opens advanced settings, taps WDS and waits until the page has loaded the router's list. */
    SetWDSLayout openPage() throws Exception {
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.advance_setting.ordinal());
        // The tile only records a started intent, so advanced settings is built here from that
        // recorded intent.
        advanced = Robolectric.buildActivity(Preferencetest_High.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceScreen screen = advanced.getPreferenceScreen();
        // Clicks every preference whose title matches the WDS string; the loop does not stop at
        // the first match.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference item = screen.getPreference(i);
            if (item.getTitle().toString().equals(advanced.getString(R.string.setting_advance_wds))) advanced.onPreferenceClick(item);
        }
        // The WDS preference starts the host for a result, so the intent comes from
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        host = Robolectric.buildActivity(CommonActivity.class, shadowOf(advanced).getNextStartedActivityForResult().intent).setup().get();
        SetWDSLayout page = WpsTest.find(host.getWindow().getDecorView(), SetWDSLayout.class);
        // A checked radio means the router's state has arrived, and no loading dialog means the
        // request has finished. Without this wait, the asserts would race the load; the wait lasts
        // up to 10 seconds.
        Screens.waitFor(() -> (page.disableRadio.isChecked() || page.enableRadio.isChecked()) && LoadingDialog.getDialog() == null, 10000);
        return page;
    }

    void addBridges(int n) {
        // Each bridge is {mac, "0", comment}; for i = 1 the entry is 02:00:00:00:00:01 with the
        // comment Bridge 1.
        for (int i = 0; i < n; i++) wds.bridges.add(new String[]{"02:00:00:00:00:0" + i, "0", "Bridge " + i});
    }

    @Test
    public void listsTheBridgesAndEnablesWdsAfterAConfirm() throws Exception {
        addBridges(2);
        SetWDSLayout page = openPage();
        assertTrue(page.disableRadio.isChecked());
        // The list shows each MAC with dashes instead of colons, and a bridge whose second field
        // is "0" reads Tx Rate:Auto, even while WDS is disabled.
        assertTrue(Screens.shows(host, "Bridge 1") && Screens.shows(host, "Mac Address:02-00-00-00-00-00   Tx Rate:Auto"));
        // Search stays disabled while WDS is off.
        assertFalse(page.searchButton.isEnabled());
        page.enableRadio.setChecked(true);
        // Apply is found by its label, and it asks for confirmation first rather than sending at
        // once.
        assertTrue(WpsTest.click(host.getWindow().getDecorView(), host.getString(R.string.apply)));
        assertEquals(host.getString(R.string.wdssetting_applywarning), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        WpsTest.confirm();
        // Search turning enabled is the page's sign that the switch has completed.
        Screens.waitFor(() -> page.searchButton.isEnabled(), 10000);
        assertEquals(host.getString(R.string.operation_succeeds), ShadowToast.getTextOfLatestToast());
        assertEquals("1", wds.wdsState);
        assertEquals("3", wds.wdsMode);
        assertEquals(1, wds.wifiRestarts);
        assertTrue(page.macEdit.isEnabled());
    }

    @Test
    public void searchFillsTheMacThenAddsRefusesADuplicateAndDeletes() throws Exception {
        // Starts with WDS already on, so search and the add form are usable from the first load.
        wds.wdsState = "1";
        wds.wdsMode = "3";
        SetWDSLayout page = openPage();
        page.searchButton.performClick();
        // The scan list lives in a dialog that appears only after the router answers, so each poll
        // looks it up in the latest dialog.
        Screens.waitFor(() -> WpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WifiScanList.class) != null, 10000);
        WifiScanList scan = WpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WifiScanList.class);
        assertEquals(2, scan.getCount());
        scan.performItemClick(null, 1, 0);
        // Picking position 1 copies that network's MAC into the field in dash form.
        assertEquals("66-77-88-99-AA-BB", page.macEdit.getText().toString());
        page.commentEdit.setText("Office bridge");
        page.addWdsButton.performClick();
        Screens.waitFor(() -> Screens.texts(page.wdsList).contains("Office bridge"), 10000);
        // The page turns the dashes back into colons before sending, so 66-77-88-99-AA-BB is
        // stored as 66:77:88:99:AA:BB.
        assertEquals("66:77:88:99:AA:BB", wds.bridges.get(0)[0]);
        assertEquals("Office bridge", wds.bridges.get(0)[2]);

        page.addWdsButton.performClick();
        assertEquals(host.getString(R.string.wdssetting_macaddresswarning), ShadowToast.getTextOfLatestToast());
        assertEquals(1, wds.bridges.size());

        page.wdsList.performItemClick(null, 1, 0);
        assertEquals(host.getString(R.string.confirm_deletion), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        WpsTest.confirm();
        Screens.waitFor(() -> wds.bridges.isEmpty() && page.wdsList.getVisibility() == android.view.View.GONE, 10000);
    }

    @Test
    public void aScanOfSevenNetworksListsAllSeven() throws Exception {
        wds.wdsState = "1";
        wds.wdsMode = "3";
        // Five added networks plus the two defaults give the 2 + 5 = 7 rows asserted below.
        for (int i = 0; i < 5; i++) wds.networks.add(new String[]{"Net " + i, "02:00:00:00:01:0" + i, "1", "50"});
        SetWDSLayout page = openPage();
        page.searchButton.performClick();
        Screens.waitFor(() -> WpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WifiScanList.class) != null, 10000);
        assertEquals(7, WpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WifiScanList.class).getCount());
    }

    @Test
    public void aNinthBridgeIsRefused() throws Exception {
        wds.wdsState = "1";
        wds.wdsMode = "3";
        addBridges(8);
        SetWDSLayout page = openPage();
        // Waits until the page holds all eight entries, so the add below is judged against the
        // full list.
        Screens.waitFor(() -> page.wdsEntries.size() == 8, 10000);
        page.macEdit.setText("02:00:00:00:00:09");
        page.commentEdit.setText("Ninth");
        page.addWdsButton.performClick();
        assertEquals(host.getString(R.string.wdssetting_addwarning), ShadowToast.getTextOfLatestToast());
        assertEquals(8, wds.bridges.size());
    }

    @Test
    public void resetWifiRestartsAndClosesAdvancedSettings() throws Exception {
        wds.wdsState = "1";
        wds.wdsMode = "3";
        SetWDSLayout page = openPage();
        page.resetWifiButton.performClick();
        assertEquals(host.getString(R.string.wdssetting_resetwifiwarning), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        WpsTest.confirm();
        // Confirming the reset restarts Wi-Fi and finishes the host with RESULT_OK.
        Screens.waitFor(host::isFinishing, 10000);
        assertEquals(1, wds.wifiRestarts);
        Intent result = shadowOf(host).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // Delivering that result to advanced settings, keyed by the host's start intent, makes
        // advanced settings finish too.
        shadowOf(advanced).receiveResult(host.getIntent(), Activity.RESULT_OK, result);
        assertTrue(advanced.isFinishing());
    }
}
