/*
 * Covers the Directory, Links and Police Station tiles. Each test opens its screen the way a user
 * would, by tapping the home tile, and checks that the tile asks for the expected activity.
 * callDispatch walks a phone call through the CALL_PHONE permission request and answers it with a
 * granted or denied result. The Links tests check the web view intent and the offline snackbar,
 * and the station test checks the map marker and the info screen it leads to.
 */
package com.dravenor.PDPublic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryLinksStationTest {

    /**
     * Runs once for the whole class, so every test here shares one running stub server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.server(); // the home screen registers its token
    }

    /** Taps the home tile with this label and starts the activity it asks for. */
    private static <T extends Activity> T openTile(String label, Class<T> type) {
        // A fresh home activity for each tap keeps started intents from one test out of the next.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = TestSupport.tapTile(home, label);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lists the 13 contacts, taps "Dispatch" and answers the CALL_PHONE request with this result. */
    private static DirectoryActivity callDispatch(int result) {
        DirectoryActivity directory = openTile("Directory", DirectoryActivity.class);
        ListView list = directory.findViewById(R.id.directoryList);
        // The directory has 13 entries, and Dispatch is at position 3.
        assertEquals(13, list.getAdapter().getCount());
        View dispatch = list.getAdapter().getView(3, null, list);
        assertEquals("Dispatch", text(dispatch, R.id.contactName));
        assertEquals("(559) 324-2800", text(dispatch, R.id.contactNumber));
        list.performItemClick(dispatch, 3, 3);

        // CALL_PHONE is not granted yet, so tapping a contact must request it; the shadow records
        // the request.
        ShadowActivity.PermissionsRequest asked = shadowOf(directory).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // the system's permission screen, no call yet
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(directory).getNextStartedActivity().getAction());
        // The shadow application is granted the permission before the result is delivered, so a
        // permission check made in the callback sees it granted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        }
        // This delivers the result the system's permission screen would send back, reusing the
        // recorded request code.
        directory.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        return directory;
    }

    @Test
    public void directoryCallsDispatchOnceThePermissionIsGranted() {
        Intent call = shadowOf(callDispatch(PackageManager.PERMISSION_GRANTED)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(559) 324-2800", call.getDataString());
    }

    @Test
    public void directoryDeniedPermissionShowsTheToast() {
        DirectoryActivity directory = callDispatch(PackageManager.PERMISSION_DENIED);
        // After a denial no call intent is started, and the toast is the only feedback.
        assertNull(shadowOf(directory).getNextStartedActivity());
        assertEquals("Please provide application permission to call.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Asserts that the seven link titles appear in this order, then returns the list so a test can
     * click on it.
     */
    private static ListView links(LinksActivity links) {
        ListView list = links.findViewById(R.id.linksListView);
        String[] titles = {"City of Clovis Website", "Clovis Unified School District", "Family Healing Center",
                "Fresno County DA's Office", "Fresno Superior Court", "Marjaree Mason Center",
                "National Center for Missing and Exploited Children"};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(list.getAdapter().getView(i, null, list), R.id.linkTitle));
        }
        return list;
    }

    @Test
    public void linksOpenTheWebView() {
        LinksActivity links = openTile("Links", LinksActivity.class);
        ListView list = links(links);
        // Position 2 is the third link, "Family Healing Center".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent web = shadowOf(links).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.fhcfresno.org/", web.getStringExtra("web-view-link"));
    }

    @Test
    public void offlineLinksShowTheSnackbarAndOpenNothing() throws Exception {
        LinksActivity links = openTile("Links", LinksActivity.class);
        ListView list = links(links);
        // With no active network the click finds the device offline at tap time, even though the
        // list loaded while online.
        shadowOf((ConnectivityManager) links.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertNull(shadowOf(links).getNextStartedActivity());
        // The snackbar text is searched under the coordinator layout, and the search is repeated
        // because the snackbar may appear after the click returns.
        TestSupport.waitFor(() -> TestSupport.showsText(links.findViewById(R.id.linksCoordinatorLayout),
                "Please connect to wifi or turn on Data to get most of the app features!!"));
    }

    @Test
    public void policeStationMapShowsTheStationAndItsNumbers() {
        PDMapsActivity maps = openTile("Police Station", PDMapsActivity.class);
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The station map holds exactly one marker.
        assertEquals(1, map.getMarkers().size());
        Marker station = map.getMarkers().get(0);
        LatLng place = new LatLng(36.8243952, -119.69359);
        assertEquals("Clovis Police Department", station.getTitle());
        assertEquals(place, station.getPosition());
        // The info window is open without any tap, and the camera is centred on the marker at zoom
        // 17.
        assertTrue(station.isInfoWindowShown());
        assertEquals(place, map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);

        // The marker listener is called directly, standing in for a tap on the info window.
        map.getOnInfoWindowClickListener().onInfoWindowClick(station);
        Intent next = shadowOf(maps).getNextStartedActivity();
        assertEquals(PDInfoActivity.class.getName(), next.getComponent().getClassName());
        PDInfoActivity info = Robolectric.buildActivity(PDInfoActivity.class, next).setup().get();
        assertEquals("Dispatch: 559-324-2800", text(info.getWindow().getDecorView(), R.id.dispatchContactLabel));
        assertEquals("Records: 559-324-2400", text(info.getWindow().getDecorView(), R.id.recordsContactLabel));
    }
}
