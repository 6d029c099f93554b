/*
 * Drives the USSD pop-up from the main screen's ussd tile. Each test starts a RouterStandIn on
 * port 80, gets its UssdPages through UssdNetwork.of, picks a tile menu entry by index and then
 * talks to the dialog by filling its input and clicking send. Replies are awaited by polling the
 * dialog's message adapter. Tests then check what the network received, in order, and its balance,
 * bundles or contact number. Network state such as balance, bundles, cards, silent or the router's
 * login status is set before the dialog opens.
 */
package com.pages.ussd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pakistan.mobilink.jazzwifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;
import router.UssdNetwork;
import router.UssdPages;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** The USSD pop-up, opened from the ussd tile's menu, against the stand-in's network. */
@RunWith(RobolectricTestRunner.class)
public class UssdDialogTest {
    RouterStandIn router;
    UssdPages net;
    MetroMainAct main;

    @Before
    public void start() throws Exception {
        // A new router and network are made before every test and stopped after it, so state that
        // one test sets never reaches the next.
        router = new RouterStandIn().start(80);
        net = UssdNetwork.of(router);
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    /** Taps the ussd tile and the menu entry at index; returns the pop-up. */
    UssdDialog open(int index) {
        // The ussd ordinal selects the tile, which shows an item list as the latest AlertDialog;
        // main.ussdDialog is read only after the item click has created it.
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.ussd.ordinal());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        return main.ussdDialog;
    }

    void waitShown(UssdDialog d, String text) throws InterruptedException {
        // The text must equal a whole message in items, not just part of one; the limit is 15000.
        Screens.waitFor(() -> d.messageAdapter.items.contains(text), 15000);
    }

    /**
     * Fills the input and clicks send as a user would; it does not wait for any reply.
     */
    void type(UssdDialog d, String text) {
        d.views.inputEdit.setText(text);
        d.views.sendButton.performClick();
    }

    @Test
    public void balanceThenAnswerTheMenuThenCancel() throws Exception {
        UssdDialog d = open(0);
        // Entry 0 asks for the balance; the reply starts with a space and ends with the 0:Main
        // Menu option.
        waitShown(d, " Rs.1500.00\n0:Main Menu");
        type(d, "0");
        // Answering 0 brings back the main menu, whose newest message starts with its first
        // option.
        Screens.waitFor(() -> d.messageAdapter.items.get(d.messageAdapter.items.size() - 1).startsWith("1:Recharge MBB No"), 15000);
        d.popup.getContentView().findViewById(R.id.btnCancel).performClick();
        // Cancel reaches the network only after the click, so the test waits for it before
        // checking the full order: balance code, the typed 0, then cancel.
        Screens.waitFor(() -> net.received.contains("cancel"), 5000);
        assertEquals("[*6363*3#, 0, cancel]", net.received.toString());
    }

    @Test
    public void queriesAndChangesTheContactNumber() throws Exception {
        UssdDialog d = open(2);
        // Entry 2 shows the MBB number and the current contact number; entry 3 asks for a new one.
        waitShown(d, net.mbbNumber + "\nContact No 03007654321\n0:Main Menu");
        d.popup.dismiss();
        UssdDialog c = open(3);
        // Typing waits until the dialog holds more than its first message, that is, until the
        // network's prompt has arrived.
        Screens.waitFor(() -> c.messageAdapter.items.size() > 1, 15000);
        type(c, "03331112222");
        waitShown(c, "Contact No 03331112222 is configured for your MBB Device " + net.mbbNumber);
        assertEquals("03331112222", net.contactNumber);
    }

    @Test
    public void bundleUsageAndCancelRenewal() throws Exception {
        // Bundle 73 is made active with renewal on before opening, so the usage reply (entry 1)
        // and the renewal list (entry 4) both include it; cancelling must clear renew and leave
        // active set.
        net.bundles.get("73").active = net.bundles.get("73").renew = true;
        net.bundles.get("73").leftMb = 2048;
        net.bundles.get("73").till = "12 May";
        UssdDialog d = open(1);
        waitShown(d, "Monthly Internet - Regular (36GB): Remaining 2048MB till 12 May\n0:Main Menu");
        d.popup.dismiss();
        UssdDialog r = open(4);
        waitShown(r, "1:Monthly Internet - Regular (36GB)\n0:Main Menu");
        type(r, "1");
        waitShown(r, "Renewal of Monthly Internet - Regular (36GB) has been cancelled.");
        assertTrue(!net.bundles.get("73").renew && net.bundles.get("73").active);
    }

    @Test
    public void subscribeChecksTheBalanceThenSends() throws Exception {
        UssdDialog d = open(5);
        // Entry 5 checks the balance first and, with 1500 enough, shows as item 1 a message built
        // from three strings plus the appendText1 button.
        Screens.waitFor(() -> d.popup.isShowing() && d.views.appendText1.isShown(), 15000);
        assertEquals(main.getString(R.string.current_balance, "1500.00") + main.getString(R.string.subscribe_60GB)
                + main.getString(R.string.other_subscribe), d.messageAdapter.items.get(1));
        d.views.appendText1.performClick();
        // Confirming leaves one success message; the balance drops by 1333.34 from 1500 to 166.66,
        // and the network got the balance query, a cancel, then *117*73#.
        Screens.waitFor(() -> d.messageAdapter.items.size() == 1 && d.messageAdapter.items.get(0).startsWith("You have successfully"), 15000);
        assertTrue(net.bundles.get("73").active);
        assertEquals(1500 - 1333.34, net.balance, 0.001);
        assertEquals("[*6363*3#, cancel, *117*73#]", net.received.toString());
    }

    @Test
    public void subscribeWithoutEnoughBalanceSendsNoCode() throws Exception {
        net.balance = 1000;
        // Entry 9 with balance 1000 shows the fail message right after the click, with no wait;
        // only a second cancel goes out, and the balance stays 1000.
        UssdDialog d = open(9);
        Screens.waitFor(() -> d.popup.isShowing() && d.views.appendText1.isShown(), 15000);
        d.views.appendText1.performClick();
        assertEquals(main.getString(R.string.alert_ussd_subscribe_something_fail, "1000.00"), d.messageAdapter.items.get(0));
        Screens.waitFor(() -> net.received.size() == 3, 5000);
        assertEquals("[*6363*3#, cancel, cancel]", net.received.toString());
        assertEquals(1000, net.balance, 0.001);
    }

    @Test
    public void rechargeTakesOnly14Digits() throws Exception {
        net.cards.put("12345678901234", 500.0);
        UssdDialog d = open(10);
        // A 4-digit card is refused at once with a toast and nothing is sent; the 14-digit card
        // registered for 500.0 goes out as *123*12345678901234#, raising 1500 to 2000.
        type(d, "1234");
        assertEquals(main.getString(R.string.toast_ussd_wrong_input), ShadowToast.getTextOfLatestToast());
        type(d, "12345678901234");
        waitShown(d, "Rs.500.00 have been added to your account. Your balance is Rs.2000.00");
        assertEquals(2000, net.balance, 0.001);
        assertEquals("[*123*12345678901234#]", net.received.toString());
    }

    @Test
    public void aReplyThatNeverComesTimesOut() throws Exception {
        // With silent set, the network never answers, so the test can only end on the dialog's
        // timeout toast; the limit here is 30000.
        net.silent = true;
        open(0);
        Screens.waitFor(() -> main.getString(R.string.toast_ussd_time_out).equals(ShadowToast.getTextOfLatestToast()), 30000);
    }

    @Test
    public void notLoggedInAsksToLogIn() throws Exception {
        // Login status 0 makes the tile stop at the log-in toast; an empty received list shows
        // that no USSD code went out.
        router.status.put("login", "0");
        open(0);
        Screens.waitFor(() -> main.getString(R.string.toast_need_to_log_in).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(net.received.isEmpty());
    }
}
