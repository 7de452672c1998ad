/*
 * Collects a tip (category, details, optional contact fields and an optional map location),
 * submits it to the public API and opens TipMessagingActivity with the returned guid. onCreate
 * wires the views, opens the category bottom sheet, requests the map and starts
 * TipDisclaimerAsyncTask, whose reply is shown as a notice. The location comes back from
 * MapsActivity through onActivityResult, which fills latitude, longitude and address for
 * composeNewTip to send. The submit button validates input on the UI thread, then
 * TipComposeAsyncTask posts in the background and readJSONResponse handles the reply. Both tasks
 * share the single ProgressDialog.
 */
package com.dravenor.PDPublic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.dravenor.PDPublic.Helpers.Constants;
import com.dravenor.PDPublic.Helpers.Custom;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TipComposeActivity extends AppCompatActivity implements
        View.OnClickListener,
        DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener, OnMapReadyCallback,
        GoogleMap.OnMapClickListener {


    private static final String LOG_TAG = TipComposeActivity.class.getSimpleName();
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    /**
     * This request code is used by all three MapsActivity launches, and onActivityResult accepts
     * only results that carry it.
     */
    public static final int MAPS_INTENT = 0;

    EditText fullName;
    EditText email;
    EditText contact;
    EditText details;
    Button tipAddress;
    Button submitTip;
    ImageButton findUserLocation;
    Switch anonymous;
    CoordinatorLayout coordinatorLayout;
    ImageView categoryIcon;
    GoogleMap mapView;

    private ProgressDialog dialog;
    private String selectedCategory = "";
    /**
     * A value of 0 means no location has been picked. onMapReady hides the map unless both
     * coordinates are non-zero, and composeNewTip sends an empty string for any coordinate equal
     * to 0, so a real coordinate of exactly 0 is treated as unset.
     */
    private double latitude = 0f;
    private double longitude = 0f;
    /**
     * The fields start as empty strings, so a tip without a chosen location posts "" for address,
     * city, state and zip. onActivityResult overwrites them, and getStringExtra yields null for
     * any extra that MapsActivity omits.
     */
    private Address address;

    BottomSheet categoryBottomSheet;
    Button selectCategory;
    SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_compose);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait..");

        anonymous = findViewById(R.id.anonymousSwitch);
        anonymous.setOnCheckedChangeListener(this);
        fullName = findViewById(R.id.fullName);
        email = findViewById(R.id.email);
        contact = findViewById(R.id.contact);
        contact.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        details = findViewById(R.id.tipDetails);
        tipAddress = findViewById(R.id.tipAddressSelected);
        findUserLocation = findViewById(R.id.findUserLocation);
        categoryIcon = findViewById(R.id.categoryIcon);

        submitTip = findViewById(R.id.composeNewTip);
        submitTip.setOnClickListener(this);
        tipAddress.setOnClickListener(this);
        findUserLocation.setOnClickListener(this);
        address = new Address();

        coordinatorLayout = findViewById(R.id.tipComposeCoordinatorLayout);
        showSimpleSnackbar(coordinatorLayout, "Photos and Details can be added after submission");
        // Category Bottom sheet
        categoryBottomSheet = new BottomSheet.Builder(this).grid().title("Select Category")
                .sheet(R.menu.menu_tip_category).listener(this).build();
        selectCategory = findViewById(R.id.selectCategory);
        selectCategory.setOnClickListener(this);
        // The sheet opens right away so a category is chosen first; the selection arrives in
        // onClick(DialogInterface, int).
        categoryBottomSheet.show();

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // getMapAsync calls onMapReady later. The disclaimer task started next shows the shared
        // dialog until its reply arrives.
        mapFragment.getMapAsync(this);

        (new TipDisclaimerAsyncTask()).execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapView = googleMap;
        mapView.setOnMapClickListener(this);
        // On a fresh start both coordinates are 0, so the map is hidden and the icon button stands
        // in for it until a location comes back; INVISIBLE keeps the map's layout space.
        if (latitude != 0f && longitude != 0f) {
            findUserLocation.setImageResource(android.R.color.transparent);
            markAndCenterOldLocation();
        } else {
            mapFragment.getView().setVisibility(View.INVISIBLE);
            findUserLocation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_policestation));
        }
    }

    private void markAndCenterOldLocation(){
        // Clearing first removes the earlier marker, so at most one red pin shows; zoom 17 centers
        // closely on the chosen point.
        mapView.clear();
        LatLng newLatLng = new LatLng(latitude, longitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(newLatLng, 17);
        mapView.addMarker(new MarkerOptions().position(newLatLng)).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        mapView.animateCamera(cameraUpdate);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Intent intent = new Intent(this, MapsActivity.class);
        intent.putExtra("lat", latitude);
        intent.putExtra("lon", longitude);
        startActivityForResult(intent, MAPS_INTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectCategory:
                categoryBottomSheet.show();
                break;
            case R.id.findUserLocation:
                Intent intent = new Intent(this, MapsActivity.class);
                intent.putExtra("lat", latitude);
                intent.putExtra("lon", longitude);
                startActivityForResult(intent, MAPS_INTENT);
                break;
            case R.id.composeNewTip:
                // The checks run in order and each failure returns after its dialog, so only the
                // first problem is reported and no task starts. Details and category are required;
                // contact and email are checked only when non-empty.
                if (details.getText().toString().trim().equals("") ||
                        selectedCategory.trim().equals("")) {
                    // Missing required Information
                    Custom.showMessageDialog("Missing required Information",
                            "Please select Category and fill Details",
                            this, Constants.ALERT_TYPES.INFO);
                    return;
                }
                // Exactly 14 characters are required after trimming. A ten-digit number written as
                // (555) 123-4567 passes, while the unformatted 5551234567 has 10 characters and is
                // rejected.
                if (contact.getText().toString().trim().length() != 0 && contact.getText().toString().trim().length() != 14) {
                    Custom.showMessageDialog("Contact incorrect",
                            "Please enter valid phone number", this,
                            Constants.ALERT_TYPES.INFO);
                    return;
                }

                if (email.getText().toString().trim().length() != 0 && !Custom.isValidEmail(email.getText()
                        .toString())) {
                    Custom.showMessageDialog("Email incorrect", "Please enter valid email address",
                            this, Constants.ALERT_TYPES.INFO);
                    return;
                }

                (new TipComposeAsyncTask()).execute();
                break;
            case R.id.tipAddressSelected:
                Intent mapIntent = new Intent(this, MapsActivity.class);
                mapIntent.putExtra("lat", latitude);
                mapIntent.putExtra("lon", longitude);
                startActivityForResult(mapIntent, MAPS_INTENT);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK leaves the previous location unchanged; on success,
        // data is assumed non-null.
        if (resultCode == RESULT_OK && requestCode == MAPS_INTENT) {
            // A missing extra falls back to 0, which the rest of the class reads as no location.
            latitude = data.getDoubleExtra("lat", 0);
            longitude = data.getDoubleExtra("lon", 0);
            address.address = data.getStringExtra("address");
            address.city = data.getStringExtra("city");
            address.state = data.getStringExtra("state");
            address.zipcode = data.getStringExtra("zip");

            findUserLocation.setImageResource(android.R.color.transparent);
            markAndCenterOldLocation();
            mapFragment.getView().setVisibility(View.VISIBLE);
            tipAddress.setText(address.address);
            tipAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the dialog is
     * shown and dismissed there while the network call stays off the UI thread.
     */
    class TipComposeAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return composeNewTip();
        }

        @Override
        protected void onPostExecute(String s) {
            readJSONResponse(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void readJSONResponse(String response) {

        try {
            // An empty reply from composeNewTip makes this constructor throw, so every failure
            // path, including a missing token or no network, ends in the error dialog at the
            // bottom.
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getString("Result");

            Intent chatIntent;
            // Only a Result of "Success" together with a non-empty guid counts as success;
            // getString throws when guid is absent, which also falls through to the error dialog.
            if (result != null && result.equals("Success")) {
                String chatId = jsonObject.getString("guid");

                if (chatId != null && !chatId.equals("")) {
                    // Start new Chat conversation

                    chatIntent = new Intent(this, TipMessagingActivity.class);
                    // The guid is passed on as "chat-id", and the return skips the error dialog.
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    chatIntent.putExtra("chat-id", chatId);
                    startActivity(chatIntent);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Custom.showMessageDialog("ERROR", "Tip was not submitted.\nPlease try again later.", this, Constants.ALERT_TYPES.FAILURE);
    }

    // Runs on a background thread; the toast is posted to the UI thread
    private void showNoInternetToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TipComposeActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String composeNewTip() {

        String newTipResponse = "";

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The device token stored under "firebase-id" is required; when it is blank no request is
        // made, and the empty result leads to the error dialog.
        String token = prefs.getString("firebase-id", "");

        if (!token.trim().equals("")) {
            if (!Custom.isNetworkConnected(this)) {
                showNoInternetToast();
                return newTipResponse;
            }
            try {

                HttpURLConnection connection = Custom.getNewConnection("https://publicsafety.example/api/publicapi.php", Constants.REQUEST_METHOD.POST.toString());

                // Every field is sent even when empty; with the anonymous switch on, name, phone
                // and email have already been cleared to "". Coordinates become text, so 34.05
                // gives "34.05" and 0 gives "".
                connection = Custom.flushDataToServer(connection, Custom.buildQuery(connection, new String[][]{{"whatToDo", "PubAppSubmitNewTip"}, {"category", selectedCategory},
                        {"deviceToken", token}, {"name", fullName.getText().toString()},
                        {"phone", contact.getText().toString()}, {"email", email.getText().toString()},
                        {"details", details.getText().toString()},
                        {"address", address.address}, {"city", address.city},
                        {"state", address.state}, {"zip", address.zipcode},
                        {"lat", (latitude == 0f) ? "" : "" + latitude},
                        {"lon", (longitude == 0f) ? "" : "" + longitude}}));

                // Any status other than 200, or any exception thrown below, leaves the result as
                // "".
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    newTipResponse = Custom.readingInputStream(connection.getInputStream(), "");
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Exception while composing new Tip", e);
            }
        }
        return newTipResponse;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // i is the id of the tapped item from menu_tip_category. An id not listed here keeps the
        // previous category, yet the title, icon and button text are still updated; with nothing
        // picked yet the title becomes " Tip".
        switch (i) {
            case R.id.animalAbuse:
                selectedCategory = "Animal Abuse";
                break;
            case R.id.childAbuse:
                selectedCategory = "Child Abuse";
                break;
            case R.id.drugs:
                selectedCategory = "Drugs";
                break;
            case R.id.fugitive:
                selectedCategory = "Fugitive";
                break;
            case R.id.graffiti:
                selectedCategory = "Graffiti";
                break;
            case R.id.other:
                selectedCategory = "Other";
                break;
            case R.id.sexoffenders:
                selectedCategory = "Sex Offenders";
                break;
            case R.id.suggestion:
                selectedCategory = "Suggestion";
                break;
            case R.id.suspiciousActivity:
                selectedCategory = "Suspicious Activity";
                break;
            case R.id.traffic:
                selectedCategory = "Traffic";
                break;
            case R.id.weapons:
                selectedCategory = "Weapons";
                break;

        }
        this.setTitle(selectedCategory + " Tip");
        categoryIcon.setImageDrawable(Custom.getTipIcon(this, selectedCategory));
        selectCategory.setText("Change Category");
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The switch means anonymous, so checking it disables the personal fields.
        changePersonalInformationAccessibility(!checked);
    }

    private void changePersonalInformationAccessibility(boolean enable) {
        // Disabling also clears the text so nothing typed earlier gets submitted; re-enabling does
        // not restore it.
        if (enable == false) {

            fullName.setText("");
            fullName.clearFocus();
            fullName.setEnabled(enable);

            email.setText("");
            email.clearFocus();
            email.setEnabled(enable);

            contact.setText("");
            contact.clearFocus();
            contact.setEnabled(enable);
        } else {
            fullName.setEnabled(enable);
            email.setEnabled(enable);
            contact.setEnabled(enable);
        }
    }

    private void showSimpleSnackbar(CoordinatorLayout coordinatorLayout, String message) {
        // LENGTH_INDEFINITE keeps the message on screen until the OK action dismisses it.
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });

        snackbar.show();
    }

    /**
     * This follows the same request path as composeNewTip but needs no token; every failure
     * returns "", which readResponse reports as a connection problem.
     */
    private String getDisclaimer() {

        String response = "";

        if (!Custom.isNetworkConnected(this)) {
            showNoInternetToast();
            return response;
        }
        try {

            HttpURLConnection connection = Custom.getNewConnection("https://publicsafety.example/api/publicapi.php", Constants.REQUEST_METHOD.POST.toString());
            connection = Custom.flushDataToServer(connection, Custom.buildQuery(connection, new String[][]{{"whatToDo", "GetPubAppTipDisclaimer"}}));

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                response = Custom.readingInputStream(connection.getInputStream(), "");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception while getting tip disclaimer", e);
        }
        return response;
    }

    /**
     * Started from onCreate, this task shares dialog with TipComposeAsyncTask, so whichever task
     * finishes first dismisses it.
     */
    class TipDisclaimerAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return getDisclaimer();
        }

        @Override
        protected void onPostExecute(String response) {

            readResponse(response);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    private void readResponse(String response) {
        Log.d(LOG_TAG, "Response Disclaimer: " + response);

        try {
            // An empty reply or "Fail" in any letter case means the disclaimer could not be
            // fetched; any other text is shown word for word as the notice.
            if (response == null || response.trim().equals("") || response.trim().equalsIgnoreCase("Fail")) {
                Custom.showMessageDialog("ERROR", "Problem connecting to server.\nPlease try again later.", this, Constants.ALERT_TYPES.FAILURE);
            } else {
                Custom.showMessageDialog("NOTICE", response, this, Constants.ALERT_TYPES.SUCCESS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Holds the location text returned by MapsActivity. Its package-private fields are written
     * directly by onActivityResult and read by composeNewTip.
     */
    static class Address {
        String address = "";
        String city = "";
        String state = "";
        String zipcode = "";

        public Address() {}
    }
}
