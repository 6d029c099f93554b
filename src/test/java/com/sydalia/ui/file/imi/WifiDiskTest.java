/*
 * Exercises the Wi-Fi disk browser FileAct_Imi against a RouterStandIn on port 80. Before each
 * test, real files are written into the router's disk folder from DiskPages.rootOf. openDisk goes
 * through the tile, the storage LoginActivity and its result back to the main screen, then builds
 * the browser from the intent that follows. Static helpers read the list and path bar, tap rows by
 * name, and wait for loading or upload dialogs to close. Tests cover browsing, downloads into
 * FileDownloader.downloadDir, multi-file, folder and single uploads, the category grid and search,
 * each checked against the files on disk.
 */
package com.sydalia.ui.file.imi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pages.ussd.LoginActivity;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.common.MyGridView;
import com.sydalia.ui.file.download.FileDownloader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.miStudy.fexplorer.FileEntry;

import router.DiskPages;
import router.RouterStandIn;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** The Wi-Fi disk browser, from the wifi_disk tile against the router stand-in's disk. */
@RunWith(RobolectricTestRunner.class)
public class WifiDiskTest {
    RouterStandIn router;
    MetroMainAct main;
    File disk;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        // The browser lists this folder: music holding subfolder old and the 3-byte a.mp3, plus
        // notes.txt holding the 5 bytes of hello.
        disk = DiskPages.rootOf(router);
        new File(disk, "music/old").mkdirs();
        Files.write(new File(disk, "music/a.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(disk, "notes.txt").toPath(), "hello".getBytes("UTF-8"));
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    /** Taps the tile, logs in to the storage (no admin session) and returns the browser it opens. */
    FileAct_Imi openDisk() throws Exception {
        // This is a static field of MetroMainAct, so it is reset before each walk through the tile
        // rather than left from an earlier test.
        MetroMainAct.sdcardLoginChecked = false;
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.wifi_disk.ordinal());
        // The tile starts the login for a result; its intent both builds LoginActivity and is
        // passed back with receiveResult below.
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.edtUsername)).setText(router.sdUser);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(router.sdPassword);
        login.findViewById(R.id.btnLog).performClick();
        // The login counts as done once the login screen is finishing.
        Screens.waitFor(login::isFinishing, 10000);
        // Result code 1000 with no data is handed to the main screen, and the next activity it
        // starts is the browser.
        shadowOf(main).receiveResult(toLogin, 1000, null);
        FileAct_Imi fai = Robolectric.buildActivity(FileAct_Imi.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The browser first opens at the root path, /.
        waitLoaded(fai, "/");
        return fai;
    }

    static FileViewActivity_HTTP view(FileAct_Imi fai) {
        // The cast gives access to the HTTP view that owns the category grid.
        return (FileViewActivity_HTTP) fai.fileView;
    }

    /** Waits until the path bar shows path and the list is filled; returns the names listed. */
    static List<String> waitLoaded(FileAct_Imi fai, String path) throws Exception {
        TextView bar = (TextView) fai.findViewById(R.id.current_path_pane);
        ListView list = (ListView) fai.findViewById(R.id.file_path_list);
        // The folder counts as loaded only when the path bar equals path exactly, the list has an
        // adapter with at least one row, and no LoadingDialog is showing; an empty folder
        // therefore never counts as loaded.
        Screens.waitFor(() -> path.equals(bar.getText().toString()) && list.getAdapter() != null
                && list.getAdapter().getCount() > 0 && (LoadingDialog.getDialog() == null || !LoadingDialog.getDialog().isShowing()), 10000);
        return names(fai);
    }

    static List<String> names(FileAct_Imi fai) {
        ListView list = (ListView) fai.findViewById(R.id.file_path_list);
        List<String> names = new ArrayList<String>();
        // Collects the name of each row's FileEntry in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FileEntry) list.getAdapter().getItem(i)).name);
        return names;
    }

    static void tap(FileAct_Imi fai, String name) {
        ListView list = (ListView) fai.findViewById(R.id.file_path_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((FileEntry) list.getAdapter().getItem(i)).name.equals(name)) list.performItemClick(null, i, i);
    }

    @Test
    public void browseOpensFoldersGoesUpAndBackLeaves() throws Exception {
        FileAct_Imi fai = openDisk();
        // Folders come before files: music before notes.txt, and in /music/, old before a.mp3.
        assertEquals("[music, notes.txt]", waitLoaded(fai, "/").toString());
        tap(fai, "music");
        assertEquals("[old, a.mp3]", waitLoaded(fai, "/music/").toString());
        fai.findViewById(R.id.path_pane_up_level).performClick();
        assertEquals("[music, notes.txt]", waitLoaded(fai, "/").toString());
        // At the root, it takes two back presses before the browser is finishing.
        fai.onBackPressed();
        fai.onBackPressed();
        assertTrue(fai.isFinishing());
    }

    @Test
    public void downloadKeepsAnExistingNameAndCancelDeletesThePart() throws Exception {
        // 20 << 20 is 20 MiB of zeros, the file whose download is cancelled below.
        Files.write(new File(disk, "big.bin").toPath(), new byte[20 << 20]);
        FileAct_Imi fai = openDisk();
        File dir = new File(FileDownloader.downloadDir);
        // Downloading notes.txt twice keeps the existing copy; the second is saved as notes 1.txt,
        // and each must hold the 5 bytes of hello and end with the success toast and the dialog
        // closed.
        for (String name : new String[]{"notes.txt", "notes 1.txt"}) {
            tap(fai, "notes.txt");
            Screens.waitFor(() -> new File(dir, name).length() == 5 && !ShadowDialog.getLatestDialog().isShowing(), 10000);
            assertEquals(fai.getString(R.string.operation_succeeds), ShadowToast.getTextOfLatestToast());
            assertArrayEquals("hello".getBytes("UTF-8"), Files.readAllBytes(new File(dir, name).toPath()));
        }
        // With the latch at 1, the router holds back big.bin until countDown; the dialog is
        // cancelled while the partial file exists, and once the router is released that file must
        // disappear.
        DiskPages stalled = DiskPages.of(router);
        stalled.hold = new CountDownLatch(1);
        tap(fai, "big.bin");
        Screens.waitFor(() -> new File(dir, "big.bin").exists(), 10000);
        ShadowDialog.getLatestDialog().cancel();
        stalled.hold.countDown();
        Screens.waitFor(() -> !new File(dir, "big.bin").exists(), 10000);
    }

    @Test
    public void uploadSeveralFilesThenAFolder() throws Exception {
        File local = Files.createTempDirectory("phone").toFile();
        byte[] photo = new byte[300000];
        new java.util.Random(1).nextBytes(photo);
        Files.write(new File(local, "photo.jpg").toPath(), photo);
        Files.write(new File(local, "todo.txt").toPath(), "milk".getBytes("UTF-8"));
        new File(local, "trip").mkdir();
        Files.write(new File(local, "trip/map.png").toPath(), photo);
        FileAct_Imi fai = openDisk();
        tap(fai, "music");
        waitLoaded(fai, "/music/");
        // The menu's multi upload opens the multi-choose picker: go to the folder, tap two files, confirm.
        MenuItem upload = shadowOf(fai).getOptionsMenu().findItem(FileViewActivity_HTTP.MENU_UPLOAD_MULTI);
        // The multi-upload entry's title is checked, then the entry is clicked by its id.
        assertEquals(fai.getString(R.string.operation_upload_multi), upload.getTitle().toString());
        shadowOf(fai).clickMenuItem(upload.getItemId());
        // The picker is itself a FileAct_Imi started for a result; its intent is kept to pair the
        // result with it later.
        Intent pick = shadowOf(fai).getNextStartedActivityForResult().intent;
        FileAct_Imi picker = Robolectric.buildActivity(FileAct_Imi.class, pick).setup().get();
        for (String name : (local.getPath() + "/todo.txt").substring(1).split("/")) {
            Screens.waitFor(() -> names(picker).contains(name), 10000);
            tap(picker, name);
        }
        tap(picker, "photo.jpg");
        assertEquals(picker.getString(R.string.multi_select_title, 2), picker.getTitle().toString());
        shadowOf(picker).clickMenuItem(FileViewActivity_MultiChoose.MENU_CONFIRM);
        // The picker's result intent is delivered to the browser under the original pick intent.
        shadowOf(fai).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The reloaded music list has 4 rows, with the new files after old and a.mp3, and each
        // upload matches its local bytes.
        assertEquals("[old, a.mp3, todo.txt, photo.jpg]", waitUpload(fai, 4).toString());
        assertEquals(fai.getString(R.string.operation_succeeds), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(photo, Files.readAllBytes(new File(disk, "music/photo.jpg").toPath()));
        assertEquals("milk", new String(Files.readAllBytes(new File(disk, "music/todo.txt").toPath()), "UTF-8"));
        // A folder: sd_new.xml makes it, then its files follow.
        ArrayList<String> folder = new ArrayList<String>();
        folder.add(new File(local, "trip").getPath());
        // onActivityResult is called directly with request code 1 and a FILE_PATH list holding
        // only the folder path.
        fai.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("FILE_PATH", folder));
        // trip is listed among the folders after old, and map.png arrives inside it byte for byte.
        assertEquals("[old, trip, a.mp3, todo.txt, photo.jpg]", waitUpload(fai, 5).toString());
        assertArrayEquals(photo, Files.readAllBytes(new File(disk, "music/trip/map.png").toPath()));
        // One file, as the system picker gives it.
        File one = new File(local, "song.ogg");
        Files.write(one.toPath(), photo);
        // Request code 0 carries a single file as a file Uri in the intent's data, not as a path
        // list.
        fai.onActivityResult(0, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(one)));
        // song.ogg is added to music and matches its local bytes.
        assertEquals("[old, trip, a.mp3, song.ogg, todo.txt, photo.jpg]", waitUpload(fai, 6).toString());
        assertArrayEquals(photo, Files.readAllBytes(new File(disk, "music/song.ogg").toPath()));
    }

    /** Waits until the upload dialog is gone and the reloaded list has count rows. */
    static List<String> waitUpload(FileAct_Imi fai, int count) throws Exception {
        ListView list = (ListView) fai.findViewById(R.id.file_path_list);
        // The list must reach count rows and the latest dialog must be closed before the full load
        // check for /music/ runs; the limit is 15000.
        Screens.waitFor(() -> list.getAdapter().getCount() == count && !ShadowDialog.getLatestDialog().isShowing(), 15000);
        return waitLoaded(fai, "/music/");
    }

    /** Taps a category of the grid (second segment) and returns the browser it opens. */
    static FileAct_Imi category(FileAct_Imi fai, int item) {
        ((ViewGroup) fai.findViewById(R.id.segment)).getChildAt(1).performClick();
        // Clicking the segment bar's second child shows the HTTP view's category grid, and items
        // are clicked by position.
        MyGridView grid = view(fai).categoryGrid;
        grid.performItemClick(null, item, item);
        // Item 5 opens a search input dialog instead of a browser, so null is returned and the
        // caller reads the dialog.
        if (item == 5) return null;
        Intent intent = shadowOf(fai).getNextStartedActivity();
        // The started intent carries the item index as the byte extra httpsrc; -1 here means the
        // extra is absent.
        assertEquals(item, intent.getByteExtra("httpsrc", (byte) -1));
        return Robolectric.buildActivity(FileAct_Imi.class, intent).setup().get();
    }

    @Test
    public void categoriesAndSearchListWhatTheDiskHolds() throws Exception {
        // b.MP3 sits in music/old with an upper-case extension, yet the audio category must list
        // it next to a.mp3.
        Files.write(new File(disk, "music/old/b.MP3").toPath(), new byte[]{4});
        FileAct_Imi fai = openDisk();
        assertEquals("[a.mp3, b.MP3]", waitLoaded(category(fai, 2), App.allAudiosLabel).toString());
        // Of the disk's files, only notes.txt is listed as a document.
        assertEquals("[notes.txt]", waitLoaded(category(fai, 4), App.allDocumentsLabel).toString());
        category(fai, 5);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText word = editText(input.getWindow().getDecorView());
        // Two inputs are refused: empty text and a 33-character word; each gives its toast and
        // leaves the dialog open, and getIdentifier resolves the toast strings by name.
        for (String[] bad : new String[][]{{"", "operation_name_empty"}, {"abcdefghijklmnopqrstuvwxyz0123456", "operation_name_too_long"}}) {
            word.setText(bad[0]);
            input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(fai.getString(fai.getResources().getIdentifier(bad[1], "string", fai.getPackageName())), ShadowToast.getTextOfLatestToast());
            assertTrue(input.isShowing());
        }
        // Searching for O must list old and notes.txt, the names that contain an o in either case,
        // under the label searchFileLabel plus /:O.
        word.setText("O");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = shadowOf(fai).getNextStartedActivity();
        FileAct_Imi found = Robolectric.buildActivity(FileAct_Imi.class, intent).setup().get();
        assertEquals("[old, notes.txt]", waitLoaded(found, App.searchFileLabel + "/:O").toString());
    }

    static EditText editText(android.view.View v) {
        // Searches depth-first and returns the first EditText found under v, or null; a child that
        // yields a match is searched a second time to return it.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (editText(((ViewGroup) v).getChildAt(i)) != null) return editText(((ViewGroup) v).getChildAt(i));
        return null;
    }
}
