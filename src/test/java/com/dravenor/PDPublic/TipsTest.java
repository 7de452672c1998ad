/*
 * Robolectric tests of the tips home list, the compose screen and the map picker, run against the
 * JVM-wide stub server from TestSupport. A device token from FirebaseInstanceId is registered with
 * the server and stored under "firebase-id" in the default shared preferences. The home list shows
 * only tips submitted with that token, and clearing the preferences leaves both screens without
 * one. Tests drive the screens through clicks and Robolectric shadows, wait on dialogs or list
 * counts with TestSupport.waitFor, and compare what is shown with the server's stored tips, which
 * accumulate across tests because the server is shared.
 */
package com.dravenor.PDPublic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.cocosw.bottomsheet.BottomSheet;
import com.dravenor.PDPublic.Models.TipHomeModel;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static String api(String... kv) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
        return TestSupport.server().api(form);
    }

    /** The app's token, registered and stored. */
    private static String register() throws Exception {
        // Uses the token the Firebase library returns in this environment, registers it with the
        // server, then stores it where the app reads it; commit writes synchronously, so an
        // activity built right after sees it.
        String token = FirebaseInstanceId.getInstance().getToken();
        api("whatToDo", "PubAppRegisterToken", "regid", token);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("firebase-id", token).commit();
        return token;
    }

    private static String submit(String category, String token) throws Exception {
        api("whatToDo", "PubAppSubmitNewTip", "category", category, "deviceToken", token);
        // The server lists tips newest first, so index 0 is the tip just submitted.
        return (String) TestSupport.server().getTips().get(0).get("TipID");
    }

    private static ListView tips() throws Exception {
        // Waits for at least one row, so it only suits a list expected to be non-empty; an empty
        // list would time out.
        ListView list = Robolectric.buildActivity(TipHomeActivity.class).setup().get().findViewById(R.id.messagesList);
        TestSupport.waitFor(() -> list.getCount() > 0);
        return list;
    }

    private static TextView text(Object root, int id) {
        // Works on either a row view or a whole activity.
        return root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
    }

    private static int icon(View icon) {
        // The resource id the drawable was created from, as Robolectric recorded it.
        return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog dialog(String title) throws Exception {
        // Polls until the newest alert dialog is showing with this title; an older dialog with the
        // same title does not count once a newer one exists.
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static TipComposeActivity compose() throws Exception {
        TestSupport.server();
        TipComposeActivity compose = Robolectric.buildActivity(TipComposeActivity.class).setup().get();
        // The compose screen shows a NOTICE dialog on start, and tests wait for it before touching
        // the form.
        dialog("NOTICE");
        return compose;
    }

    private static Dialog sheet() {
        // The first shown BottomSheet; get throws NoSuchElementException if none is shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BottomSheet).findFirst().get();
    }

    private static void pickDrugs() { // the third category of the sheet's grid
        ((GridView) sheet().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview)).performItemClick(null, 2, 0);
    }

    @Test
    public void myTipsListsThisDevicesTipsAndOpensThem() throws Exception {
        // Two tips for this device and one for another; the officer message goes to the Drugs tip.
        String token = register();
        submit("Traffic", token);
        String drugs = submit("Drugs", token);
        submit("Weapons", "another-device");
        api("whatToDo", "PubAppAddTipMessage", "tipID", drugs, "messageText", "Thanks", "sender", "officer");

        ListView list = tips();
        // The other device's tip is left out.
        assertEquals(2, list.getCount());
        // Index 0 is the Weapons tip from the other device, leaving Drugs then Traffic.
        List<Map<String, Object>> mine = TestSupport.server().getTips().subList(1, 3); // newest first
        for (int i = 0; i < 2; i++) {
            Map<String, Object> tip = mine.get(i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(tip.get("Category"), text(row, R.id.messageTo).getText().toString());
            assertEquals("Submitted: " + tip.get("SubmitDateTime"), text(row, R.id.submitMessageDate).getText().toString());
            assertEquals("Updated: " + tip.get("ModifiedDateTime"), text(row, R.id.lastUpdatedDate).getText().toString());
            // Row 0, the Drugs tip that got the officer message, has its icon, a light gray
            // background and a visible unread mark; row 1, Traffic, is white with the mark
            // invisible.
            assertEquals(i == 0 ? R.drawable.ic_tip_drugs : R.drawable.ic_tip_traffic, icon(row.findViewById(R.id.messageIcon)));
            assertEquals(row.getResources().getColor(i == 0 ? R.color.lightGray : R.color.white),
                    ((ColorDrawable) row.findViewById(R.id.tipHomeCellLayout).getBackground()).getColor());
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.messageUnread).getVisibility());
        }
        Activity home = (Activity) list.getContext();
        // A tap on the first row opens its chat with the tip id in "chat-id".
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(TipMessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(drugs, chat.getStringExtra("chat-id"));
        home.findViewById(R.id.fab).performClick();
        assertEquals(TipComposeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With the token gone, a new home screen lists nothing and its latest dialog is not
        // showing.
        PreferenceManager.getDefaultSharedPreferences(home).edit().clear().commit();
        assertEquals(0, ((ListView) Robolectric.buildActivity(TipHomeActivity.class).setup().get().findViewById(R.id.messagesList)).getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no token, no loading
    }

    /** The host's Geocoder, given an address. */
    @Implements(Geocoder.class)
    public static class Place {
        /**
         * Gives one fixed address for any coordinates and ignores max, so the expected address,
         * city, state and zip below follow from it.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "1 Fifth St");
            a.setCountryName("USA");
            a.setLocality("Clovis");
            a.setAdminArea("CA");
            a.setPostalCode("93612");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = Place.class)
    public void composeSendsATipWithItsPlaceAndOpensItsChat() throws Exception {
        String token = register();
        TipComposeActivity compose = compose();
        // The NOTICE dialog's message is the disclaimer text the server returns, and the category
        // sheet is open alongside it.
        assertEquals(api("whatToDo", "GetPubAppTipDisclaimer"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(sheet().isShowing());
        // Cancelling the first sheet and reopening it through the select button checks both ways
        // in.
        sheet().cancel();
        TextView select = text(compose, R.id.selectCategory);
        select.performClick();
        assertTrue(sheet().isShowing());
        pickDrugs();
        // Picking a category sets the title, the icon and the select button's label.
        assertEquals("Drugs Tip", compose.getTitle().toString());
        assertEquals(R.drawable.ic_tip_drugs, icon(compose.findViewById(R.id.categoryIcon)));
        assertEquals("Change Category", select.getText().toString());
        String[] typed = {"Jane Doe", "jane@mail.example", "5593242800", "Sales at the park"};
        int[] fields = {R.id.fullName, R.id.email, R.id.contact, R.id.tipDetails};
        // Fills name, email, contact and details in that order.
        for (int i = 0; i < 4; i++) text(compose, fields[i]).setText(typed[i]);

        compose.findViewById(R.id.findUserLocation).performClick();
        Intent place = shadowOf(compose).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), place.getComponent().getClassName());
        // Fine-location permission is granted before MapsActivity is built.
        shadowOf(compose.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, place).setup().get();
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Idles the main looper until the map has a long-click listener, which setup alone may not
        // have set.
        TestSupport.waitFor(() -> map.getOnMapLongClickListener() != null);
        LatLng spot = new LatLng(36.83, -119.7);
        // A long press drops a marker at that point, and the activity then finishes by itself with
        // its result.
        map.getOnMapLongClickListener().onMapLongClick(spot);
        assertEquals(spot, map.getMarkers().get(0).getPosition());
        TestSupport.waitFor(maps::isFinishing);
        // Hands the map screen's result code and intent back to compose as the result of its
        // request.
        shadowOf(compose).receiveResult(place, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        TextView address = text(compose, R.id.tipAddressSelected);
        // The shown address joins the Geocoder's first address line and its country with " - ".
        assertEquals("1 Fifth St - USA", address.getText().toString());
        assertEquals(View.VISIBLE, address.getVisibility());
        SupportMapFragment small = (SupportMapFragment) compose.getSupportFragmentManager().findFragmentById(R.id.mapView);
        assertEquals(View.VISIBLE, small.getView().getVisibility());
        // The small map on the compose screen shows the chosen point as a marker.
        assertEquals(spot, small.getMap().getMarkers().get(0).getPosition());

        compose.findViewById(R.id.composeNewTip).performClick();
        // Sending is asynchronous; the test waits until compose starts its next activity.
        TestSupport.waitFor(() -> shadowOf(compose).peekNextStartedActivity() != null);
        Intent chat = shadowOf(compose).getNextStartedActivity();
        assertEquals(TipMessagingActivity.class.getName(), chat.getComponent().getClassName());
        String guid = chat.getStringExtra("chat-id");
        Map<String, Object> tip = TestSupport.server().getTips().get(0);
        String at = (String) tip.get("SubmitDateTime");
        // The stored tip holds the form values, the category, the token, the Geocoder's address
        // parts and the long-pressed coordinates; the ten-digit contact is stored in (ddd)
        // ddd-dddd form, and a new tip's modified time equals its submit time.
        assertEquals("{TipID=" + guid + ", SubmitDateTime=" + at + ", ModifiedDateTime=" + at + ", Category=Drugs, DeviceToken="
                + token + ", Name=Jane Doe, Phone=(559) 324-2800, Email=jane@mail.example, Details=Sales at the park,"
                + " Address=1 Fifth St - USA, City=Clovis, State=CA, Zip=93612, Lat=36.83, Lon=-119.7}", tip.toString());
        // The new tip comes first in the home list.
        assertEquals(guid, ((TipHomeModel) tips().getAdapter().getItem(0)).getTipID());
    }

    @Test
    public void unreachableServerShowsTheErrorDialog() throws Exception {
        // With the server stopped, the compose screen's startup request fails and an ERROR dialog
        // is expected.
        TestSupport.server().stop();
        try {
            Robolectric.buildActivity(TipComposeActivity.class).setup();
            dialog("ERROR");
        } finally {
            // Restarts from the data folder TestSupport.server uses, so later tests in this JVM
            // still have a server even when this one fails.
            TestSupport.restart(new File("stubs/server/data"));
        }
    }

    @Test
    public void anonymousClearsAndLocksThePersonalFields() throws Exception {
        TipComposeActivity compose = compose();
        int[] fields = {R.id.fullName, R.id.email, R.id.contact};
        for (int id : fields) text(compose, id).setText("5");
        // The anonymous switch empties and disables the name, email and contact fields; the second
        // click is checked only for enabling them again.
        compose.findViewById(R.id.anonymousSwitch).performClick();
        for (int id : fields) {
            assertEquals("", text(compose, id).getText().toString());
            assertFalse(text(compose, id).isEnabled());
        }
        compose.findViewById(R.id.anonymousSwitch).performClick();
        for (int id : fields) assertTrue(text(compose, id).isEnabled());
    }

    @Test
    public void invalidTipsShowWhatIsWrongAndSendNothing() throws Exception {
        register();
        TipComposeActivity compose = compose();
        int before = TestSupport.server().getTips().size();
        int[] fields = {R.id.tipDetails, R.id.contact, R.id.email};
        // Columns are details, contact, email and the expected dialog title. The first case has no
        // category yet, so valid details still give "Missing required Information"; a single space
        // counts as missing; a five-digit contact and an email with nothing after the @ are each
        // rejected.
        String[][] cases = {{"Sales", "", "", "Missing required Information"}, {" ", "", "", "Missing required Information"},
                {"Sales", "55932", "", "Contact incorrect"}, {"Sales", "", "jane@", "Email incorrect"}};
        for (String[] c : cases) {
            for (int i = 0; i < 3; i++) text(compose, fields[i]).setText(c[i]);
            compose.findViewById(R.id.composeNewTip).performClick();
            // Each error dialog is dismissed before the next case.
            dialog(c[3]).dismiss();
            pickDrugs(); // a category from the second case on
        }
        // Left over from the last case are the details, an empty contact and the bad email;
        // emptying the email makes the form valid, so only the missing token stops the send.
        PreferenceManager.getDefaultSharedPreferences(compose).edit().clear().commit(); // a valid tip, but no token to send it with
        text(compose, R.id.email).setText("");
        compose.findViewById(R.id.composeNewTip).performClick();
        dialog("ERROR");
        // None of the failed attempts added a tip on the server.
        assertEquals(before, TestSupport.server().getTips().size());
    }
}
