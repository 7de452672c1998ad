/*
 * Fetches a user's photo albums from the Flickr REST API and lists them, opening
 * PhotosGalleryActivity with a tapped album's id. The adapter is attached to the empty albums list
 * in onCreate. FlickrAlbumAsyncTask then downloads the JSON in the background and hands it to
 * parseAlbumResponse on the main thread. That method refills albums in place and notifies the
 * adapter. A progress dialog covers the load and is dismissed after parsing.
 */
package com.dravenor.PDPublic;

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

import com.dravenor.PDPublic.Adapters.PhotosAdapter;
import com.dravenor.PDPublic.Helpers.Constants;
import com.dravenor.PDPublic.Helpers.Custom;
import com.dravenor.PDPublic.Models.FlickrAlbum;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosActivity extends AppCompatActivity {
    private static final String LOG_TAG = "PhotosActivity";
    ListView occasionList;
    PhotosAdapter photosAdapter;
    ProgressDialog progressDialog;
    /**
     * Shared by the adapter and the click listener; it is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing this same list.
     */
    ArrayList<FlickrAlbum> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        occasionList = findViewById(R.id.occasionList);
        occasionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PhotosActivity.this, PhotosGalleryActivity.class);
                Bundle bundle = new Bundle();
                // The row position indexes albums directly because the adapter was built over this
                // list.
                bundle.putString("album-id", albums.get(i).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading albums please wait...");
        progressDialog.show();

        // Attached before any data arrives so that notifyDataSetChanged can later refresh the same
        // list without building a new adapter.
        photosAdapter = new PhotosAdapter(PhotosActivity.this, albums);
        occasionList.setAdapter(photosAdapter);
        new FlickrAlbumAsyncTask().execute();
    }

    class FlickrAlbumAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return getFlickrAlbums();
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread, so changing albums and notifying the adapter here do not
            // race with the list view.
            parseAlbumResponse(response);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Expects the top-level object photosets holding an array photoset. An empty or invalid
     * response throws before clear, so the list keeps its earlier contents. A missing field in one
     * album throws mid-loop, so the albums parsed before it stay. In every case the adapter is
     * notified, since the catch does not return.
     */
    private void parseAlbumResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONObject("photosets").getJSONArray("photoset");

            // Clearing here prevents duplicates if parsing runs again on the same list.
            albums.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                FlickrAlbum album = new FlickrAlbum();
                album.setId(jsonObject.getString("id"));
                album.setPhotosCount(jsonObject.getString("photos"));
                album.setViewsCount(jsonObject.getString("count_views"));
                album.setCommentsCount(jsonObject.getString("count_comments"));
                album.setCreatedOn(jsonObject.getString("date_create"));
                album.setUpdatedOn(jsonObject.getString("date_update"));
                album.setSecretID(jsonObject.getString("secret"));
                album.setServer(jsonObject.getString("server"));
                album.setFarm(jsonObject.getString("farm"));
                album.setPrimary(jsonObject.getString("primary"));
                // Flickr wraps title and description in objects whose text sits under _content.
                album.setTitle(jsonObject.getJSONObject("title").getString("_content"));
                album.setDescription(jsonObject.getJSONObject("description").getString("_content"));
                albums.add(album);
                // Closes the dialog as soon as the first album is added; if there are no albums,
                // onPostExecute closes it instead.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Json parsing error: " + e.getMessage());
        }
        // Runs after both success and failure, so the list always redraws from whatever albums now
        // holds.
        photosAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a GET to the photosets.getList method, asking for plain JSON without a callback
     * wrapper. It returns the body on HTTP 200 and an empty string on any other status or on an
     * exception, and that empty string then fails JSON parsing.
     */
    private String getFlickrAlbums() {
        String flickrAlbumRespStr = "";
        try {
            String urlStr = "https://api.flickr.com/services/rest/?method=flickr.photosets.getList&api_key=YOUR_FLICKR_API_KEY&user_id=YOUR_FLICKR_USER_ID&format=json&nojsoncallback=1";
            HttpURLConnection con = Custom.getNewConnection(urlStr, Constants.REQUEST_METHOD.GET.toString());

            con = Custom.flushDataToServer(con, Custom.buildQuery(con, new String[][]{}));

            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                flickrAlbumRespStr = Custom.readingInputStream(con.getInputStream(), "");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception ", e);
        }
        return flickrAlbumRespStr;
    }
}
