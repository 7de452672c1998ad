/*
 * Shows the tips submitted from this device in a list and lets the user open one or write a new
 * one. On creation it reads a stored id from the default shared preferences. If that id is
 * non-blank, a background task posts it to the tips API, and the returned JSON array is parsed on
 * the UI thread into the messages list. A progress dialog stays up until that task ends, or until
 * it is clear that no id is stored.
 */
package com.dravenor.PDPublic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenor.PDPublic.Adapters.TipHomeAdapter;
import com.dravenor.PDPublic.Helpers.Constants;
import com.dravenor.PDPublic.Helpers.Custom;
import com.dravenor.PDPublic.Models.TipHomeModel;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipHomeActivity extends AppCompatActivity {
  private static final String LOG_TAG = TipHomeActivity.class.getSimpleName();

  private ListView               messagesList;
  private TipHomeAdapter         messagingAdapter;
  /**
   * This list is refilled in place, being cleared and appended to rather than replaced, because
   * the same object is handed to the adapter and indexed by the row click listener.
   */
  private ArrayList<TipHomeModel> messages = new ArrayList<>();
  private ProgressDialog         dialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tip_home);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Initialize the progress dialog
    this.dialog = new ProgressDialog(TipHomeActivity.this);
    dialog.setMessage("Loading Tips");
    dialog.show();

    FloatingActionButton fab = findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(TipHomeActivity.this, TipComposeActivity.class);
        startActivity(intent);
      }
    });

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    // The default is an empty string, so a device with no stored id takes the else branch and is
    // left with an empty list.
    final String firebaseId = sharedPreferences.getString("firebase-id", "");

    if (firebaseId != null && !firebaseId.trim().equals("")) {
      // Starting the task before the adapter exists is fine, because onPostExecute runs on the UI
      // thread only after onCreate returns.
      new TipHomeAsyncTask().execute(firebaseId);
    } else {
      dialog.dismiss();
    }

    messagesList = findViewById(R.id.messagesList);
    messagingAdapter = new TipHomeAdapter(this, messages);
    messagesList.setAdapter(messagingAdapter);
    messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(TipHomeActivity.this, TipMessagingActivity.class);
        // The position indexes the same messages list the adapter was given, and the tip id
        // travels as the "chat-id" extra.
        intent.putExtra("chat-id", messages.get(position).getTipID());
        startActivity(intent);
      }
    });
  }

  /**
   * Each listed key is required, since getString and getBoolean throw when a key is absent.
   */
  private void readJSONResponse(String response) {
    try {
      // An empty or non-array response throws here, before the clear, so the tips already shown
      // stay unchanged.
      JSONArray messagesArray = new JSONArray(response);
      messages.clear();
      for (int i = 0; i < messagesArray.length(); i++) {
        JSONObject object = messagesArray.getJSONObject(i);
        TipHomeModel messagingModel = new TipHomeModel();
        messagingModel.setTipID(object.getString("TipID"));
        messagingModel.setSubmitDateTime(object.getString("SubmitDateTime"));
        messagingModel.setModifiedDateTime(object.getString("ModifiedDateTime"));
        messagingModel.setCategory(object.getString("Category"));
        messagingModel.setDeviceToken(object.getString("DeviceToken"));
        messagingModel.setDetails(object.getString("Details"));
        messagingModel.setName(object.getString("Name"));
        messagingModel.setPhone(object.getString("Phone"));
        messagingModel.setEmail(object.getString("Email"));
        messagingModel.setUnreadMessage(object.getBoolean("unreadCitizen"));
        messages.add(messagingModel);
      }

      messagingAdapter.notifyDataSetChanged();
    } catch (Exception e) {
      Log.d(LOG_TAG, "Exception while parsing json", e);
    }
  }

  /**
   * This runs on the background thread. It returns an empty string when the token is blank, the
   * network is down, the status is not 200, or the request throws.
   */
  private String getTips(String deviceToken) {
    String response = "";
    if (!deviceToken.trim().equals("")) {
      boolean isConnected = Custom.isNetworkConnected(this);
      if (isConnected) {
        try {
          HttpURLConnection conn = Custom.getNewConnection("https://tips.example/api/publicapi.php",
                  Constants.REQUEST_METHOD.POST.toString());
          conn = Custom.flushDataToServer(conn, Custom.buildQuery(conn,
                  new String[][]{
                          {"whatToDo", "PubAppGetAllTips"},
                          {"deviceToken", deviceToken}
                  }));
          int responseCode = conn.getResponseCode();
          if (responseCode == HttpURLConnection.HTTP_OK) {
            response = Custom.readingInputStream(conn.getInputStream(), "");
          }
        } catch (Exception e) {
          Log.d(LOG_TAG, "Exception while getting data", e);
        }
      } else {
        // Called from a background thread, so the toast is posted to the UI thread
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(TipHomeActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
          }
        });
      }
    }
    return response;
  }

  /**
   * The task is an inner class so that it can call getTips and readJSONResponse and reach the
   * dialog.
   */
  class TipHomeAsyncTask extends AsyncTask<String, Integer, String> {

    @Override
    protected void onPreExecute() {
      dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
      return getTips(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
      // This runs on the UI thread, and the dialog is dismissed whether parsing succeeded or not.
      readJSONResponse(result);
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }
  }
}
