/*
 * Exercises UssdQuickActivity, the screen that the ussdAdvance tile starts. start() runs a
 * RouterStandIn on port 80, takes the intent the main screen launches, builds the activity from it
 * and waits for the screen's first cancel to reach the network. Tests tap icons and read replies
 * from listAdapter.texts, type into the input pop-up, and check the network's balance, its bundles
 * and the ordered list of codes it received.
 */
package com.pages.ussd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pakistan.mobilink.jazzwifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;
import router.UssdNetwork;
import router.UssdPages;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** The USSD advance screen, opened from its main-screen entry, against the stand-in's network. */
@RunWith(RobolectricTestRunner.class)
public class UssdQuickActivityTest {
    RouterStandIn router;
    UssdPages net;
    ActivityController<UssdQuickActivity> controller;
    UssdQuickActivity screen;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        net = UssdNetwork.of(router);
        MetroMainAct main = Screens.startMain();
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.ussdAdvance.ordinal());
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(UssdQuickActivity.class, intent).setup();
        screen = controller.get();
        // Because of this wait, every test's received list starts with this cancel, as the
        // subscribe order check shows.
        Screens.waitFor(() -> net.received.contains("cancel"), 5000);
    }

    @After
    public void stop() {
        controller.destroy();
        router.stop();
    }

    void tap(int icon, String shown) throws InterruptedException {
        // An input pop-up left open by an earlier step is cancelled first, so each tap starts with
        // no pop-up showing.
        if (screen.inputPopup.isShowing()) screen.inputPopup.getContentView().findViewById(R.id.btnCancel).performClick();
        screen.findViewById(icon).performClick();
        // The text must equal a whole list entry exactly; the limit is 20000.
        Screens.waitFor(() -> screen.listAdapter.texts.contains(shown), 20000);
    }

    void type(String text, String shown) throws InterruptedException {
        screen.popupViews.inputEditText.setText(text);
        screen.popupViews.sendButton.performClick();
        // A null shown skips the wait, which is used for input the screen refuses on the spot.
        if (shown != null) Screens.waitFor(() -> screen.listAdapter.texts.contains(shown), 15000);
    }

    @Test
    public void balanceNumberAndBundleUsage() throws Exception {
        // Bundles 71 and 74 are active until 1 June; the usage reply gives one line per active
        // bundle, and the 15GB line, carrying 71's 100 MBs, is at index 0.
        net.bundles.get("71").active = net.bundles.get("74").active = true;
        net.bundles.get("71").leftMb = 100;
        net.bundles.get("71").till = net.bundles.get("74").till = "1 June";
        // The balance text passed to the string has a leading space before Rs.
        tap(R.id.ivCheckBalance, screen.getString(R.string.alert_ussd_current_balance, " Rs.1500.00"));
        tap(R.id.ivShowMyMBBNumber, screen.getString(R.string.alert_ussd_mbb_number, net.mbbNumber));
        tap(R.id.ivCheckBundleUsage, screen.getString(R.string.alert_ussd_from_witch_gb, "75GB", "0 MBs", "1 June."));
        assertEquals(screen.getString(R.string.alert_ussd_from_witch_gb, "15GB", "100 MBs", "1 June."), screen.listAdapter.texts.get(0));
    }

    @Test
    public void subscribe36CancelsTheBasicBundleFirst() throws Exception {
        net.bundles.get("71").active = true;
        // With 1500 enough for Rs. 1333.34, the message offers the 36GB bundle, and appendOne
        // confirms it.
        tap(R.id.ivSubscribe36, screen.getString(R.string.alert_ussd_subscribe_something, " 1500.00", "36GB", "Rs. 1333.34"));
        screen.popupViews.appendOne.performClick();
        // The test waits for bundle 73 to turn active and for the screen's timer to stop, so the
        // last list text is the final reply.
        Screens.waitFor(() -> net.bundles.get("73").active && !screen.timerRunning, 20000);
        assertTrue(screen.listAdapter.texts.get(screen.listAdapter.getCount() - 1).startsWith("You have successfully subscribed to Monthly Internet - Regular"));
        assertFalse(net.bundles.get("71").active);
        assertEquals(1500 - 1333.34, net.balance, 0.001);
        // The order shows that after the opening cancel and the balance query, codes for active
        // bundle 71 and then for 74 go out before *117*73#, and 71 ends inactive.
        assertEquals("[cancel, *6363*3#, *117*71*2#, *117*71*4#, *117*74*2#, *117*73#]", net.received.toString());
    }

    @Test
    public void subscribeWithoutEnoughBalanceOffersNoButton() throws Exception {
        net.balance = 1000;
        // At 1000 the 75GB icon shows only the fail text, and its confirm container stays hidden.
        tap(R.id.ivSubscribe75, screen.getString(R.string.alert_ussd_subscribe_something_fail, " 1000.00"));
        assertFalse(screen.popupViews.appendContainer.isShown());
    }

    @Test
    public void menusAnswerAndRecharge() throws Exception {
        net.cards.put("11112222333344", 250.0);
        // The MBB menu arrives as one text listing its options; typing 3 picks the balance entry.
        tap(R.id.ivMBBMenu, "1:Recharge MBB No\n2:Show MBB & Contact No\n3:Balance of MBB No\n4:Usage of MBB Bundles\n"
                + "6:Add/Change MBB Contact No\n7:Cancel Bundle Renewal");
        type("3", " Rs.1500.00\n0:Main Menu");
        // With no renewing bundle, the unsubscribe icon answers with a plain text.
        tap(R.id.ivUnsubscribe, "You have no bundle that renews.");
        // Recharge opens the input with no text to wait for, so it is clicked directly; 123 is
        // refused with a toast, and card 11112222333344 adds 250 to 1500.
        screen.findViewById(R.id.ivRecharge).performClick();
        type("123", null);
        assertEquals(screen.getString(R.string.toast_ussd_wrong_input), ShadowToast.getTextOfLatestToast());
        type("11112222333344", "Rs.250.00 have been added to your account. Your balance is Rs.1750.00");
        assertEquals(1750, net.balance, 0.001);
    }
}
