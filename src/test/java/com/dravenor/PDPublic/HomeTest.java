/*
 * Checks the home screen reached through the splash screen: its 24 tiles, one-time token
 * registration, tiles that open a web view or an installed app, offline behaviour, and the About
 * screen's feedback mail. startFromSplash asserts that the splash screen starts HomeActivity and
 * finishes itself, then builds the home activity from that intent. One stub server, started once
 * for the class, serves every test.
 */
package com.dravenor.PDPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.server();
    }

    private HomeActivity startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void startShowsTheGridOfTiles() {
        HomeActivity home = startFromSplash();
        GridView grid = home.findViewById(R.id.gridView1);
        // The tiles must match ImageAdapter.NAME and ImageAdapter.LOGO position by position, both
        // label and drawable resource.
        assertEquals(24, grid.getAdapter().getCount());
        for (int i = 0; i < 24; i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(ImageAdapter.NAME[i], ((TextView) tile.findViewById(R.id.grid_item_label)).getText().toString());
            assertEquals((int) ImageAdapter.LOGO[i], shadowOf(((ImageView) tile.findViewById(R.id.grid_item_image)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void firstStartRegistersTheTokenOnce() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The token is read before the app starts, so the test can tell when the app has stored
        // that same value.
        final String token = FirebaseInstanceId.getInstance().getToken();
        startFromSplash();
        // Registration runs asynchronously; the stored "firebase-id" preference matching the token
        // marks it as done.
        TestSupport.waitFor(() -> token.equals(PreferenceManager.getDefaultSharedPreferences(app).getString("firebase-id", "")));
        // The server must have received the token as well, not only the local preference.
        assertTrue(TestSupport.server().getTokens().contains(token));

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A second home screen finds the token already stored, so it reports that no new
        // registration is needed.
        assertFalse(again.checkForNewFireBaseID());
    }

    @Test
    public void webTilesOpenTheWebViewOrTheInstalledApp() {
        HomeActivity home = startFromSplash();
        // With neither app installed, Twitter falls back to the in-app web view.
        Intent twitter = TestSupport.tapTile(home, "Twitter");
        assertEquals(WebViewActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals("https://www.twitter.com/ClovisPolice_CA", twitter.getStringExtra("web-view-link"));
        assertEquals("https://portal.example/commend/", TestSupport.tapTile(home, "Compliment Officer").getStringExtra("web-view-link"));

        // Installing both packages through the shadow package manager makes the tiles find the
        // apps and open them instead of the web view.
        for (String name : new String[]{"com.twitter.android", "com.google.android.youtube"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            installed.applicationInfo = new android.content.pm.ApplicationInfo();
            installed.applicationInfo.packageName = name;
            shadowOf(home.getPackageManager()).installPackage(installed);
        }
        Intent app = TestSupport.tapTile(home, "Twitter");
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        // With the app present, Twitter opens its own URI scheme through ACTION_VIEW.
        assertEquals("twitter://user?screen_name=ClovisPolice_CA", app.getDataString());
        Intent videos = TestSupport.tapTile(home, "Videos");
        assertEquals("com.google.android.youtube", videos.getPackage());
        // No further activity is queued after the taps.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineWebTilesShowTheSnackbarAndOtherTilesStillOpen() throws Exception {
        HomeActivity home = startFromSplash();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, a web tile starts nothing at all, so tapTile gives null.
        assertNull(TestSupport.tapTile(home, "Twitter"));
        TestSupport.waitFor(() -> TestSupport.showsText(home.findViewById(R.id.homeCoordinatorLayout),
                "Please connect to wifi or turn on Data to get most of the app features!!"));
        // Tiles for local screens still open while offline.
        assertEquals(TipHomeActivity.class.getName(), TestSupport.tapTile(home, "Submit a Tip").getComponent().getClassName());
        assertEquals(DirectoryActivity.class.getName(), TestSupport.tapTile(home, "Directory").getComponent().getClassName());
        assertEquals(LinksActivity.class.getName(), TestSupport.tapTile(home, "Links").getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndOffersFeedback() {
        HomeActivity home = startFromSplash();
        // The About entry sits in the options menu, so it is clicked through the shadow rather
        // than through a view.
        shadowOf(home).clickMenuItem(R.id.action_info);
        Intent about = shadowOf(home).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, about).setup().get();
        assertEquals("2020.06.30.1930", ((TextView) info.findViewById(R.id.releaseVersion)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.copyrightNotice)).getText().toString().startsWith("Copyright 2017"));
        assertEquals("Icons provided by www.freeiconspng.com", ((TextView) info.findViewById(R.id.iconSource)).getText().toString());

        // Feedback wraps an ACTION_SEND mail in a chooser; the mail itself is read from the
        // chooser's EXTRA_INTENT.
        info.findViewById(R.id.feedback).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@agency.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Clovis Police Department Public App FeedBack", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
