package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pages.ussd.LoginActivity;
import com.pakistan.mobilink.jazzwifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;
import router.SmsPages;

/** The main screen's own jobs, from the program's start against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    RouterStandIn router;
    MetroMainAct main;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    @Test
    public void pollingFollowsTheRouterAndGoesOfflineWhenItStops() throws Exception {
        router.status.put("batt_p", "42");
        Screens.waitFor(() -> Screens.shows(main, "42%"), 10000);
        router.stop();
        Screens.waitFor(() -> !main.isOnlineMode() && Screens.shows(main, main.getString(R.string.w_disconnected)), 15000);
        router = new RouterStandIn().start(80);
        Screens.waitFor(main::isOnlineMode, 10000);
    }

    @Test
    public void newMessagesShowTheirCountOnTheSmsTile() throws Exception {
        // Slot 1 holds the SMS tile, which the assert confirms before the count is checked.
        QuickAccessLayout.ComponentSlot tile = main.quickAccess.slots.get(1);
        assertEquals(QuickAccessLayout.ComponentType.sms.ordinal(), tile.componentId);
        SmsPages.of(router).deliver("03001234567", "Hello", "01-02-2026 10:00:00");
        SmsPages.of(router).deliver("03001234567", "Again", "01-02-2026 10:01:00");
        // Two deliveries show as 2 on the tile's description.
        Screens.waitFor(() -> tile.description.getText().toString().equals("2"), 10000);
    }

    @Test
    public void circleDisconnectsAndConnects() throws Exception {
        main.openConnection();
        Screens.waitFor(() -> Screens.shows(main, main.getString(R.string.w_disconnected)), 10000);
        assertEquals("1", router.status.get("netstatus"));
        main.openConnection();
        Screens.waitFor(() -> Screens.shows(main, main.getString(R.string.w_connected)), 10000);
        assertEquals("0", router.status.get("netstatus"));
    }

    @Test
    public void aGestureCancelledOnTheCircleLeavesTheConnection() throws Exception {
        float x = main.circle.getWidth() / 2f, y = main.circle.getHeight() / 2f;
        // A press at the circle's centre, followed 50 ms later by CANCEL instead of UP.
        main.circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        main.circle.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        Thread.sleep(2000);
        assertEquals("0", router.status.get("netstatus"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tileLabelsShowBelowTheirIcons() {
        MainMetro_Cpy t = main.tiles;
        for (ViewGroup tile : new ViewGroup[]{t.connectionLayout, t.statusLayout, t.aboutLayout, t.wifiDiskLayout, t.fotaLayout, t.settingLayout}) {
            View icon = tile.getChildAt(0), label = tile.getChildAt(1);
            // Each label must have height, start at or below its icon's bottom, end inside the
            // tile and be at least partly on screen. The failure message lists the label's texts.
            assertTrue(Screens.texts(label).toString(), label.getHeight() > 0 && label.getTop() >= icon.getBottom()
                    && label.getBottom() <= tile.getHeight() && label.getGlobalVisibleRect(new Rect()));
        }
    }

    /** Taps the Loginout tile and returns the login screen it opens. */
    LoginActivity openLogin() {
        // The tile starts login for a result, so the intent comes from
        // getNextStartedActivityForResult.
        main.tiles.loginoutLayout.performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and presses the login button; the outcome is asynchronous, and the caller
     * checks it.
     */
    void logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLog).performClick();
    }

    @Test
    public void logInThenOut() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "admin", "admin");
        Screens.waitFor(login::isFinishing, 10000);
        // Result code 10 follows a successful user login, and main sees it only when receiveResult
        // below passes it back.
        assertEquals(10, shadowOf(login).getResultCode());
        assertEquals("1", router.status.get("login"));
        shadowOf(main).receiveResult(login.getIntent(), 10, null);
        String logout = main.getString(R.string.leftmenu_userlogout);
        Screens.waitFor(() -> Screens.shows(main, logout), 10000);

        main.tiles.loginoutLayout.performClick();
        Screens.waitFor(() -> Screens.shows(main, main.getString(R.string.leftmenu_userlogin)), 10000);
        assertEquals("0", router.status.get("login"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "admin", "");
        // Empty fields are refused locally, so the toast is there at once with no wait.
        assertEquals(login.getString(R.string.toast_empty_username_password), ShadowToast.getTextOfLatestToast());
        logIn(login, "admin", "wrong");
        Screens.waitFor(() -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(login.isFinishing());
        assertEquals("0", router.status.get("login"));
    }

    @Test
    public void storageLoginFromTheWifiDiskTile() throws Exception {
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.wifi_disk.ordinal());
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The wifi_disk tile opens the same login screen, marked by this extra for the storage
        // login.
        assertEquals("sdcardLogin", intent.getStringExtra("sdcard"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        logIn(login, router.sdUser, router.sdPassword);
        Screens.waitFor(login::isFinishing, 10000);
        assertEquals(1000, shadowOf(login).getResultCode());
        assertTrue(MetroMainAct.sdcardLoginChecked);
    }

    @Test
    public void lostSessionLogsOutAndClosesThePages() throws Exception {
        // Puts the screen in the logged-in state, so the lost-session broadcast has a login to
        // drop.
        main.tiles.setLoginState(1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sydalia.webserver.auth.lost"));
        Screens.waitFor(() -> Screens.shows(main, main.getString(R.string.leftmenu_userlogin)), 5000);
        assertEquals(main.getString(R.string.auth_lost), ShadowToast.getTextOfLatestToast());
        // The screen passes the loss on as a broadcast with the .child action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.sydalia.webserver.auth.lost.child".equals(i.getAction())));
    }

    @Test
    public void quickAccessSlotsCanBeEmptiedFilledAndSurviveARestart() throws Exception {
        // A long press on the SMS slot offers "remove"; the emptied slot then offers the components.
        main.quickAccess.bottomLeftItem.performLongClick();
        // The bottom left item is slot index 1, the SMS slot; removing it sets the slot to
        // Default.
        clickButton((AlertDialog) ShadowDialog.getLatestDialog(), main.getString(R.string.quickaccess_removecomponent));
        assertEquals(QuickAccessLayout.ComponentType.Default.ordinal(), main.quickAccess.slots.get(1).componentId);
        main.quickAccess.bottomLeftItem.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        int about = -1;
        // Finds About by its label rather than by a fixed position in the chooser.
        for (int i = 0; i < chooser.getListView().getCount(); i++)
            if (chooser.getListView().getItemAtPosition(i).equals(main.getString(R.string.components_item_about_introduce))) about = i;
        shadowOf(chooser.getListView()).performItemClick(about);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Adding the component needs a second confirmation dialog.
        clickButton(confirm, main.getString(R.string.components_addcomponents));
        assertEquals(QuickAccessLayout.ComponentType.about.ordinal(), main.quickAccess.slots.get(1).componentId);

        // A second main screen instance reads the slot back, showing that the choice is stored and
        // not only held in memory.
        MetroMainAct again = Screens.startMain();
        assertEquals(QuickAccessLayout.ComponentType.about.ordinal(), again.quickAccess.slots.get(1).componentId);
    }

    /**
     * Fails the test when no button in the dialog carries text.
     */
    static void clickButton(AlertDialog dialog, String text) {
        android.view.View root = dialog.getWindow().getDecorView();
        assertTrue(click(root, text));
    }

    /**
     * Same depth-first label search as WpsTest.click; it stops at the first matching button whose
     * click is handled.
     */
    static boolean click(android.view.View view, String text) {
        if (view instanceof android.widget.Button && ((android.widget.Button) view).getText().toString().equals(text))
            return view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (click(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
