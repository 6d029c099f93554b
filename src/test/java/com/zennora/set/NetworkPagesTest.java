/*
 * Tests four kinds of settings page reached from main-screen tiles against a RouterStandIn on port
 * 80: network and APN settings, the MAC filter, status and Wi-Fi users, and the connection page.
 * open starts a tile and builds the launched intent as SetMobileAct or CommonActivity. find pulls
 * a typed view out of the window, apply clicks Apply and toastIs waits for a toast. Each test
 * edits a page, checks the refusal toasts for bad input, then reads the saved values back from
 * NetworkPages or the router's maps.
 */
package com.zennora.set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.NetworkPages;
import router.RouterStandIn;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout.ComponentType;
import zallaVel.Screens;

/** Network/APN, MAC filter, status and Wi-Fi users, connection: from their tiles against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPagesTest {
    RouterStandIn router;
    NetworkPages net;
    MetroMainAct main;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        net = NetworkPages.of(router);
        // Login status is set to 1 before the main screen starts; with 0, a tile stops at a log-in
        // toast.
        router.status.put("login", "1");
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    ActivityController<? extends Activity> open(ComponentType tile) {
        main.onQuickAccessClick(-1, tile.ordinal());
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Intents naming SetMobileAct are built as that class, and every other tile as
        // CommonActivity.
        if (intent.getComponent().getClassName().equals(SetMobileAct.class.getName()))
            return Robolectric.buildActivity(SetMobileAct.class, intent).setup();
        return Robolectric.buildActivity(CommonActivity.class, intent).setup();
    }

    static <T> T find(View view, Class<T> type) {
        // Searches depth-first in child order, the view itself included, and returns the first
        // match or null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static void toastIs(Activity a, int text) throws InterruptedException {
        // Passes once the latest toast's text equals the resource string; the limit is 10000.
        Screens.waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static void apply(Activity a) {
        // Clicks every touchable Button labelled with the apply string, so a page with several
        // such buttons gets each one clicked.
        for (View v : a.getWindow().getDecorView().getTouchables())
            if (v instanceof Button && ((Button) v).getText().toString().equals(a.getString(R.string.apply))) v.performClick();
    }

    @Test
    public void networkSettingsEditAProfileAndCheckDnsAndName() throws Exception {
        Activity a = open(ComponentType.network_setting).get();
        SettingNetworkLayout page = find(a.getWindow().getDecorView(), SettingNetworkLayout.class);
        ProfileLayout profile = page.profileLayout;
        // Profile 0 loads as Internet with its name locked; choosing spinner entry 1 loads APN 1
        // and unlocks the name.
        Screens.waitFor(() -> profile.profileNameField.getText().toString().equals("Internet"), 10000);
        assertFalse(profile.profileNameField.isEnabled());
        profile.apnSpinner.setSelection(1);
        Screens.waitFor(() -> profile.profileNameField.getText().toString().equals("APN 1"), 5000);
        assertTrue(profile.profileNameField.isEnabled());
        // An empty profile name is refused with the too-short toast.
        profile.profileNameField.setText("");
        apply(a);
        toastIs(a, R.string.networksetting_profile_username_errorshort);
        profile.profileNameField.setText("Work & home");
        profile.apnField.setText("work.apn");
        page.dnsManualRadio.performClick();
        // 8.8.8 has only three parts, so manual DNS refuses it as invalid.
        page.primaryDnsEdit.setText("8.8.8");
        apply(a);
        toastIs(a, R.string.networksetting_dns_errorinvalid);
        page.primaryDnsEdit.setText("8.8.8.8");
        page.upnpEnabledRadio.performClick();
        apply(a);
        // A valid save closes the page, then shows the success toast; the profile is stored with
        // its name first, its APN fourth and the rest empty, and profile 1 is made active.
        Screens.waitFor(a::isFinishing, 10000);
        toastIs(a, R.string.operation_succeeds);
        assertArrayEquals(new String[]{"Work & home", "", "", "work.apn", ""}, net.apns[1]);
        assertEquals("1", net.apnActive);
        assertEquals("8.8.8.8", net.dns1);
        assertEquals("1", net.dnsMode);
        assertEquals("1", net.upnp);

        // Reopening the tile shows the saved name, loaded back from the router.
        ProfileLayout again = find(open(ComponentType.network_setting).get().getWindow().getDecorView(), ProfileLayout.class);
        Screens.waitFor(() -> again.profileNameField.getText().toString().equals("Work & home"), 10000);
    }

    @Test
    public void macFilterTakesATappedClientAndRefusesDuplicates() throws Exception {
        Activity a = open(ComponentType.mac_filter_setting).get();
        SettingMacFilterSetting page = find(a.getWindow().getDecorView(), SettingMacFilterSetting.class);
        // userList and modeAdapter stay null until the page has loaded, so the test waits for
        // both.
        Screens.waitFor(() -> page.userList != null && page.modeAdapter != null, 10000);
        assertEquals("laptop", page.userList.users.get(1).name);
        // Mode entry 1 shows the MAC list, and tapping client row 2 puts that client's MAC into
        // slot 1.
        page.modeSpinner.setSelection(1);
        Screens.waitFor(() -> page.macLayout.getVisibility() == View.VISIBLE, 5000);
        page.userList.performItemClick(page.userList.getAdapter().getView(2, null, page.userList), 2, 2);
        EditText slot1 = find(page.macLayout.macList.getChildAt(0), EditText.class);
        EditText slot2 = find(page.macLayout.macList.getChildAt(1), EditText.class);
        assertEquals("AA-BB-CC-00-11-33", slot1.getText().toString());
        // The same MAC in slot 2 is refused as a duplicate.
        slot2.setText("AA-BB-CC-00-11-33");
        apply(a);
        toastIs(a, R.string.macfiltersetting_macfiltermode_macaddressduplicate);
        slot2.setText("02-00-00-00-00-09");
        apply(a);
        Screens.waitFor(a::isFinishing, 10000);
        toastIs(a, R.string.operation_succeeds);
        // The router stores mode 1 with the two MACs first and - in the third place.
        assertEquals("1", net.macMode);
        assertArrayEquals(new String[]{"AA-BB-CC-00-11-33", "02-00-00-00-00-09", "-"}, java.util.Arrays.copyOf(net.macs, 3));
    }

    @Test
    public void statusAndWifiUsersFollowTheRouterAndStopWhenClosed() throws Exception {
        // Both tiles show StatusLayout; on the Wi-Fi users tile, the device-status part is hidden.
        for (ComponentType tile : new ComponentType[]{ComponentType.Status, ComponentType.special_wifi_usrs}) {
            ActivityController<? extends Activity> c = open(tile);
            StatusLayout page = find(c.get().getWindow().getDecorView(), StatusLayout.class);
            Screens.waitFor(() -> page.userList.users.size() == 2, 10000);
            // A client added on the router must show as a third row named tablet without
            // reopening, which shows the page keeps refreshing.
            router.clients.add("tablet,192.168.0.102,AA-BB-CC-00-11-44");
            Screens.waitFor(() -> page.userList.users.size() == 3 && "tablet".equals(page.userList.users.get(2).name), 10000);
            if (tile == ComponentType.Status) {
                assertEquals("LTE Connected", page.deviceStatus.networkStatusValue.getText().toString());
                // A user count of 3 matches the three clients, and setting the router's wifi sw to
                // 0 must switch the shown Wi-Fi status to off.
                assertEquals("3", page.deviceStatus.userCountValue.getText().toString());
                assertTrue(Screens.shows(c.get(), c.get().getString(R.string.status_devicestatus_wifistatusvalue_on)));
                router.wifi.put("sw", "0");
                Screens.waitFor(() -> Screens.shows(c.get(), c.get().getString(R.string.status_devicestatus_wifistatusvalue_off)), 10000);
            } else {
                assertEquals(View.GONE, page.deviceStatus.getVisibility());
            }
            c.get().onBackPressed();
            c.pause().stop().destroy();
            // After back and destroy, the page's worker thread must end.
            Screens.waitFor(() -> !page.worker.isAlive(), 10000);
            // Removing tablet restores two clients for the next tile in the loop.
            router.clients.remove(2);
        }
    }

    @Test
    public void connectionShowsTrafficDialsAndClearsHistory() throws Exception {
        net.dialMode = "1";
        ActivityController<? extends Activity> c = open(ComponentType.Connection);
        SetMobileLayout page = (SetMobileLayout) ((SetMobileAct) c.get()).layout;
        Screens.waitFor(() -> page.statusValue.getText().toString().equals("Connected")
                && page.dialButton.getText().toString().equals(c.get().getString(R.string.w_disconnect)), 10000);
        // The upload counter is captured and must change, showing that traffic keeps updating.
        String sent = page.totalUsage.uploadView.getText().toString();
        Screens.waitFor(() -> !page.totalUsage.uploadView.getText().toString().equals(sent), 10000);
        assertEquals("LTE", page.networkTypeValue.getText().toString());

        // Disconnecting turns the status to Disconnected and the button to connect, and the
        // router's netstatus becomes 1.
        page.dialButton.performClick();
        Screens.waitFor(() -> page.statusValue.getText().toString().equals("Disconnected")
                && page.dialButton.getText().toString().equals(c.get().getString(R.string.w_connect)), 10000);
        assertEquals("1", router.status.get("netstatus"));

        // Clearing history asks for confirmation; after it, net.totalTx is 0 and the upload view
        // reads 0 B.
        page.clearHistoryButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toastIs(c.get(), R.string.operation_succeeds);
        assertEquals(0, net.totalTx);
        Screens.waitFor(() -> page.totalUsage.uploadView.getText().toString().equals("0 B"), 10000);

        // Dialing again brings Connected back and sets netstatus to 0.
        page.dialButton.performClick();
        Screens.waitFor(() -> page.statusValue.getText().toString().equals("Connected"), 10000);
        assertEquals("0", router.status.get("netstatus"));
        c.get().onBackPressed();
        // Going back must end the page's poll thread.
        Screens.waitFor(() -> !page.pollThread.isAlive(), 10000);
    }
}
