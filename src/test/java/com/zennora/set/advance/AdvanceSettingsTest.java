/*
 * Drives the advanced settings pages under Robolectric against a RouterStandIn on port 80, seeding
 * and reading the router's advanced state through AdvancePages. A page is reached either through
 * the full menu path (main tile, settings menu, Advanced, entry) or directly by building
 * CommonActivity with a CONTENT extra. Tests type into fields, press apply or dialog buttons, then
 * check the toast for each refused input, the router's stored values after a save, and that
 * reopening the page shows what was saved. Shared helpers find views by type in pre-order, click
 * apply by its text, fill and confirm the latest dialog, and wait for the loading dialog to close.
 */
package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.SwipeBackLayout;
import com.sydalia.ui.Main.CommonActivity;
import com.zennora.set.Preferencetest;
import com.zennora.set.Preferencetest_High;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import router.AdvancePages;
import router.RouterStandIn;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** The advanced settings pages, from the main screen against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingsTest {
    RouterStandIn router;
    /**
     * The advanced state of this test's router, seeded before a page opens and read after it
     * saves.
     */
    AdvancePages adv;
    MetroMainAct main;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        adv = AdvancePages.of(router);
        router.status.put("login", "1");
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    /** Clicks the menu entry with this title string; returns the intent it starts. */
    static Intent choose(Activity menu, PreferenceGroup group, int title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // Preferences can have no title, so null is checked before comparing.
            if (p.getTitle() != null && p.getTitle().toString().equals(menu.getString(title))) {
                ((Preference.OnPreferenceClickListener) menu).onPreferenceClick(p);
                return shadowOf(menu).getNextStartedActivity();
            }
            if (p instanceof PreferenceGroup) {
                Intent in = choose(menu, (PreferenceGroup) p, title);
                if (in != null) return in;
            }
        }
        return null;
    }

    /** main screen -> setting tile -> Advanced -> entry: the page it opens. */
    CommonActivity openFromMenu(int entry) {
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.setting.ordinal());
        // Each step builds the next activity from the intent the previous one started.
        Preferencetest settings = Robolectric.buildActivity(Preferencetest.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Preferencetest_High advanced = Robolectric.buildActivity(Preferencetest_High.class,
                choose(settings, settings.getPreferenceScreen(), R.string.setting_advance)).setup().get();
        return Robolectric.buildActivity(CommonActivity.class, choose(advanced, advanced.getPreferenceScreen(), entry)).setup().get();
    }

    /** The page as Preferencetest_High opens it. */
    static CommonActivity open(CommonActivity.ContentType content) {
        // CONTENT holds the enum's ordinal, which CommonActivity uses to choose the page.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonActivity.class);
        intent.putExtra("CONTENT", content.ordinal());
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /**
     * Collects every match, including v itself, in pre-order into out and returns that list.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /**
     * Clicks every Button whose text equals the apply string, not just the first one.
     */
    static void apply(View page) {
        for (Button b : find(page, Button.class, new ArrayList<Button>()))
            if (b.getText().toString().equals(page.getContext().getString(R.string.apply))) b.performClick();
    }

    /**
     * Returns null if no toast has been shown yet.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Used where the message follows a router reply. Checks that run before any request is sent
     * are asserted directly after apply.
     */
    void expectToast(Activity a, int text) throws InterruptedException {
        Screens.waitFor(() -> a.getString(text).equals(toast()), 10000);
    }

    @Test
    public void dhcpFromTheMenuChecksAndSaves() throws Exception {
        CommonActivity a = openFromMenu(R.string.setting_advance_dhcp);
        // The page is the first child of the activity's content frame.
        SetDHCPLayout page = (SetDHCPLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Lease time "86400" shows the router's values have loaded.
        Screens.waitFor(() -> page.leaseTimeInput.getText().toString().equals("86400"), 10000);
        // An address ending in .255 is refused as invalid.
        page.ipAddressInput.setText("192.168.1.255");
        apply(page);
        assertEquals(a.getString(R.string.dhcpsetting_ip_invalidwarning), toast());
        page.ipAddressInput.setText("192.168.1.1");
        // A lease of 3600 is refused with the lease warning, while 172800 is accepted.
        page.leaseTimeInput.setText("3600");
        apply(page);
        assertEquals(a.getString(R.string.dhcpsetting_leasetime_warning), toast());
        page.leaseTimeInput.setText("172800");
        // A start of .60 above an end of .50 is refused.
        page.endIpInput.setText("192.168.1.50");
        page.startIpInput.setText("192.168.1.60");
        apply(page);
        assertEquals(a.getString(R.string.dhcpsetting_ip_startbiggerthanendwarning), toast());
        // A start of .1, the same as the server address set above, is refused with the server IP
        // warning.
        page.startIpInput.setText("192.168.1.1");
        apply(page);
        assertEquals(a.getString(R.string.dhcpsetting_serverip_warning), toast());
        // With a start of .10 every check passes, and the page saves and closes.
        page.startIpInput.setText("192.168.1.10");
        apply(page);
        Screens.waitFor(a::isFinishing, 10000);
        assertEquals("172800", adv.dhcp.get("time"));
        assertEquals("192.168.1.10", adv.dhcp.get("start"));
        // Reopening directly shows that the saved lease and range come back from the router.
        SetDHCPLayout again = (SetDHCPLayout) ((ViewGroup) open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DHCP)
                .findViewById(android.R.id.content)).getChildAt(0);
        Screens.waitFor(() -> again.leaseTimeInput.getText().toString().equals("172800"), 10000);
        assertEquals("192.168.1.50", again.endIpInput.getText().toString());
    }

    /** Waits until the page's wait dialog is gone. */
    static void loaded() throws InterruptedException {
        // Also passes when no loading dialog was ever created.
        Screens.waitFor(() -> LoadingDialog.getDialog() == null || !LoadingDialog.getDialog().isShowing(), 10000);
    }

    static <T extends View> T page(Activity a, Class<T> type) {
        // Returns the first match in pre-order. get(0) throws if the page holds none.
        return find(a.getWindow().getDecorView(), type, new ArrayList<T>()).get(0);
    }

    /**
     * The editable slots inside a list view, in pre-order.
     */
    static List<EditText> slots(View list) {
        return find(list, EditText.class, new ArrayList<EditText>());
    }

    @Test
    public void onlyASwipeFromTheLeftEdgeClosesAPage() throws Exception {
        CommonActivity a = open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PIN);
        SwipeBackLayout swipe = page(a, SwipeBackLayout.class);
        // Touches run along a line at 90% of the height, so they land inside the page.
        float w = swipe.getWidth(), y = swipe.getHeight() * 0.9f;
        // The first run starts mid-width and must not close the page. The second starts 2 px from
        // the left edge and must close it.
        for (float from : new float[]{w / 2, 2}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
            // Moves advance in 40 px steps up to 20 px short of the right edge.
            for (float x = from; x <= w - 20; x += 40)
                swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w - 20, y, 0));
            assertEquals(from == 2, a.isFinishing());
        }
    }

    @Test
    public void simPinFromItsTileEnablesAndUnlocksWithThePuk() throws Exception {
        // The page is opened from its own main-screen tile instead of the settings menu.
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.pin_page.ordinal());
        CommonActivity a = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SetPinLayout pin = page(a, SetPinLayout.class);
        // The adapter is null until the router's PIN state has loaded.
        Screens.waitFor(() -> pin.adapter != null, 10000);
        assertEquals(pin.enabledLabel, pin.adapter.getDisplayText());
        // A two-digit PIN is refused before anything is sent.
        pin.pinInput.setText("12");
        apply(pin);
        assertEquals(a.getString(R.string.pinsetting_pincode_errorshort), toast());
        // A wrong PIN reaches the router, fails, and leaves 2 attempts on the label.
        pin.pinInput.setText("9999");
        apply(pin);
        expectToast(a, R.string.operation_failed);
        Screens.waitFor(() -> pin.attemptsLabel.getText().toString().endsWith("2"), 10000);
        // The correct PIN enables the lock and closes the page.
        pin.pinInput.setText("1234");
        apply(pin);
        Screens.waitFor(a::isFinishing, 10000);
        assertTrue(adv.pinLock);

        // With no PIN attempts left, reopening shows the PUK-locked state.
        adv.pinTries = 0;
        SetPinLayout locked = page(open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PIN), SetPinLayout.class);
        Screens.waitFor(() -> locked.adapter != null, 10000);
        assertEquals(locked.pukLockedLabel, locked.adapter.getDisplayText());
        // A seven-digit PUK is refused on length.
        locked.pinInput.setText("1234567");
        locked.newPinInput.setText("4321");
        apply(locked);
        assertEquals(a.getString(R.string.pinsetting_pukcode_errorlength), toast());
        // The router's own PUK unlocks the SIM, sets the new PIN 4321 and restores 3 attempts.
        locked.pinInput.setText(adv.simPuk);
        apply(locked);
        Screens.waitFor(() -> ((Activity) locked.getContext()).isFinishing(), 10000);
        assertEquals("4321", adv.simPin);
        assertTrue(adv.pinLock && adv.pinTries == 3);
    }

    @Test
    public void ipFilterRefusesABadAddressAndSaves() throws Exception {
        CommonActivity a = open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_IPFilter);
        SetIpFilterLayout ipf = page(a, SetIpFilterLayout.class);
        loaded();
        ipf.enableCheckBox.setChecked(true);
        // The octet 256 is out of range, so the address is refused.
        slots(ipf.ipListView).get(0).setText("10.0.0.256");
        apply(ipf);
        assertEquals(a.getString(R.string.ipfiltersetting_ipinvalidwarning), toast());
        slots(ipf.ipListView).get(0).setText("10.0.0.5");
        apply(ipf);
        Screens.waitFor(a::isFinishing, 10000);
        assertEquals("1", adv.ipEnable);
        // The router keeps ten slots, and unused ones read "-".
        assertEquals("[10.0.0.5, -, -, -, -, -, -, -, -, -]", adv.ips.toString());
        SetIpFilterLayout again = page(open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_IPFilter), SetIpFilterLayout.class);
        Screens.waitFor(() -> again.enableCheckBox.isChecked(), 10000);
        assertEquals("10.0.0.5", slots(again.ipListView).get(0).getText().toString());
    }

    @Test
    public void urlFilterRefusesADuplicateAndSaves() throws Exception {
        CommonActivity a = open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_URLFilter);
        SetURLFilterLayout urlf = page(a, SetURLFilterLayout.class);
        loaded();
        urlf.enableCheckBox.setChecked(true);
        slots(urlf.urlList).get(0).setText("games.example");
        // The second URL differs from the first only in case and is refused as a duplicate, so the
        // check ignores case.
        slots(urlf.urlList).get(1).setText("GAMES.example");
        apply(urlf);
        assertEquals(a.getString(R.string.url_error), toast());
        slots(urlf.urlList).get(1).setText("video.example");
        apply(urlf);
        Screens.waitFor(a::isFinishing, 10000);
        // Slots are stored in order, with "-" for empty ones.
        assertEquals("[games.example, video.example, -, -, -, -, -, -, -, -]", adv.urls.toString());
        SetURLFilterLayout again = page(open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_URLFilter), SetURLFilterLayout.class);
        Screens.waitFor(() -> again.enableCheckBox.isChecked(), 10000);
        assertEquals("video.example", slots(again.urlList).get(1).getText().toString());
    }

    @Test
    public void ddnsSavesFollowsTheStateAndStopsPollingWhenLeft() throws Exception {
        CommonActivity a = open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DDNS);
        SetDDNSLayout ddns = page(a, SetDDNSLayout.class);
        loaded();
        ddns.enableCheckBox.setChecked(true);
        // Server position 1 is stored as dyndns.com.
        ddns.serverSpinner.setSelection(1);
        ddns.domainInput.setText("home.example");
        ddns.usernameInput.setText("me");
        ddns.passwordInput.setText("secret");
        apply(ddns);
        expectToast(a, R.string.ddnssetting_settingsuccess);
        // Right after saving, the router reports ddns_state "1", which the page shows as idle.
        assertEquals("{ddns_enable=1, server=dyndns.com, domain=home.example, ddns_user=me, ddns_pwd=secret, ddns_state=1, ddns_ip_addr=-}",
                adv.ddns.toString());
        assertEquals(a.getString(R.string.ddnssetting_status_idle), ddns.statusLabel.getText().toString());
        // Changing the router's state and IP lets the page's polling pick them up, and state "3"
        // is shown as OK.
        adv.ddns.put("ddns_state", "3");
        adv.ddns.put("ddns_ip_addr", "203.0.113.7");
        Screens.waitFor(() -> ddns.ipLabel.getText().toString().equals("203.0.113.7"), 10000);
        assertEquals(a.getString(R.string.ddnssetting_status_ok), ddns.statusLabel.getText().toString());
        // After the activity finishes, a new state is set; 3.5 s of real time plus one more
        // waitFor pass give any leftover poll a chance to run, and the unchanged label shows
        // polling stopped.
        a.finish();
        adv.ddns.put("ddns_state", "4");
        Thread.sleep(3500);
        Screens.waitFor(() -> true, 1000);
        assertEquals(a.getString(R.string.ddnssetting_status_ok), ddns.statusLabel.getText().toString());
    }

    /** Fills the latest dialog's fields (null leaves one as it is) and confirms; returns whether it stayed open. */
    static boolean confirm(String... values) {
        // Values are matched to the dialog's EditText fields in pre-order.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = find(d.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        for (int i = 0; i < values.length; i++) if (values[i] != null) fields.get(i).setText(values[i]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted dismissal before isShowing is read, so true means
        // the input was refused.
        shadowOf(Looper.getMainLooper()).idle();
        return d.isShowing();
    }

    /** Taps a list row, then the Edit (0) or Delete (1) item it offers. */
    static void rowAction(ListView list, int row, int item) {
        // Clicks the row by its position, with no row view, which opens the row's action dialog.
        list.performItemClick(null, row, 0);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
    }

    @Test
    public void portFilterEditsChecksDeletesAndSaves() throws Exception {
        CommonActivity a = open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PortFilter);
        SetPortFilterLayout ptf = page(a, SetPortFilterLayout.class);
        loaded();
        ptf.enableCheckBox.setChecked(true);
        // Row index 1 is the first rule, since portFilterShowsItsFirstRow finds that rule's cells
        // in child 1.
        rowAction(ptf.portTable, 1, 0);
        // A start of 200 above an end of 100 is refused, and the dialog stays open.
        assertTrue(confirm("200", "100"));
        assertEquals(a.getString(R.string.portfiltersetting_portinput_startbiggerthanendwarning), toast());
        // 70000 is beyond the 65535 port range and is refused.
        assertTrue(confirm("70000", "70001"));
        assertEquals(a.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning), toast());
        // "1x" is not a number, so the general input error is shown.
        assertTrue(confirm("1x", "20"));
        assertEquals(a.getString(R.string.portfiltersetting_portinput_errorinput), toast());
        // A valid range of 100 to 200 closes the dialog.
        assertFalse(confirm("100", "200"));
        // The second rule is edited to 300 to 400 and then deleted, so only the first rule is
        // saved.
        rowAction(ptf.portTable, 2, 0);
        confirm("300", "400");
        rowAction(ptf.portTable, 2, 1);
        apply(ptf);
        Screens.waitFor(a::isFinishing, 10000);
        assertEquals("1", adv.portEnable);
        // The rule is stored as "start,end" in the first of eleven slots.
        assertEquals("[100,200, -, -, -, -, -, -, -, -, -]", adv.ports.toString());
        SetPortFilterLayout again = page(open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PortFilter), SetPortFilterLayout.class);
        Screens.waitFor(() -> again.enableCheckBox.isChecked(), 10000);
        // The table's values hold start and end as separate entries for each row.
        assertEquals("[100, 200, -, -]", again.portTable.values.subList(0, 4).toString());
    }

    @Test
    public void portFilterShowsItsFirstRow() throws Exception {
        // Enabled state and a first rule are seeded directly so the menu-opened page loads them.
        adv.portEnable = "1";
        adv.ports.set(0, "100,200");
        CommonActivity a = openFromMenu(R.string.setting_advance_portfilter);
        SetPortFilterLayout ptf = page(a, SetPortFilterLayout.class);
        loaded();
        View row = ptf.portTable.getChildAt(1);
        // The row's texts are its start and end ports.
        assertEquals("[100, 200]", Screens.texts(row).toString());
        // The row must be shown, attached to a window and given a height, not just created.
        assertTrue(row.isShown() && row.getWindowToken() != null && row.getHeight() > 0);
    }

    @Test
    public void portForwardPicksAClientChecksAndSaves() throws Exception {
        // Inserting at index 0 puts this client first in the list the page loads.
        router.clients.add(0, "laptop,192.168.1.101,00-11-22-33-44-55");
        CommonActivity a = open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_Portforward);
        SetPortForwardLayout pfw = page(a, SetPortForwardLayout.class);
        loaded();
        pfw.enableCheckBox.setChecked(true);
        pfw.userList.performItemClick(null, 1, 0);
        // Fields in order are name, MAC, local port and WAN port. WAN port 80 is refused as
        // reserved.
        assertTrue(confirm("web", null, "8080", "80"));
        assertEquals(a.getString(R.string.portforwardsetting_warning_wanportreservedforwifidisk), toast());
        // A WAN port of 0 is refused as a wrong number.
        assertTrue(confirm(null, null, null, "0"));
        assertEquals(a.getString(R.string.portforwardsetting_warning_wrongnumber), toast());
        // A ten-hex-digit MAC is refused, while twelve digits are accepted and stored with dashes.
        assertTrue(confirm(null, "0011223344", null, "8081"));
        assertEquals(a.getString(R.string.portforwardsetting_warning_invalidmacaddress), toast());
        assertFalse(confirm(null, "001122334455"));
        pfw.userList.performItemClick(null, 1, 0);
        // Local port 8080 is already used by the "web" rule.
        assertTrue(confirm("ssh", null, "8080", "2222"));
        assertEquals(a.getString(R.string.portforwardsetting_warning_localportduplicate), toast());
        // WAN port 8081 is already used by the "web" rule.
        assertTrue(confirm(null, null, "22", "8081"));
        assertEquals(a.getString(R.string.portforwardsetting_warning_wanportduplicate), toast());
        assertFalse(confirm(null, null, null, "2222"));
        // Row 2, the "ssh" rule, is deleted, so only "web" is saved.
        rowAction(pfw.portForwardList, 2, 1);
        apply(pfw);
        Screens.waitFor(a::isFinishing, 10000);
        assertEquals("1", adv.pfEnable);
        // The stored order is name, MAC, WAN port, then local port.
        assertEquals("[web, 00-11-22-33-44-55, 8081, 8080]", java.util.Arrays.toString(adv.rules.get(0)));
        assertEquals("-", adv.rules.get(1)[0]);
        SetPortForwardLayout again = page(open(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_Portforward), SetPortForwardLayout.class);
        Screens.waitFor(() -> again.enableCheckBox.isChecked(), 10000);
        assertEquals("web", again.entries.get(0).name);
        // Once a rule has loaded, the result list is visible.
        assertEquals(View.VISIBLE, again.resultList.getVisibility());
    }
}
