/*
 * Home screen: a grid of labelled tiles, where each tap is routed by its label text to a native
 * app, an in-app web view or another activity. It also registers the Firebase instance ID token
 * with a server. onCreate fills the package-name and link tables that openSelectedChoice reads, so
 * they are ready before any tile is tapped. onStart compares the current token with the one saved
 * in shared preferences and, if they differ, posts it through updateNewIDToServer on a background
 * AsyncTask. The token is saved locally only when the server replies exactly "Success", so a
 * failed post is tried again on a later start.
 */
package com.dravenor.PDPublic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravenor.PDPublic.Helpers.Constants;
import com.dravenor.PDPublic.Helpers.Custom;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends AppCompatActivity {
    GridView gridView;
    private static String LOG_TAG = "HomeActivity";
    SharedPreferences sharedPreferences;
    /**
     * Tile label to app package name, read by isAppInstalled. The map is static and is filled
     * again on every onCreate with the same keys, so those puts only overwrite.
     */
    static final HashMap<String, String> APP_PACKAGE_NAME = new HashMap<>();
    ArrayList<String> webViewList = new ArrayList<>();
    /**
     * Tile label to fallback URL. Being a key here sends a label down the app or web-view branch
     * of openSelectedChoice instead of the activity switch.
     */
    HashMap<String, String> webViewLinks = new HashMap<>();
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set by checkForNewFireBaseID and then handed to the background task.
     */
    String firebaseID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        /** Social apps IDs */
        APP_PACKAGE_NAME.put("Facebook", "com.facebook.katana");
        APP_PACKAGE_NAME.put("Twitter","com.twitter.android");
        APP_PACKAGE_NAME.put("Clovis Request", "com.govoutreach.clovis");
        APP_PACKAGE_NAME.put("Nextdoor", "com.nextdoor");
        APP_PACKAGE_NAME.put("Videos", "com.google.android.youtube");
        APP_PACKAGE_NAME.put("Instagram", "com.instagram.android");

        coordinatorLayout = findViewById(R.id.homeCoordinatorLayout);

        gridView = findViewById(R.id.gridView1);
        gridView.setAdapter(new ImageAdapter(this));

        // Select the option here
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The route is chosen from the tile's label text. Labels in ImageAdapter.NAME must
                // therefore match the keys and switch cases in openSelectedChoice exactly.
                TextView textView = v.findViewById(R.id.grid_item_label);
                String choice = textView.getText().toString();
                openSelectedChoice(choice);
            }
        });
        /** Social Apps part **/
        webViewLinks.put("Facebook", "https://www.facebook.com/ClovisPoliceDepartmentCalifornia");
        webViewLinks.put("Twitter", "https://www.twitter.com/ClovisPolice_CA");
        webViewLinks.put("Nextdoor", "https://www.nextdoor.com/agency-detail/ca/clovis/clovis-police-department/");
        webViewLinks.put("Valley Crime Stoppers","https://www.valleycrimestoppers.org/");
        webViewLinks.put("Videos", "https://www.youtube.com/channel/UCIsVkH4_42FjY_0p0Dui3Og/videos?sort=dd&view=0&shelf_id=0");
        webViewLinks.put("Instagram", "https://www.instagram.com/clovispolice_ca/");
        webViewLinks.put("Beat Corporal Contacts", "https://portal.example/api/assets/ClovisBeats.pdf");
        webViewLinks.put("Compliment Officer", "https://portal.example/commend/");
        webViewLinks.put("Clovis Request", "https://m.govoutreach.com/clovis/support.php");
        webViewLinks.put("Vacation House Check", "https://user.govoutreach.com/clovis/support.php?classificationId=27743");
        webViewLinks.put("Bike Registration", "https://user.govoutreach.com/clovis/support.php?classificationId=20696");
        webViewLinks.put("Graffiti Removal", "https://user.govoutreach.com/clovis/support.php?classificationId=1943");
        webViewLinks.put("Sex Offenders", "https://www.meganslaw.ca.gov/");
        webViewLinks.put("Clovis Municipal Code", "https://www.codepublishing.com/CA/Clovis/mobile/");
        webViewLinks.put("Full Site", "https://agency.example/police/");
        webViewLinks.put("Most Wanted", "https://www.valleycrimestoppers.org/wanted-persons/");
        webViewLinks.put("Crime Stoppers", "https://www.valleycrimestoppers.org/");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // checkForNewFireBaseID also fills firebaseID, so it has to run before the task that sends
        // it.
        if(checkForNewFireBaseID())
        {
            // The task is skipped when the version string is blank. The version is the second
            // argument, after the token.
            if(!"2020.06.30.1930".trim().equals(""))
                new FirebaseAsyncTask().execute(firebaseID, "2020.06.30.1930");

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The info menu item opens the about screen.
        if (id == R.id.action_info) {
            startActivity(new Intent(this, InfoActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * For labels in webViewLinks, the four social labels first try to build an intent for the
     * installed native app. If no intent was built, it falls back to WebViewActivity with the
     * label's URL, but only when a network is connected; otherwise it shows a snackbar. Other
     * labels go through the switch, where Submit a Tip, Directory and Links open without a network
     * check. Unknown labels do nothing.
     */
    private void openSelectedChoice(String choice) {
        Intent selectedChoice = null;
        boolean connectionInfo = Custom.isNetworkConnected(this);
        if(webViewLinks.containsKey(choice)) {
            if (choice == "Facebook") {
                // The native intent is built only when the package is installed. Otherwise
                // selectedChoice stays null and the web view fallback below runs.
                boolean appInstalled = isAppInstalled(APP_PACKAGE_NAME.get(choice));
                if (appInstalled) {
                    try {
                        selectedChoice = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/376151075761914"));
                    } catch (Exception e) {
                        selectedChoice = null;
                    }
                }
            }
            else if (choice == "Instagram") {
                boolean appInstalled = isAppInstalled(APP_PACKAGE_NAME.get(choice));
                if (appInstalled) {
                    try {
                        selectedChoice = new Intent(Intent.ACTION_VIEW, Uri.parse("instagram://user?username=clovispolice_ca"));
                    } catch (Exception e) {
                        selectedChoice = null;
                    }
                }
            }
            else if (choice == "Twitter") {
                boolean appInstalled = isAppInstalled(APP_PACKAGE_NAME.get(choice));
                if (appInstalled) {
                    try {
                        selectedChoice = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ClovisPolice_CA"));
                    } catch (Exception e) {
                        selectedChoice = null;
                    }
                }
            }
            else if(choice == "Videos"){
                boolean appInstalled = isAppInstalled(APP_PACKAGE_NAME.get(choice));
                if(appInstalled){
                    try {
                        // Unlike the custom-scheme branches above, this one pins the app's package
                        // on a plain https URL.
                        selectedChoice = new Intent(android.content.Intent.ACTION_VIEW);
                        selectedChoice.setPackage(APP_PACKAGE_NAME.get(choice));
                        selectedChoice.setData(Uri.parse("https://www.youtube.com/channel/UCIsVkH4_42FjY_0p0Dui3Og"));
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "Youtube not installed opening the app in browser");
                    }
                }
            }

            // Reached for any label without a native intent. Connected, it opens the in-app web
            // view with the label's URL; offline, it only shows the snackbar.
            if(selectedChoice == null) {
                if(connectionInfo) {
                    selectedChoice = new Intent(this, WebViewActivity.class);
                    selectedChoice.putExtra("web-view-link", webViewLinks.get(choice));
                }
                else
                    Custom.showSimpleSnackbar(coordinatorLayout,"Please connect to wifi or turn on Data to get most of the app features!!");
            }
            // Still null here only when offline with no native app. In that case the snackbar has
            // already been shown.
            if(selectedChoice != null)
                startActivity(selectedChoice);
        }
        else {
            switch (choice){
                case "Alerts" :
                    if(connectionInfo) {
                        selectedChoice = new Intent(this, AlertsListActivity.class);
                        startActivity(selectedChoice);
                    }
                    else
                        Custom.showSimpleSnackbar(coordinatorLayout,"Please connect to wifi or turn on Data to get most of the app features!!");
                    break;
                case "News" :
                    if(connectionInfo) {
                        selectedChoice = new Intent(this, NewsActivity.class);
                        startActivity(selectedChoice);
                    }
                    else
                        Custom.showSimpleSnackbar(coordinatorLayout,"Please connect to wifi or turn on Data to get most of the app features!!");
                    break;
                case "Crime Maps" :
                    if(connectionInfo) {
                        selectedChoice = new Intent(this, CrimeMapsActivity.class);
                        startActivity(selectedChoice);
                    }
                    else
                        Custom.showSimpleSnackbar(coordinatorLayout,"Please connect to wifi or turn on Data to get most of the app features!!");
                    break;
                case "Photos" :
                    if(connectionInfo){
                        selectedChoice = new Intent(this, PhotosActivity.class);
                        startActivity(selectedChoice);
                    }
                    else
                        Custom.showSimpleSnackbar(coordinatorLayout,"Please connect to wifi or turn on Data to get most of the app features!!");
                    break;
                // These three screens open without checking the network.
                case "Submit a Tip" :
                    selectedChoice = new Intent(this, TipHomeActivity.class);
                    startActivity(selectedChoice);
                    break;
                case "Directory":
                    selectedChoice = new Intent(this, DirectoryActivity.class);
                    startActivity(selectedChoice);
                    break;
                case "Links" :
                    selectedChoice = new Intent(this, LinksActivity.class);
                    startActivity(selectedChoice);
                    break;
                case "Police Station" :
                    if(connectionInfo){
                        selectedChoice = new Intent(this, PDMapsActivity.class);
                        startActivity(selectedChoice);
                    }
                    else
                        Custom.showSimpleSnackbar(coordinatorLayout,"Please connect to wifi or turn on Data to get most of the app features!!");
                    break;
                default: break;
            }
        }
    }

    /**
     * Called from doInBackground, so the blocking network work runs off the main thread. It posts
     * the action name, platform, version and token as form fields through the Custom helpers. It
     * returns the response body on HTTP 200 and an empty string otherwise; an exception is logged
     * and returns whatever message held at that point. Only a body of exactly "Success" saves the
     * token, which makes checkForNewFireBaseID return false on later starts.
     */
    public String updateNewIDToServer(String firebaseToken, String appVersion) {
        String message = "";
        if (Custom.isNetworkConnected(this)) {
            try {
                HttpURLConnection postDataCon = Custom.getNewConnection("https://portal.example/api/publicapi.php", Constants.REQUEST_METHOD.POST.toString());
                String dataToPost = Custom.buildQuery(postDataCon, new String[][]{{"whatToDo", "PubAppRegisterToken"}, {"platform", "Android"}, {"version", appVersion}, {"regid", firebaseToken}});
                postDataCon = Custom.flushDataToServer(postDataCon, dataToPost);

                if (postDataCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    message = Custom.readingInputStream(postDataCon.getInputStream(),"");
                    if (message.equals("Success")) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("firebase-id", firebaseToken);
                        // commit writes synchronously, which blocks only this background thread.
                        editor.commit();
                    }
                }
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Exception while Authenticating",ex);
            }
        } else {
            Log.d(LOG_TAG, "Firebase ID not updated!!");
        }
        return message;
    }

    /**
     * Returns true only when a token exists and differs from the stored one. A null token, when
     * none is available yet, returns false, so nothing is sent until a later start. The log shows
     * only whether a stored token exists, not its value.
     */
    public boolean checkForNewFireBaseID() {
        firebaseID = FirebaseInstanceId.getInstance().getToken();
        String storedID = sharedPreferences.getString("firebase-id", "");
        Log.d(LOG_TAG, "token stored ->>> " + !storedID.isEmpty());
        return firebaseID != null && !firebaseID.equals(storedID);
    }

    // check if app with particular package name is installed
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The varargs arrive as token first, then app version, matching the execute call in onStart.
     */
    class FirebaseAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Registers the token with the server in background thread
         */
        @Override
        protected String doInBackground(String... token) {
            return updateNewIDToServer(token[0],token[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

    }
}
