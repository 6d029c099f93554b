/*
 * Exercises the SMS screens against the inbox and outbox that SmsPages keeps on RouterStandIn.
 * Tests fill the boxes, open the message list from the sms tile, and go on to the conversation,
 * compose and settings pages. Lists are compared as the texts every row shows, so order, grouping
 * and date strings are checked together. Child pages are started for a result, and the tests hand
 * that result back to the list with receiveResult so that it reloads.
 */
package com.pages.other.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import router.RouterStandIn;
import router.SmsPages;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** The SMS jobs, from the main screen's sms tile against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    RouterStandIn router;
    SmsPages sms;
    MetroMainAct main;
    SMSActivityMain list;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        sms = SmsPages.of(router);
        main = Screens.startMain();
        router.status.put("login", "1");
    }

    @After
    public void stop() {
        router.stop();
    }

    SMSActivityMain openList() throws Exception {
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.sms.ordinal());
        list = Robolectric.buildActivity(SMSActivityMain.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The adapter stays null until the list has read the router, so its presence marks the
        // first load as done.
        Screens.waitFor(() -> list.smsAdapter != null, 10000);
        return list;
    }

    /** The texts each row shows. */
    static List<List<String>> rows(ListView lv) {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Each row is built afresh with a null convertView and read with Screens.texts. A null
        // adapter gives an empty list, which is what an emptied box is compared against.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            rows.add(Screens.texts(lv.getAdapter().getView(i, null, lv)));
        return rows;
    }

    static List<String> row(String... texts) {
        return Arrays.asList(texts);
    }

    static void waitForRows(ListView lv, List<?> expected) throws Exception {
        // The whole row list must be equal, so any extra, missing or reordered row keeps the wait
        // going.
        Screens.waitFor(() -> rows(lv).equals(expected), 10000);
    }

    static <T extends Activity> T open(Class<T> cls, Activity from) {
        // Works only for activities started for a result, since the intent comes from
        // getNextStartedActivityForResult.
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    static void waitForToast(Activity a, int text) throws Exception {
        Screens.waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void listShowsBothBoxesNewestFirstByNumberWithUnreadMarked() throws Exception {
        // One row per number, showing that number's newest message from either box: the 03-02
        // reply puts 0300111 above 0300222's 01-02 text. Status 1 on 0300111's message leaves
        // marker v1 hidden, while 0300222's message keeps its default status and shows it.
        sms.deliver("0300111", "Hi from A", "01-02-2026 10:00:00").status = 1;
        sms.deliver("0300222", "Hello from B", "01-02-2026 11:00:00");
        sms.store(sms.outbox, "0300111", "Reply to A", "03-02-2026 08:00:00", 1);
        openList();
        assertEquals("SMS", list.getActionBar().getTitle().toString());
        waitForRows(list.listView, Arrays.asList(row("0300111", "03-02-2026 08:00:00", "Reply to A"),
                row("0300222", "01-02-2026 11:00:00", "Hello from B")));
        assertEquals(View.GONE, list.smsAdapter.getView(0, null, list.listView).findViewById(R.id.v1).getVisibility());
        assertEquals(View.VISIBLE, list.smsAdapter.getView(1, null, list.listView).findViewById(R.id.v1).getVisibility());
    }

    @Test
    public void textWithAnEntityNameShowsAsWritten() throws Exception {
        // The row must show the literal "&lt;3", so the text must not be decoded as HTML before
        // display.
        sms.deliver("0300111", "Write &lt;3 as <3", "01-02-2026 10:00:00");
        openList();
        waitForRows(list.listView, Arrays.asList(row("0300111", "01-02-2026 10:00:00", "Write &lt;3 as <3")));
    }

    SMSActivityNext openConversation() throws Exception {
        sms.deliver("0300111", "First", "01-02-2026 10:00:00");
        sms.store(sms.outbox, "0300111", "Second", "01-02-2026 10:05:00", 1);
        sms.deliver("0300111", "Third", "01-02-2026 10:10:00");
        // Tapping the first row opens that number's conversation, which lists every message oldest
        // first, each with its direction.
        openList().listView.performItemClick(null, 0, 0);
        SMSActivityNext next = open(SMSActivityNext.class, list);
        assertEquals("0300111", next.getActionBar().getTitle().toString());
        assertEquals(Arrays.asList(row("01-02-2026 10:00:00", "Received", "First"),
                row("01-02-2026 10:05:00", "Sent", "Second"), row("01-02-2026 10:10:00", "Received", "Third")),
                rows(next.listView));
        return next;
    }

    @Test
    public void conversationRepliesAndTheListReloads() throws Exception {
        SMSActivityNext next = openConversation();
        char[] tooLong = new char[300];
        Arrays.fill(tooLong, 'x');
        next.replyEdit.setText(new String(tooLong));
        // A 300-character text is cut to 268 characters, the most the reply field keeps.
        assertEquals(268, next.replyEdit.length());
        next.replyEdit.setText("Thanks");
        next.sendButton.performClick();
        Screens.waitFor(next::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
        assertEquals("0300111", sms.outbox.get(0).number);
        assertEquals("Thanks", sms.outbox.get(0).text);
        // The list reloads only when it gets the result, so the reply page's OK is passed back.
        // The row then carries the outbox message's own time.
        shadowOf(list).receiveResult(next.getIntent(), Activity.RESULT_OK, null);
        waitForRows(list.listView, Arrays.asList(row("0300111", sms.outbox.get(0).time, "Thanks")));
    }

    @Test
    public void conversationCopiesAndDeletes() throws Exception {
        SMSActivityNext next = openConversation();
        // Position 1 is the sent "Second"; copying puts its text on the clipboard and closes the
        // selection bar.
        next.listView.getOnItemLongClickListener().onItemLongClick(next.listView, null, 1, 1);
        assertEquals(View.VISIBLE, next.selectionBar.getVisibility());
        next.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) next.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, next.selectionBar.getVisibility());

        // Deleting position 0 removes "First" from the router's inbox, leaves two rows, and sets
        // RESULT_OK so the list can reload.
        next.listView.getOnItemLongClickListener().onItemLongClick(next.listView, null, 0, 0);
        next.deleteButton.performClick();
        waitForToast(next, R.string.operation_succeeds);
        assertEquals(2, rows(next.listView).size());
        assertEquals(1, sms.inbox.size());
        assertEquals("Third", sms.inbox.get(0).text);
        assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
    }

    @Test
    public void aDeleteTheInboxRefusesIsReported() throws Exception {
        sms.deliver("0300111", "In", "01-02-2026 10:00:00");
        sms.store(sms.outbox, "0300111", "Out", "01-02-2026 11:00:00", 1);
        openList();
        waitForRows(list.listView, Arrays.asList(row("0300111", "01-02-2026 11:00:00", "Out")));
        // The inbox is emptied on the router after the list has loaded, so deleting the thread
        // targets messages no longer there, and the list must show the failure toast.
        sms.inbox.clear();
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 0, 0);
        list.deleteButton.performClick();
        waitForToast(list, R.string.getting_data_failed);
    }

    @Test
    public void newMessageNeedsANumberAndATextThenGoesToTheOutbox() throws Exception {
        openList();
        shadowOf(list).clickMenuItem(R.id.action_new);
        SMSActivityNew compose = open(SMSActivityNew.class, list);
        assertEquals(list.getString(R.string.sms_createnewmessage), compose.getActionBar().getTitle().toString());
        // Sending with no number, then with a number but no text, each stops at its own toast, and
        // nothing reaches the outbox.
        compose.sendButton.performClick();
        assertEquals(list.getString(R.string.sms_number_empty), ShadowToast.getTextOfLatestToast());
        compose.numberEdit.setText("0300999");
        compose.sendButton.performClick();
        assertEquals(list.getString(R.string.sms_text_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(sms.outbox.isEmpty());

        compose.textEdit.setText("Hello");
        compose.sendButton.performClick();
        Screens.waitFor(compose::isFinishing, 10000);
        assertEquals(list.getString(R.string.operation_succeeds), ShadowToast.getTextOfLatestToast());
        assertEquals("Hello", sms.outbox.get(0).text);
        // The compose page's own result code is passed on, so the list reloads only on the result
        // that page set.
        shadowOf(list).receiveResult(compose.getIntent(), shadowOf(compose).getResultCode(), null);
        waitForRows(list.listView, Arrays.asList(row("0300999", sms.outbox.get(0).time, "Hello")));
    }

    @Test
    public void deleteSelectedAcrossTwoPagesCancelAndDeleteAll() throws Exception {
        // 27 messages in all: 25 from 0300555 timed 10:00 to 10:24, one later inbox text and one
        // outbox text. They group into three rows, newest first.
        for (int i = 0; i < 25; i++) sms.deliver("0300555", "Note " + i, String.format("01-02-2026 10:%02d:00", i));
        sms.deliver("0300666", "Late", "01-02-2026 12:00:00");
        sms.store(sms.outbox, "0300777", "Out", "01-02-2026 11:00:00", 1);
        openList();
        List<List<String>> all = Arrays.asList(row("0300666", "01-02-2026 12:00:00", "Late"),
                row("0300777", "01-02-2026 11:00:00", "Out"), row("0300555", "01-02-2026 10:24:00", "Note 24"));
        waitForRows(list.listView, all);

        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 2, 2);
        assertEquals(View.VISIBLE, list.bottomBar.getVisibility());
        // Cancel must hide the bar and leave both the rows and the router's 27 messages unchanged.
        list.cancelButton.performClick();
        assertEquals(View.GONE, list.bottomBar.getVisibility());
        assertEquals(all, rows(list.listView));
        assertEquals(27, sms.inbox.size() + sms.outbox.size());

        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 2, 2);
        // Deleting the 0300555 row must remove all 25 of its messages, leaving only "Late" in the
        // inbox.
        list.deleteButton.performClick();
        waitForToast(list, R.string.operation_succeeds);
        waitForRows(list.listView, all.subList(0, 2));
        assertEquals(1, sms.inbox.size());

        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 0, 0);
        // A long press and then a tap on the first row must leave the delete-all button showing;
        // pressing it must empty both boxes and the list.
        list.listView.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, list.deleteAllButton.getVisibility());
        list.deleteAllButton.performClick();
        waitForRows(list.listView, new ArrayList<Object>());
        assertTrue(sms.inbox.isEmpty() && sms.outbox.isEmpty());
    }

    @Test
    public void smsLayoutPageReadsTheBoxAndSmsSettingShowsItsNote() throws Exception {
        Intent intent = new Intent(main, CommonActivity.class)
                .putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SMSLayout.ordinal());
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // The SMSLayout content finishes itself with a success toast. The same intent is then
        // reused with only its CONTENT extra changed.
        Screens.waitFor(page::isFinishing, 10000);
        assertEquals(page.getString(R.string.operation_succeeds), ShadowToast.getTextOfLatestToast());

        intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingSMSSetting.ordinal());
        CommonActivity setting = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        assertEquals("SMS Setting", setting.getTitle().toString());
        assertTrue(Screens.shows(setting, setting.getString(R.string.smssetting_note)));
    }
}
