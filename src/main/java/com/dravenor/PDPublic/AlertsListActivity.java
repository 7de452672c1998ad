/*
 * Lists public alerts fetched from a remote API and opens a detail screen for the one tapped.
 * onCreate binds the list to an adapter over the shared alerts field and starts AlertAsyncTask.
 * The task downloads the JSON off the main thread, then on the main thread parses it into alerts,
 * opens a detail directly when the intent carries an "alert-id", hides the progress dialog and
 * refreshes the list. A detail screen that returns RESULT_OK for request code 0 triggers a fresh
 * download.
 */
package com.dravenor.PDPublic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravenor.PDPublic.Adapters.AlertAdapter;
import com.dravenor.PDPublic.Helpers.Constants;
import com.dravenor.PDPublic.Helpers.Custom;
import com.dravenor.PDPublic.Models.Alert;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsListActivity extends AppCompatActivity {

    private static final String LOG_TAG = "AlertsListActivity";
    /**
     * The adapter is built over this same list object, so it is cleared and refilled in place
     * rather than replaced, and the adapter sees new data after notifyDataSetChanged.
     */
    ArrayList<Alert> alerts = new ArrayList<>();
    ListView alertListView;
    AlertAdapter alertAdapter;

    /**
     * Shown by getAlerts and dismissed in onPostExecute, so one dialog spans each fetch.
     */
    ProgressDialog indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        indicator = new ProgressDialog(this);
        indicator.setMessage("Loading please wait");

        alertListView = findViewById(R.id.alertsListView);


        /*
            ON ALERT CLICK LISTENER
         */

        alertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent infoIntent = new Intent(AlertsListActivity.this, AlertInfoActivity.class);
                infoIntent.putExtra("alert", alerts.get(position));
                // Request code 0 ties this launch to onActivityResult, which reloads the list when
                // the detail screen returns RESULT_OK.
                startActivityForResult(infoIntent, 0);
            }
        });


        alertAdapter = new AlertAdapter(this, alerts);
        alertListView.setAdapter(alertAdapter);

        getAlerts();

    }

    /**
     * Each call starts a new task; showing the dialog after execute still works because
     * onPostExecute runs on the main thread only after this method returns.
     */
    private void getAlerts() {

        // Executing Async Task
        new AlertAsyncTask().execute();

        // Showing Progress Indicator
        indicator.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "RESUME");
    }

    /**
     * Runs on the background thread and posts whatToDo=PubAppGetAlerts. It returns the body only
     * on HTTP 200; any other status or any exception leaves the empty string, which later fails to
     * parse as a JSON array.
     */
    private String getNotificationDetails() {

        String response = "";

        try {

            HttpURLConnection con = Custom.getNewConnection("https://publicapi.example/api/publicapi.php", Constants.REQUEST_METHOD.POST.toString());

            String[][] data = {
                    { "whatToDo", "PubAppGetAlerts" }
            };

            String query = Custom.buildQuery(con, data);

            con = Custom.flushDataToServer(con, query);

            int rsc = con.getResponseCode();

            if (rsc == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                response = Custom.readingInputStream(is, "");
            }

        } catch (Exception ex) {

            Log.d(LOG_TAG, "Exception while getting News Data", ex);

        }

        Log.d(LOG_TAG, response);

        return response;
    }

    /**
     * If the array itself fails to parse, as with an empty response, clear is never reached and
     * the old alerts stay shown. If an object lacks one of the six keys, parsing stops and only
     * the earlier items remain.
     */
    public void convertResponseToAlert(String response) {

        try {

            JSONArray responseArray = new JSONArray(response);

            alerts.clear();

            for(int x = 0; x < responseArray.length(); x++) {

                JSONObject alertObj = responseArray.getJSONObject(x);

                Alert alert = new Alert();

                alert.setId(alertObj.getString("id"));
                alert.setTitle(alertObj.getString("MessageTitle"));
                alert.setDescription(alertObj.getString("MessageBody"));
                alert.setDated(alertObj.getString("NotificationDate"));
                alert.setTime(alertObj.getString("NotificationTime"));
                alert.setIconURL(alertObj.getString("NotificationTypeUrl"));

                alerts.add(alert);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Json parsing error: " + e.getMessage());
        }

    }

    /**
     * Must run after convertResponseToAlert, because getAlert searches the freshly filled alerts
     * list for the id given in the "alert-id" extra.
     */
    private void userComesFromNotification() {

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            String notificationId = extras.getString("alert-id");

            if(notificationId != null && !notificationId.trim().equals("")) {
                Alert alert = getAlert(notificationId);

                if(alert.getId() != null) {

                    Intent infoIntent = new Intent(AlertsListActivity.this, AlertInfoActivity.class);
                    infoIntent.putExtra("alert", alert);
                    startActivityForResult(infoIntent, 0);
                }

            }

        }

    }

    /**
     * Linear search by id. When nothing matches it returns a new, unfilled Alert, and the caller
     * treats a null id on it as no match.
     */
    private Alert getAlert(String id) {

        Alert alert = new Alert();

        for(int x = 0; x < alerts.size(); x++) {

            if(alerts.get(x).getId().equals(id)) {
                return alerts.get(x);
            }

        }

        return alert;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 0) {

            Log.d(LOG_TAG, "ACTIVITY RESULT !!");
            getAlerts();

        }

    }

    /**
     * doInBackground does only the network call; all list and view changes happen in onPostExecute
     * on the main thread.
     */
    class AlertAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return getNotificationDetails();
        }

        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            convertResponseToAlert(response);

            // If Come From Notification
            userComesFromNotification();


            if(indicator != null) {
                // Hiding Dialog
                if(indicator.isShowing()) {
                    indicator.dismiss();
                }
            }


            // Called last so the ListView redraws from the refilled alerts list.
            alertAdapter.notifyDataSetChanged();

        }
    }

}
