/*
 * Checks the crime map screen: its List and Map tabs, the order of incidents and their date
 * headers, their icons and markers, and the incident detail it opens. Each test either uses the
 * stub server's default data or calls openOn, which writes a generated crimes.json into a
 * temporary folder and restarts the server on it. openOn puts the server back on the default data
 * folder in a finally block, so later tests see the usual incidents. open and openOn both return
 * only after the screen's loading dialog has closed, and assertIncident builds the detail screen
 * from a started intent and compares four of its fields.
 */
package com.dravenor.PDPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenor.PDPublic.Adapters.CrimeMapsListAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class CrimeMapsTest {

    /**
     * TemporaryFolder hands out a new folder for each test and deletes it afterwards, so generated
     * feeds never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts CrimeMapsActivity and waits until the data is in and its dialog closed. */
    private CrimeMapsActivity open(Intent intent) throws Exception {
        CrimeMapsActivity maps = Robolectric.buildActivity(CrimeMapsActivity.class, intent).setup().get();
        // The incidents load asynchronously; until the dialog closes, the list and map can still
        // be empty.
        TestSupport.waitFor(() -> !maps.dialog.isShowing());
        return maps;
    }

    /** Opens it on incidents served from a folder of this test (titles and datetimes repeat cyclically; the first has no place). */
    private CrimeMapsActivity openOn(String[] titles, String... datetimes) throws Exception {
        File dir = tmp.newFolder();
        // The incident count is the longer of the two arrays, and the shorter one repeats through
        // the modulo; for example, one title and five datetimes give five incidents, all titled
        // "Theft".
        String[] incidents = new String[Math.max(titles.length, datetimes.length)];
        for (int i = 0; i < incidents.length; i++) {
            // %3$s reuses the third argument, so latitude equals longitude: both are empty for
            // incident 0 and "0" for every other incident.
            incidents[i] = String.format("{\"incident_description\":\"%s\",\"incident_datetime\":\"%s\",\"longitude\":\"%s\",\"latitude\":\"%3$s\","
                    + "\"incident_id\":\"\",\"incident_type_primary\":\"\",\"address_1\":\"\",\"case_number\":\"\",\"city\":\"\",\"state\":\"\"}",
                    titles[i % titles.length], datetimes[i % datetimes.length], i == 0 ? "" : "0");
        }
        Files.write(new File(dir, "crimes.json").toPath(), ("[" + String.join(",", incidents) + "]").getBytes("UTF-8"));
        // The server must serve the generated folder before open runs, because the activity
        // fetches its data during setup.
        TestSupport.restart(dir);
        try {
            return open(new Intent(RuntimeEnvironment.getApplication(), CrimeMapsActivity.class));
        } finally {
            // Restoring right after open is enough because open has already waited for the data;
            // the finally block also restores when open throws.
            TestSupport.restart(new File("stubs/server/data"));
        }
    }

    private static void assertIncident(Intent intent, String typeDateCaseAddress) {
        // The component is checked first so a wrong intent fails here rather than when the detail
        // activity is built.
        assertEquals(CrimeMapsIncident.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(CrimeMapsIncident.class, intent).setup().get();
        String shown = "";
        for (int id : new int[]{R.id.crimeIncidentType, R.id.crimeIncidentDate, R.id.crimeIncidentCaseNumber, R.id.crimeIncidentAddress}) {
            shown += "|" + ((TextView) a.findViewById(id)).getText();
        }
        // Every field adds a leading "|", so substring(1) drops the first one; the result looks
        // like "type|date|case|address".
        assertEquals(typeDateCaseAddress, shown.substring(1));
    }

    @Test
    public void crimeMapsTileShowsListAndMapAndOpensTheIncident() throws Exception {
        TestSupport.server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CrimeMapsActivity maps = open(TestSupport.tapTile(home, "Crime Maps"));

        TabLayout tabs = maps.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("List|Map", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText());

        // newest first; a sticky header only where the date changes; one marker per incident
        String[][] rows = {
                {"Vehicle Burglary", "1800 BLOCK SHAW AVE", "2020-06-30"}, {"Theft", "200 BLOCK 5TH ST", "2020-06-30"},
                {"Vehicle Burglary", "900 BLOCK HERNDON AVE", "2020-06-29"}, {"Theft", "400 BLOCK POLLASKY AVE", "2020-06-28"},
                {"Hit-Run", "CLOVIS AVE / BARSTOW AVE", "2020-06-27"}};
        ListView list = ((StickyListHeadersListView) maps.findViewById(R.id.crimeMapsList)).getWrappedList();
        // Selecting the Map tab creates its page; that page is taken as the second fragment in the
        // activity's fragment manager.
        tabs.getTabAt(1).select();
        CrimeMapsMapFragment page = (CrimeMapsMapFragment) maps.getSupportFragmentManager().getFragments().get(1);
        GoogleMap map = ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
        // The info-window listener being set is used as the sign that the map page has finished
        // adding its markers.
        TestSupport.waitFor(() -> map.getOnInfoWindowClickListener() != null);
        assertEquals(rows.length, list.getAdapter().getCount());
        assertEquals(rows.length, map.getMarkers().size());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertTrue(TestSupport.showsText(row, rows[i][0]) && TestSupport.showsText(row, rows[i][1]));
            // Row 1 has the same date as row 0, so it has no header of its own; that is the only
            // row where the date text is missing.
            assertEquals(i != 1, TestSupport.showsText(row, rows[i][2]));
            ImageView icon = row.findViewById(R.id.crimeMapsIncidentIcon);
            // assertSame demands the same Bitmap instance, so list icons and marker icons share
            // one bitmap per category from the static crimeCategory map.
            assertSame(CrimeMapsActivity.crimeCategory.get(rows[i][0]).getIcon(), ((BitmapDrawable) icon.getDrawable()).getBitmap());
            Marker m = map.getMarkers().get(i);
            // Title and snippet are compared joined, for example "Hit-Run" + "CLOVIS AVE / BARSTOW
            // AVE".
            assertEquals(rows[i][0] + rows[i][1], m.getTitle() + m.getSnippet());
            assertSame(CrimeMapsActivity.crimeCategory.get(rows[i][0]).getIcon(), m.getIcon().getBitmap());
        }
        Marker hitRun = map.getMarkers().get(4);
        // The position is compared as text, so the doubles must print exactly these digits.
        assertEquals("36.8147,-119.7104", hitRun.getPosition().latitude + "," + hitRun.getPosition().longitude);

        // Position 2 is the third row, the 2020-06-29 burglary.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertIncident(shadowOf(maps).getNextStartedActivity(), "Vehicle Burglary|2020-06-29|20-18950|900 BLOCK HERNDON AVE");
        // The listener is called directly, as a tap on the marker's info window would.
        map.getOnInfoWindowClickListener().onInfoWindowClick(hitRun);
        assertIncident(shadowOf(maps).getNextStartedActivity(), "Hit-Run|2020-06-27|20-18712|CLOVIS AVE / BARSTOW AVE");
    }

    @Test
    public void newestDateFirstWithOneHeaderPerDate() throws Exception {
        // The datetimes are unsorted and two fall on 2020-01-02 at different hours; 23:59 on
        // 2019-12-31 checks that a late time stays on its own day.
        CrimeMapsActivity maps = openOn(new String[]{"Theft"}, "2019-12-31T23:59:00", "2020-01-02T08:00:00",
                "2020-01-10T00:30:00", "2020-01-02T21:15:00", "2019-02-01T12:00:00");
        StickyListHeadersListView list = maps.findViewById(R.id.crimeMapsList);
        CrimeMapsListAdapter adapter = (CrimeMapsListAdapter) list.getAdapter();
        String[] dates = {"2020-01-10", "2020-01-02", "2020-01-02", "2019-12-31", "2019-02-01"};
        for (int i = 0; i < dates.length; i++) {
            assertTrue(TestSupport.showsText(adapter.getHeaderView(i, null, list), dates[i]));
            // Only i == 2 shares a header id with the row before it: both rows are dated
            // 2020-01-02, so the header id depends on the date and not on the time.
            assertEquals(i == 2, i > 0 && adapter.getHeaderId(i) == adapter.getHeaderId(i - 1));
        }
    }

    @Test
    public void abbreviationsTakeInitialsBySpacesThenHyphensThenSlashes() throws Exception {
        // titles of this test only (crimeCategory is static and never cleared), so these entries are made here
        String[] titles = {"Drunk In Public", "Assault 2nd degree", "Hit-Run Felony", "Shots-Fired", "Assault/Battery", "trespass", " ", "Run  Away"};
        // One datetime is repeated for all eight titles; only the categories this creates matter
        // here.
        openOn(titles, "2020-06-30T10:00:00");
        String abbr = "";
        for (String t : titles) {
            abbr += " " + CrimeMapsActivity.crimeCategory.get(t).getAbbr();
        }
        // The abbreviations are joined with a leading space each, so the lone-space title, whose
        // abbreviation is empty, shows up as the double space before "RA".
        assertEquals(" DI AD HF SF AB T  RA", abbr);
    }
}
