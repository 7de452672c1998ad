/*
 * Robolectric tests for the alerts screens, run against a stub HTTP server started once for the
 * class. They open AlertsListActivity from the home tile, from an intent carrying an alert id, and
 * with empty or failing server data. Each test waits for the loading dialog to close, then checks
 * the rows, the detail screen and navigation. The empty-data test restarts the server on a
 * temporary folder and restores the stub data in finally, so later tests see the normal three
 * alerts whatever happens.
 */
package com.dravenor.PDPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Static and @BeforeClass, so every test in the class shares one server.
        TestSupport.server();
    }

    /** Opens the list as the app does (or with an extra, as a notification does) and waits until it has loaded. */
    private AlertsListActivity openList(Intent intent) throws Exception {
        // setup runs create, start and resume, which starts the load and shows the dialog.
        AlertsListActivity list = Robolectric.buildActivity(AlertsListActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Loading please wait", shadowOf(dialog).getMessage().toString());
        // onPostExecute dismisses it only if it is showing
        TestSupport.waitFor(() -> shadowOf(dialog).hasBeenDismissed());
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean iconsLoaded(ListView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            // A row still waiting for its icon has no drawable; only the visible children are
            // checked.
            if (((ImageView) view.getChildAt(i).findViewById(R.id.alertIcon)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private AlertInfoActivity openInfo(Intent intent) throws Exception {
        // Fails at once if the list started some other screen.
        assertEquals(AlertInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AlertInfoActivity.class, intent).setup().get();
    }

    @Test
    public void alertsTileListsTheAlertsAndOpensTheSecond() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertsListActivity list = openList(TestSupport.tapTile(home, "Alerts"));

        ListView view = list.findViewById(R.id.alertsListView);
        // Expected title and date for each row, in the order the server returns them.
        String[][] rows = {{"Road closure on Clovis Ave", "06/30/2020"}, {"Missing person found", "06/29/2020"},
                {"Fireworks safety", "06/28/2020"}};
        assertEquals(3, view.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build each row fresh, independent of on-screen
            // layout.
            View row = view.getAdapter().getView(i, null, view);
            assertEquals(rows[i][0], text(row, R.id.alertTitle));
            assertEquals(rows[i][1], text(row, R.id.alertDated));
        }
        // Clicking needs laid-out children, and the icons load asynchronously.
        TestSupport.waitFor(() -> view.getChildCount() == 3 && iconsLoaded(view));

        // Position 1 is the second row, so the detail screen should show the second alert.
        view.performItemClick(view.getChildAt(1), 1, 1);
        AlertInfoActivity info = openInfo(shadowOf(list).getNextStartedActivity());
        View root = info.getWindow().getDecorView();
        assertEquals("Missing person found", text(root, R.id.alertInfoTitle));
        assertEquals("06/29/2020", text(root, R.id.alertInfoDated));
        assertEquals("18:40", text(root, R.id.alertInfoTime));
        assertTrue(text(root, R.id.alertInfoDescription).startsWith("The 82-year-old man reported missing"));
        ImageView icon = info.findViewById(R.id.alertInfoIcon);
        TestSupport.waitFor(() -> icon.getDrawable() != null);

        // Taps the up button, which must be handled.
        assertTrue(shadowOf(info).clickMenuItem(android.R.id.home));
        // Up must lead back to the list.
        assertEquals(AlertsListActivity.class.getName(), info.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void notificationOpensItsAlertAndAnUnknownIdLeavesTheList() throws Exception {
        // The extra a notification tap carries; 303 is the alert listed third, "Fireworks safety".
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), AlertsListActivity.class).putExtra("alert-id", "303");
        AlertsListActivity list = openList(tap);
        AlertInfoActivity info = openInfo(shadowOf(list).getNextStartedActivity());
        assertEquals("Fireworks safety", text(info.getWindow().getDecorView(), R.id.alertInfoTitle));
        assertEquals("09:15", text(info.getWindow().getDecorView(), R.id.alertInfoTime));

        AlertsListActivity unknown = openList(new Intent(tap).putExtra("alert-id", "999"));
        // An id the server does not know starts nothing and leaves the full list on screen.
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertFalse(unknown.isFinishing());
        assertEquals(3, ((ListView) unknown.findViewById(R.id.alertsListView)).getAdapter().getCount());
    }

    @Test
    public void emptyOrFailedAnswerLeavesAnEmptyList() throws Exception {
        File data = tmp.newFolder("data");
        File alerts = new File(data, "alerts.json");
        // An alerts.json that exists but is empty.
        assertTrue(alerts.createNewFile());
        try {
            TestSupport.restart(data);
            assertEmptyList(); // an empty answer
            assertTrue(alerts.delete());
            assertEmptyList(); // the server fails (500)
        } finally {
            // Restores the shared stub data even if an assertion failed, so other tests are
            // unaffected.
            TestSupport.restart(new File("stubs/server/data"));
        }
    }

    private void assertEmptyList() throws Exception {
        // A null intent opens the list as from the launcher, without an alert id.
        AlertsListActivity list = openList(null);
        assertEquals(0, ((ListView) list.findViewById(R.id.alertsListView)).getAdapter().getCount());
        // An empty result keeps the list open and starts no detail screen.
        assertFalse(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
