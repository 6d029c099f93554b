/*
 * Drives the network operators page against RouterStandIn. Each test first sets the device's
 * roaming, SIM, selection mode or registration fields, then opens the page through the settings
 * menu. It clicks radio buttons or the search and checks both the screen and the fields the router
 * ends up with. The radios are found by the plain view ids 1 to 4, and operators are picked by the
 * "name" each list row's map holds.
 */
package com.pages.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.CommonActivity;
import com.zennora.set.Preferencetest;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.OtherPages;
import router.RouterStandIn;
import zallaVel.MetroMainAct;
import zallaVel.QuickAccessLayout;
import zallaVel.Screens;

/** Network operators from the settings menu's Operators entry against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PageNetworkOperatorsTest {
    RouterStandIn router;
    OtherPages device;
    MetroMainAct main;
    CommonActivity page;

    @Before
    public void start() throws Exception {
        router = new RouterStandIn().start(80);
        device = OtherPages.of(router);
        router.status.put("login", "1");
        main = Screens.startMain();
    }

    @After
    public void stop() {
        router.stop();
    }

    /** Settings tile, then the Operators entry; waits until the page has read the router. */
    void open() throws Exception {
        main.onQuickAccessClick(-1, QuickAccessLayout.ComponentType.setting.ordinal());
        Preferencetest menu = Robolectric.buildActivity(Preferencetest.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceScreen screen = menu.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference entry = screen.getPreference(i);
            // Entries are matched by their displayed title against the string resource, so the
            // page opens only if the menu lists exactly that title.
            if (entry.getTitle().toString().equals(menu.getString(R.string.setting_advance_networkoperators))) menu.onPreferenceClick(entry);
        }
        // The menu starts the page for a result, so its intent is taken from
        // getNextStartedActivityForResult and not getNextStartedActivity.
        page = Robolectric.buildActivity(CommonActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        Screens.waitFor(() -> radio(1).isChecked() || radio(2).isChecked(), 10000);
    }

    /**
     * Looks a radio up by the numeric view id it is given, so the page must keep the ids 1 to 4
     * for these tests to find them.
     */
    RadioButton radio(int command) {
        return (RadioButton) page.findViewById(command);
    }

    @Test
    public void showsTheStateAndSavesSelectionAndRoaming() throws Exception {
        // With roaming at "1" the page must show the connected text. Tapping radio 4 must set mode
        // to "1" and leave 4 checked, and tapping radio 1 must then set roaming to "0" with the
        // success toast.
        device.roam = "1";
        open();
        assertTrue(Screens.shows(page, page.getString(R.string.network_operators_connected_str)));
        radio(4).performClick();
        Screens.waitFor(() -> "1".equals(device.mode) && radio(4).isChecked(), 10000);
        radio(1).performClick();
        Screens.waitFor(() -> "0".equals(device.roam), 10000);
        assertEquals(page.getString(R.string.operation_succeeds), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingSim() throws Exception {
        // A simState of "-1" must bring the no-UIM text and disable radios 3 and 4, even with
        // roaming on.
        device.simState = "-1";
        device.roam = "1";
        open();
        assertTrue(Screens.shows(page, page.getString(R.string.pinsetting_nouim)));
        assertFalse(radio(3).isEnabled());
        assertFalse(radio(4).isEnabled());
    }

    void clickSearch() {
        // Finds the search button by its label among the window's touchable views; every match is
        // clicked.
        for (View v : page.getWindow().getDecorView().getTouchables())
            if (v instanceof Button && ((Button) v).getText().equals(page.getString(R.string.networkoperatorssetting_serach)))
                v.performClick();
    }

    /** Roaming abroad with manual selection and no network. */
    void openManualWithoutANetwork() throws Exception {
        device.roam = "1";
        device.mode = "1";
        device.registeredOn = -1;
        open();
    }

    /** Searches, then taps an operator's row. */
    void search(String name) throws Exception {
        openManualWithoutANetwork();
        clickSearch();
        ListView list = (ListView) page.findViewById(R.id.lv);
        // The search counts as done when the adapter holds four operators and the wanted name is
        // on screen.
        Screens.waitFor(() -> list.getAdapter().getCount() == 4 && Screens.shows(page, name), 10000);
        for (int i = 0; i < 4; i++)
            if (((Map<?, ?>) list.getAdapter().getItem(i)).get("name").equals(name)) shadowOf(list).performItemClick(i);
    }

    @Test
    public void registersOnAChosenOperator() throws Exception {
        search("Roam One(WCDMA)");
        Screens.waitFor(() -> page.getString(R.string.operation_succeeds).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Choosing "Roam One(WCDMA)" must set registeredOn to 1 and keep mode at "1".
        assertEquals(1, device.registeredOn);
        assertEquals("1", device.mode);
    }

    @Test
    public void aSearchThatTheRouterNoLongerAnswersClosesThePage() throws Exception {
        openManualWithoutANetwork();
        // With the router stopped before the tap, the search gets no answer, and the page must
        // finish itself.
        router.stop();
        clickSearch();
        Screens.waitFor(page::isFinishing, 10000);
    }

    @Test
    public void aForbiddenOperatorGoesBackToAutomatic() throws Exception {
        search("Barred Tel(GSM/GPRS)");
        // A barred operator must bring the forbidden toast, then fall back to mode "0" with radio
        // 3 checked and registeredOn at 0.
        Screens.waitFor(() -> page.getString(R.string.networkoperatorssetting_operators_forbitten).equals(ShadowToast.getTextOfLatestToast()), 10000);
        Screens.waitFor(() -> "0".equals(device.mode), 10000);
        assertTrue(radio(3).isChecked());
        assertEquals(0, device.registeredOn);
    }
}
