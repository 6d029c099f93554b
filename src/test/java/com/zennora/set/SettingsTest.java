/*
 * Drives the settings menu and its basic pages under Robolectric against a RouterStandIn on port
 * 80, which is started with login status "1" before each test and stopped after it. Most tests
 * reach a page by tapping the main screen's setting tile, building the menu activity from the
 * intent that tap started, tapping a titled entry and building a CommonActivity from the resulting
 * intent. Helpers then find the page view by type, click buttons by their visible text and accept
 * the latest alert dialog. Each test then waits on router fields or the latest toast to check what
 * the page sent or which warning it raised.
 */
package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.AdvancePages;
import router.RouterStandIn;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** The settings menu and its basic pages, from the main screen's setting tile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A new instance is created in start and stopped in stop, so each test begins from the
     * router's initial values unless it changes them first.
     */
    RouterStandIn router;
    /**
     * The main screen from Screens.startMain; openMenu reads the menu intent from it.
     */
    MetroMainAct main;

    @Before
    public void start() throws Exception {
        // The router is started and marked logged in before startMain runs, so the main screen
        // sees a live session from its first moment.
        router = new RouterStandIn().start(80);
        // aPageClosesWhenTheSessionIsLost overwrites this with "0" to test the lost-session path.
        router.status.put("login", "1");
        main = Screens.startMain();
    }

    @After
    public void stop() {
        // Stopping here frees port 80 for the next test's start(80).
        router.stop();
    }

    /**
     * Passes the setting tile's ordinal with -1 as the first argument. getNextStartedActivity
     * removes the intent from Robolectric's queue, so each call needs its own tile tap.
     */
    Preferencetest openMenu() {
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.setting.ordinal());
        return Robolectric.buildActivity(Preferencetest.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps a menu entry and returns what it starts (the menu ignores taps within 500 ms). */
    static Intent tap(Activity menu, PreferenceScreen screen, int title) throws InterruptedException {
        // 510 ms is 10 ms past the window, so back-to-back calls from the entries loop in
        // menuOpensEachEntryAndClosesOnEnd are each accepted.
        Thread.sleep(510);
        // Only direct children of the screen are searched, so the entry must sit at the top level
        // of that screen.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            // Titles are compared with the resolved resource string, so the test follows whatever
            // the app's strings say.
            if (p.getTitle().toString().equals(menu.getString(title)))
                ((Preference.OnPreferenceClickListener) menu).onPreferenceClick(p);
        }
        // The menu starts its pages for a result, so the intent comes from the for-result queue.
        // If no title matched, the call returns null and reading .intent throws a
        // NullPointerException.
        return shadowOf(menu).getNextStartedActivityForResult().intent;
    }

    /** Opens a page from the menu and returns its host with the page loaded. */
    <T extends View> T openPage(int title, Class<T> page) throws InterruptedException {
        Preferencetest menu = openMenu();
        // The started intent's CONTENT extra decides which page this host shows.
        Activity host = Robolectric.buildActivity(CommonActivity.class, tap(menu, menu.getPreferenceScreen(), title)).setup().get();
        // The page is searched for from the decor view, so it is found wherever the host nests it.
        return find(host.getWindow().getDecorView(), page);
    }

    /**
     * Depth-first in pre-order: the view itself is returned if it matches, otherwise the first
     * match among its children in child order. Returns null when nothing matches, and callers then
     * fail on first use.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Clicks only the first Button in pre-order whose text equals the given text exactly. The
     * AssertionError names the missing text, so a renamed button fails with a clear message.
     */
    static void click(View root, String text) {
        for (View v : buttons(root, new java.util.ArrayList<View>()))
            if (((Button) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /**
     * Adds the view itself and every Button beneath it to out, in pre-order, and returns that same
     * list.
     */
    static java.util.List<View> buttons(View view, java.util.List<View> out) {
        if (view instanceof Button) out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /**
     * Presses the positive button of the most recently shown dialog. A ClassCastException follows
     * if that dialog is not an AlertDialog.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void menuOpensEachEntryAndClosesOnEnd() throws Exception {
        Preferencetest menu = openMenu();
        PreferenceScreen screen = menu.getPreferenceScreen();
        // Each row pairs a menu title with the CONTENT ordinal the started intent must carry. The
        // -1 default on the next line can never equal an ordinal, so a missing extra fails.
        int[][] entries = {{R.string.setting_quick, CommonActivity.ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal()},
                {R.string.setting_wifi, CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal()},
                {R.string.setting_network, CommonActivity.ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal()},
                {R.string.setting_advance_networkoperators, CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal()},
                {R.string.setting_admin, CommonActivity.ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal()},
                {R.string.setting_storage, CommonActivity.ContentType.MACRO_CONTENT_StorageSMSSetting.ordinal()},
                {R.string.leftmenu_about, CommonActivity.ContentType.MACRO_CONTENT_ABOUT.ordinal()}};
        for (int[] entry : entries)
            assertEquals(entry[1], tap(menu, screen, entry[0]).getIntExtra("CONTENT", -1));
        // The Advanced entry opens a second-level menu instead of a page, so it is built as its
        // own activity.
        Intent advanced = tap(menu, screen, R.string.setting_advance);
        Preferencetest_High high = Robolectric.buildActivity(Preferencetest_High.class, advanced).setup().get();
        // The same END?=true result goes first to the advanced menu for the DHCP request, then to
        // the main menu for the advanced request, and each must finish on receiving it.
        Intent end = new Intent().putExtra("END?", true);
        Intent dhcp = tap(high, high.getPreferenceScreen(), R.string.setting_advance_dhcp);
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal(), dhcp.getIntExtra("CONTENT", -1));
        // receiveResult matches the pending request by its intent, so this must be the exact
        // intent the advanced menu started.
        shadowOf(high).receiveResult(dhcp, Activity.RESULT_OK, end);
        assertTrue(high.isFinishing());
        shadowOf(menu).receiveResult(advanced, Activity.RESULT_OK, end);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void quickSetupSavesToTheRouter() throws Exception {
        SettingBasicSetting page = openPage(R.string.setting_quick, SettingBasicSetting.class);
        // Editing only after the router's SSID is shown keeps the loaded values from replacing the
        // typed ones.
        Screens.waitFor(() -> page.ssidInput.getText().toString().equals("Router-1234"), 10000);
        page.ssidInput.setText("Home-5678");
        page.loginPasswordInput.setText("secret12");
        click(page, page.getContext().getString(R.string.apply));
        // Apply first raises a confirmation dialog, and nothing reaches the router until it is
        // accepted.
        confirm();
        Screens.waitFor(() -> "Home-5678".equals(router.wifi.get("ssid")), 10000);
        // The login password typed on this page is stored in router.password.
        assertEquals("secret12", router.password);
        // After saving, the page's host activity finishes on its own.
        Screens.waitFor(() -> ((Activity) page.getContext()).isFinishing(), 10000);
    }

    static void assertToast(View page, int text) throws InterruptedException {
        // The expected text is resolved through the page's context, so it matches the app's
        // localized string.
        String expected = page.getContext().getString(text);
        Screens.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void quickSetupChecksItsFields() throws Exception {
        SettingBasicSetting page = openPage(R.string.setting_quick, SettingBasicSetting.class);
        // Any SSID text is enough to show the page has loaded before fields are edited.
        Screens.waitFor(() -> page.ssidInput.getText().length() > 0, 10000);
        String apply = page.getContext().getString(R.string.apply);
        // A three-character SSID is refused with the SSID length warning, before any other field
        // is checked.
        page.ssidInput.setText("abc");
        click(page, apply);
        assertToast(page, R.string.quicksetting_wifissid_lengthwarning);
        // A valid SSID is restored so the next apply gets as far as the login password, where
        // "abc" is refused.
        page.ssidInput.setText("Router-1234");
        page.loginPasswordInput.setText("abc");
        click(page, apply);
        assertToast(page, R.string.quicksetting_loginpassword_lengthwarning);
        // "admin" (5 characters) passes the password check while the 5-character Wi-Fi key "short"
        // is refused with the minimum key length message.
        page.loginPasswordInput.setText("admin");
        page.wifiKeyInput.setText("short");
        click(page, apply);
        assertToast(page, R.string.psk_wordslengthmin);
        // The router's key is still "12345678", so none of the three refused applies reached it.
        assertEquals("12345678", router.wifi.get("key"));
    }

    @Test
    public void wifiSettingsSaveAndCheckTheKey() throws Exception {
        SettingWifiSetting page = openPage(R.string.setting_wifi, SettingWifiSetting.class);
        Screens.waitFor(() -> page.ssidInput.getText().toString().equals("Router-1234"), 10000);
        String apply = page.getContext().getString(R.string.apply);
        // Seven characters still trip the minimum key length warning, while the 11-character
        // "longenough1" below is saved.
        page.keyInput.setText("1234567");
        click(page, apply);
        assertToast(page, R.string.psk_wordslengthmin);
        page.ssidInput.setText("Cafe-Net");
        page.keyInput.setText("longenough1");
        click(page, apply);
        // As on the quick setup page, the save waits for the confirmation dialog.
        confirm();
        Screens.waitFor(() -> "Cafe-Net".equals(router.wifi.get("ssid")), 10000);
        assertEquals("longenough1", router.wifi.get("key"));
    }

    @Test
    public void adminSavesTheAccountAndChecksItsLength() throws Exception {
        SettingAdminSetting page = openPage(R.string.setting_admin, SettingAdminSetting.class);
        Screens.waitFor(() -> page.usernameField.getText().toString().equals("admin"), 10000);
        String apply = page.getContext().getString(R.string.apply);
        // Four characters are refused as too short, while "secret99" (8) is accepted.
        page.passwordField.setText("abcd");
        click(page, apply);
        assertToast(page, R.string.adminsetting_loginpassword_errorshort);
        page.usernameField.setText("owner");
        page.passwordField.setText("secret99");
        click(page, apply);
        Screens.waitFor(() -> "owner".equals(router.user), 10000);
        assertEquals("secret99", router.password);
        // Saving the account also sets the router's login status to "0", ending the session.
        assertEquals("0", router.status.get("login"));
    }

    @Test
    public void factoryRestoreBringsBackTheDefaultsAndEndsTheSession() throws Exception {
        // Non-default SSID, storage user and first URL are seeded so the restore's effect on each
        // is visible.
        router.wifi.put("ssid", "Cafe-Net");
        router.sdUser = "family";
        AdvancePages.of(router).urls.set(0, "games.example");
        SettingAdminSetting page = openPage(R.string.setting_admin, SettingAdminSetting.class);
        Screens.waitFor(() -> page.usernameField.getText().toString().equals("admin"), 10000);
        // Spinner position 3 is stored on the router as timeout "15".
        page.timeoutSpinner.setSelection(3);
        click(page, page.getContext().getString(R.string.apply));
        Screens.waitFor(() -> "15".equals(router.timeout), 10000);
        // The restore is a separate button from apply, and it also asks for confirmation.
        click(page, page.getContext().getString(R.string.adminsetting_factorydefaultsetting));
        confirm();
        Screens.waitFor(() -> ((Activity) page.getContext()).isFinishing(), 10000);
        // Expected after restore: timeout "5", SSID "Router-1234", storage user "guest", first URL
        // "-" and login "0". Joining them into one string shows every difference in a single
        // failure message.
        assertEquals("5 Router-1234 guest - 0", router.timeout + " " + router.wifi.get("ssid") + " " + router.sdUser + " "
                + AdvancePages.of(router).urls.get(0) + " " + router.status.get("login"));
    }

    @Test
    public void storageSavesItsAccountAndChecksItsLength() throws Exception {
        SettingStorageSetting page = openPage(R.string.setting_storage, SettingStorageSetting.class);
        Screens.waitFor(() -> page.usernameInput.getText().toString().equals("guest"), 10000);
        String apply = page.getContext().getString(R.string.apply);
        // A three-character user name is refused, while "family" (6) is saved along with the
        // password.
        page.usernameInput.setText("abc");
        click(page, apply);
        assertToast(page, R.string.storagesetting_storageusername_errorshort);
        page.usernameInput.setText("family");
        page.passwordInput.setText("photos22");
        click(page, apply);
        Screens.waitFor(() -> "family".equals(router.sdUser), 10000);
        assertEquals("photos22", router.sdPassword);
    }

    @Test
    public void aStoredModeTheSpinnerAlreadyShowsLeavesTheNextPickWarned() throws Exception {
        // The stored mode "0" matches what the spinner already shows before the router answers.
        router.sdMode = "0";
        SettingStorageSetting page;
        synchronized (router) { // the router answers once the page is drawn
            page = openPage(R.string.setting_storage, SettingStorageSetting.class);
            // The main looper is idled for 100 ms while the router's monitor is still held, so the
            // page's queued UI work runs before the reply can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        Screens.waitFor(() -> page.usernameInput.getText().toString().equals("guest"), 10000);
        // Passing animate=true makes the selection go through the spinner's listener, which must
        // still raise the reset warning after mode "0" was applied.
        page.modeSpinner.setSelection(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getContext().getString(R.string.storagesetting_reset_warning),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void rebootFromTheMenu() throws Exception {
        Preferencetest menu = openMenu();
        // Tapping is done inline instead of through tap because reboot starts no activity, and tap
        // would read an intent that does not exist.
        Thread.sleep(510);
        PreferenceScreen screen = menu.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            if (screen.getPreference(i).getTitle().toString().equals(menu.getString(R.string.title_reboot)))
                menu.onPreferenceClick(screen.getPreference(i));
        // The reboot asks for confirmation before contacting the router.
        confirm();
        // Exactly one reboot is expected.
        Screens.waitFor(() -> router.reboots == 1, 10000);
        Screens.waitFor(menu::isFinishing, 5000);
    }

    @Test
    public void aPageClosesWhenTheSessionIsLost() throws Exception {
        // With the session already lost, the page's first router request is what closes it.
        router.status.put("login", "0");
        SettingAdminSetting page = openPage(R.string.setting_admin, SettingAdminSetting.class);
        // The page's context is its host activity, whose finishing is awaited.
        Activity host = (Activity) page.getContext();
        Screens.waitFor(host::isFinishing, 10000);
        assertEquals(main.getString(R.string.auth_lost), ShadowToast.getTextOfLatestToast());
    }
}
