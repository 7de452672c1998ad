/*
 * Checks the News screen against the stub server's feeds. openNews taps the News tile, waits for
 * the list adapter and checks that the loading dialog has closed. The tests then read each row's
 * heading, date and description. Two tests restart the server on a temporary folder holding a
 * single feed file, and each restores the default data folder in a finally block. Those tests
 * check the fallback to the police feed, and that dates are shown at a fixed offset whatever the
 * device's time zone.
 */
package com.dravenor.PDPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.server();
    }

    /** Opens News from its home tile and waits for the feed's rows. */
    private NewsActivity openNews() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent intent = TestSupport.tapTile(home, "News");
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        ListView list = news.findViewById(R.id.newsList);
        // The adapter is set only after the feed has been fetched and parsed, so a null adapter
        // means loading is still under way.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The latest dialog is taken to be the loading dialog, which must already be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return news;
    }

    /** The row's heading, date and description. */
    private static String[] row(NewsActivity news, int i) {
        ListView list = news.findViewById(R.id.newsList);
        View v = list.getAdapter().getView(i, null, list);
        return new String[]{((TextView) v.findViewById(R.id.newsHeading)).getText().toString(),
                ((TextView) v.findViewById(R.id.newsDated)).getText().toString(),
                ((TextView) v.findViewById(R.id.newsDescription)).getText().toString()};
    }

    /**
     * Writes one feed file into a fresh folder; the server serves only that folder after restart,
     * so every other feed is missing.
     */
    private File feedDir(String name, String json) throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, name).toPath(), json.getBytes("UTF-8"));
        return dir;
    }

    @Test
    public void newsListsTheFeedAndOpensAnItem() throws Exception {
        NewsActivity news = openNews();
        ListView list = news.findViewById(R.id.newsList);
        assertEquals(3, list.getAdapter().getCount());
        // The pubDate is shown in the form "Tue, Jun 30 2020 02:30 PM".
        assertEquals(Arrays.asList("Clovis PD hosts National Night Out", "Tue, Jun 30 2020 02:30 PM",
                "Join officers at Old Town Clovis for food, games and a K-9 demo."), Arrays.asList(row(news, 0)));
        assertEquals("Summer bike safety checks", row(news, 2)[0]);
        assertEquals("Fri, Jun 26 2020 04:00 AM", row(news, 2)[1]);

        // Position 1 opens the second item's link in the web view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent web = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://dravenor.com/new-officers/", web.getStringExtra("web-view-link"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("https://dravenor.com/new-officers/", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void withoutTheMainFeedThePoliceFeedIsListed() throws Exception {
        // Only police-news.json is copied, so the main feed is missing and the screen has to list
        // the police feed instead.
        File dir = feedDir("police-news.json", new String(Files.readAllBytes(
                new File("stubs/server/data/police-news.json").toPath()), "UTF-8"));
        TestSupport.restart(dir);
        try {
            NewsActivity news = openNews();
            assertEquals(3, news.newsList.getAdapter().getCount());
            assertEquals("Police: arrest made in catalytic converter thefts", row(news, 0)[0]);
            assertEquals("Meet your beat officers on Thursday morning.", row(news, 2)[2]);
            // The view argument is null, so the click handler depends only on the position.
            news.newsList.performItemClick(null, 2, 2);
            assertEquals("http://dravenor.flywheelsites.com/police/coffee-with-a-cop/",
                    shadowOf(news).getNextStartedActivity().getStringExtra("web-view-link"));
        } finally {
            TestSupport.restart(new File("stubs/server/data"));
        }
    }

    @Test
    public void datesAreShownInEstWhateverTheZoneAndABadDateIsLeftEmpty() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Los Angeles is chosen as the device zone so that the expected times differ from what
        // local time would give.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        TestSupport.restart(feedDir("news.json", "[{\"title\":\"Night Out\",\"link\":\"https://dravenor.com/a/\","
                + "\"description\":\"Food\",\"pubDate\":\"Tue, 30 Jun 2020 19:30:00 GMT\"},"
                + "{\"title\":\"Undated\",\"link\":\"https://dravenor.com/b/\",\"description\":\"Soon\",\"pubDate\":\"30/06/2020\"},"
                + "{\"title\":\"Last\",\"link\":\"https://dravenor.com/c/\",\"description\":\"After\",\"pubDate\":\"Mon, 29 Jun 2020 00:05:00 +0000\"}]"));
        try {
            NewsActivity news = openNews();
            assertEquals(3, news.newsList.getAdapter().getCount());
            // 19:30 GMT minus 5 hours gives 14:30, shown as 02:30 PM; under Los Angeles time it
            // would be 12:30 PM.
            assertEquals("Tue, Jun 30 2020 02:30 PM", row(news, 0)[1]);
            // "30/06/2020" does not parse, so the date is left empty while the title and
            // description are still shown.
            assertEquals(Arrays.asList("Undated", "", "Soon"), Arrays.asList(row(news, 1)));
            // Mon 29 Jun 00:05 +0000 minus 5 hours goes back past midnight to Sun 28 Jun 19:05,
            // shown as 07:05 PM.
            assertEquals("Sun, Jun 28 2020 07:05 PM", row(news, 2)[1]);
        } finally {
            // The default zone is JVM-wide, so it must be restored or later tests would format in
            // the wrong zone.
            TimeZone.setDefault(zone);
            TestSupport.restart(new File("stubs/server/data"));
        }
    }
}
