/*
 * Tests the free USSD chat page against the UssdPages that UssdNetwork.of builds on RouterStandIn.
 * The ussd tile's menu opens the page, text is sent through its own field and button, and each
 * exchange is read back from the page's records. UssdPages keeps every request the network
 * received and can be set to stay silent.
 */
package com.pages.other.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pakistan.mobilink.jazzwifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import router.RouterStandIn;
import router.UssdNetwork;
import router.UssdPages;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** The free USSD chat, the last entry of the ussd tile's menu, against the stand-in's network. */
@RunWith(RobolectricTestRunner.class)
public class USSDActivityTest {
    RouterStandIn router;
    UssdPages net;
    ActivityController<USSDActivity> controller;
    USSDActivity chat;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        net = UssdNetwork.of(router);
        MetroMainAct main = Screens.startMain();
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.ussd.ordinal());
        // The tile shows an alert dialog list; tapping item 11 starts the activity that is built
        // here as the chat.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(USSDActivity.class, intent).setup();
        chat = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
        router.stop();
    }

    List<String> shown() {
        List<String> out = new ArrayList<String>();
        // Reads each record's "ussd_message" in order, so each sent request is followed by the
        // network's reply.
        for (java.util.HashMap<String, String> r : chat.records) out.add(r.get("ussd_message"));
        return out;
    }

    void send(String text) {
        chat.inputField.setText(text);
        chat.sendButton.performClick();
    }

    @Test
    public void sendAnswerAndCancel() throws Exception {
        // An empty send must add no record, while each real send adds two, the request and then
        // the reply.
        send("");
        assertTrue(shown().isEmpty());
        send("*6363#");
        Screens.waitFor(() -> shown().size() == 2 && chat.cancelButton.getVisibility() == View.VISIBLE, 15000);
        assertTrue(shown().get(1).startsWith("1:Recharge MBB No\n2:Show MBB & Contact No"));
        send("2");
        Screens.waitFor(() -> shown().size() == 4, 15000);
        assertEquals(net.mbbNumber + "\nContact No " + net.contactNumber + "\n0:Main Menu", shown().get(3));
        chat.cancelButton.performClick();
        Screens.waitFor(() -> chat.getString(R.string.operation_successed).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Cancelling must send "cancel" to the network after the two requests and end with the
        // success toast.
        assertEquals("[*6363#, 2, cancel]", net.received.toString());
    }

    @Test
    public void aSilentNetworkEndsTheSession() throws Exception {
        net.silent = true;
        send("*6363*3#");
        // With the network silent, the page must end the session itself with the termination
        // message, so this wait gets the file's longest limit.
        Screens.waitFor(() -> shown().contains("Session terminate by network!"), 20000);
    }
}
