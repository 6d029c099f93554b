package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.miStudy.fexplorer.FileEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.DiskPages;
import router.RouterStandIn;

/** The camera tiles, the camera tip, HTTP share and the local browsers, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraShareTest {
    RouterStandIn router;
    MetroMainAct main;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        File disk = DiskPages.rootOf(router);
        // Seeds /Camera with a Photos folder and shot.jpg, which the tests expect listed as
        // [Photos, shot.jpg].
        new File(disk, "Camera/Photos").mkdirs();
        Files.write(new File(disk, "Camera/shot.jpg").toPath(), new byte[]{1});
        router.status.put("login", "1");
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    /** Builds the activity that from started last and waits for its list to show path. */
    static List<String> listing(Activity from, String path) throws Exception {
        // Takes the next intent started by from, so it is called once per started browser, in
        // start order.
        Activity a = Robolectric.buildActivity(FileAct_Imi.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TextView bar = (TextView) a.findViewById(R.id.current_path_pane);
        ListView list = (ListView) a.findViewById(R.id.file_path_list);
        // Needs a non-empty list; an empty folder never satisfies this wait.
        Screens.waitFor(() -> bar.getText().toString().equals(path) && list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        List<String> names = new ArrayList<String>();
        // Items are read as FileEntry, so the adapter must hold that type.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FileEntry) list.getAdapter().getItem(i)).name);
        return names;
    }

    /**
     * Appends every view of type under v, in pre-order with v first, to out and returns out.
     */
    static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            views(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** Fills the share form (url, user, password) and confirms. */
    static void fillShare(Activity form, String url, String user, String pass) {
        // Relies on the form's first three EditTexts being url, user and password, in that order,
        // and on its first Button confirming.
        List<EditText> edits = views(form.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        edits.get(0).setText(url);
        edits.get(1).setText(user);
        edits.get(2).setText(pass);
        views(form.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
    }

    @Test
    public void lanCameraTileAndTipOpenTheCameraFolderOrTheCache() throws Exception {
        // The LAN camera tile reaches the folder listing only with storage login in place.
        router.sdLogin = true;
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.wifi_camera.ordinal());
        assertEquals("[Photos, shot.jpg]", listing(main, "/Camera/").toString());
        // A successful tip with the path /Camera/Photos/ opens that folder on click.
        main.cameraTip.setPath(true, "/Camera/Photos/");
        main.cameraTip.showSuccess("");
        main.cameraTip.performClick();
        // Written after the click but before listing builds the browser, so p.jpg is on disk when
        // the folder loads.
        Files.write(new File(DiskPages.rootOf(router), "Camera/Photos/p.jpg").toPath(), new byte[]{2});
        assertEquals("[p.jpg]", listing(main, "/Camera/Photos/").toString());
        new File(UiUtils.getCameraCachePath()).mkdirs();
        Files.write(new File(UiUtils.getCameraCachePath(), "kept.jpg").toPath(), new byte[]{3});
        // After a LAN failure, the tip opens the local camera cache instead, listed under its path
        // plus a trailing slash.
        main.cameraTip.showFailure(SideTipLayout_Camera.Source.lan);
        main.cameraTip.performClick();
        String cache = new File(UiUtils.getCameraCachePath()).getPath() + "/";
        assertEquals("[kept.jpg]", listing(main, cache).toString());
        // A long press on the tile offers "view cache".
        View tile = null;
        for (TextView t : views(main.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
            if (t.getText().toString().equals(main.getString(R.string.components_item_lancamera))) tile = t;
        while (!tile.isLongClickable()) tile = (View) tile.getParent();
        tile.performLongClick();
        for (Button b : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, new ArrayList<Button>()))
            if (b.getText().toString().equals(main.getString(R.string.quickaccess_longclicktoviewcache))) b.performClick();
        assertEquals("[kept.jpg]", listing(main, cache).toString());
    }

    @Test
    public void lanCameraTileWithoutTheStorageLoginTellsTheUserAndCloses() throws Exception {
        // Without sdLogin set, the browser opens but reports the lost authorisation.
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.wifi_camera.ordinal());
        Activity disk = Robolectric.buildActivity(FileAct_Imi.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.auth_lost).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000);
        // Only one alert may be showing; any other AlertDialog that was shown must already be
        // dismissed.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertTrue(!(shown instanceof AlertDialog) || shown == ShadowAlertDialog.getLatestAlertDialog() || !shown.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(disk::isFinishing, 5000);
    }

    @Test
    public void internetCameraIsConfiguredThenLogsInToTheShare() throws Exception {
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.internet_camera.ordinal());
        // Before configuration, the tile fails with an invalid-URL toast.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(main.getString(R.string.operationfailed) + " " + main.getString(R.string.w_invalidurl), ShadowToast.getTextOfLatestToast());
        Intent config = new Intent(main, HttpShareLoginAct.class)
                .putExtra(HttpShareLoginAct.MODE_EXTRA, HttpShareLoginAct.Mode.mode_config_access.ordinal());
        Activity form = Robolectric.buildActivity(HttpShareLoginAct.class, config).setup().get();
        // An empty URL is refused and the form stays open; router.example below is accepted and
        // the form finishes.
        fillShare(form, "", router.sdUser, router.sdPassword);
        assertEquals(main.getString(R.string.w_invalidurl), ShadowToast.getTextOfLatestToast());
        fillShare(form, "router.example", router.sdUser, router.sdPassword);
        assertTrue(form.isFinishing());
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.internet_camera.ordinal());
        // After configuration, the second tap logs into the share and starts the browser on
        // /Camera/.
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        assertEquals("[Photos, shot.jpg]", listing(main, "/Camera/").toString());
    }

    @Test
    public void httpShareTileLogsInAndBrowsesTheShare() throws Exception {
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.http_share.ordinal());
        Activity form = Robolectric.buildActivity(HttpShareLoginAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A wrong password leaves the form open, with a toast beginning with the failure string.
        fillShare(form, "http://router.example/", router.sdUser, "wrong");
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.operationfailed)));
        fillShare(form, "http://router.example/", router.sdUser, router.sdPassword);
        // With the right credentials, the form, not main, starts the browser, which opens at the
        // share root holding only Camera.
        Screens.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null, 10000);
        assertEquals("[Camera]", listing(form, "/").toString());
    }
}
