/*
 * Shows a two-column grid of photos from one Flickr photoset, whose id arrives as the "album-id"
 * intent extra. onCreate shows a progress dialog, hands the images list to the adapter and grid,
 * attaches a tap listener and only then calls fetchImages, which queues a Volley request. The
 * response handler refills that same list in place and notifies the adapter. Success, parse
 * failure and network error each dismiss the dialog. Tapping a cell passes the whole list and the
 * tapped index to an ImageSliderActivity dialog fragment.
 */
package com.dravenor.PDPublic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravenor.PDPublic.Adapters.PhotoGalleryAdapter;
import com.dravenor.PDPublic.App.AppController;
import com.dravenor.PDPublic.Models.Image;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosGalleryActivity extends AppCompatActivity {

    private String TAG = PhotosGalleryActivity.class.getSimpleName();
    private static final String endpoint = "http://api.androidhive.info/json/glide.json";
    private String albumID;
    private ProgressDialog pDialog;
    /**
     * After onCreate this list is only cleared and refilled, never reassigned, so the object given
     * to the adapter stays the one being updated.
     */
    private ArrayList<Image> images;
    private PhotoGalleryAdapter mAdapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);

        pDialog = new ProgressDialog(this);
        // Showing progress dialog before making http request
        pDialog.setMessage("Please wait loading images");
        // The dialog is shown before the request is queued so it covers the whole load; each
        // callback path in fetchImages dismisses it.
        pDialog.show();

        images = new ArrayList<>();
        mAdapter = new PhotoGalleryAdapter(getApplicationContext(), images);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        Bundle extras = getIntent().getExtras();
        // getExtras() must be non-null, so the launching intent has to carry extras; a missing
        // "album-id" gives "", which then goes into the photoset_id query parameter as an empty
        // value.
        albumID = extras.getString("album-id", "");

        // The position reported here is an index into images, which at click time holds whatever
        // the last successful response put there.
        recyclerView.addOnItemTouchListener(new PhotoGalleryAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new PhotoGalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Bundle bundle = new Bundle();
                // ArrayList is Serializable, so the whole list goes into the fragment arguments
                // next to the tapped index.
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ImageSliderActivity dialogFrag = ImageSliderActivity.newInstance();
                dialogFrag.setArguments(bundle);
                dialogFrag.show(ft, "slideshow");
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // This call runs last, after the adapter and listener are in place, so the response always
        // has an attached adapter to notify.
        fetchImages();
    }

    /**
     * fetching json by making http call
     */
    private void fetchImages() {
        // Volley's JsonObjectRequest sends a POST when the body argument is non-null, so the empty
        // JSONObject makes this a POST with an empty JSON body; albumID is concatenated into the
        // query as is.
        JsonObjectRequest request = new JsonObjectRequest("https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=" + albumID + "&format=json&nojsoncallback=1", new JSONObject(new HashMap<String, String>()),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers onResponse on the main thread, so the list and adapter
                        // can be changed here directly.
                        Log.d(TAG, response.toString());

                        try {
                            // Parsing json array response
                            // loop through each json object
                            JSONArray photoArray = response.getJSONObject("photoset").getJSONArray("photo");
                            // A missing "photoset" or "photo" key throws before this line;
                            // clearing first makes a repeated fetch replace the list rather than
                            // append to it.
                            images.clear();
                            Image img;
                            for (int i = 0; i < photoArray.length(); i++) {
                                JSONObject photoObject = photoArray.getJSONObject(i);

                                img = new Image();

                                img.setName(photoObject.getString("title"));
                                String id = photoObject.getString("id");
                                String secret = photoObject.getString("secret");
                                String server = photoObject.getString("server");
                                String farm = photoObject.getString("farm");

                                // Android's getString turns a numeric JSON value into text, so a
                                // farm of 5 becomes "5". For example, farm "5", server "4321", id
                                // "987" and secret "abc" give …/5/4321/987_abc_q.jpg here,
                                // 987_abc_m.jpg next and 987_abc.jpg for the large one; only the
                                // suffix differs.
                                img.setSmall("https://c1.staticflickr.com/" + farm + "/" + server + "/" + id + "_" + secret + "_q.jpg");
                                img.setMedium("https://c1.staticflickr.com/" + farm + "/" + server + "/" + id + "_" + secret + "_m.jpg");
                                img.setLarge("https://c1.staticflickr.com/" + farm + "/" + server + "/" + id + "_" + secret + ".jpg");

                                // adding image to images array
                                images.add(img);
                            }

                            // notify adapter about data changes
                            // so that it will render the list with new data
                            mAdapter.notifyDataSetChanged();

                            // stop animating the loader
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();

                        } catch (JSONException e) {
                            // A parse failure is only logged, but the dialog is still dismissed so
                            // the screen is not left blocked.
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors end here; nothing is retried, so on a first load the
                // grid stays empty.
                Log.e(TAG, "Error: " + error.getMessage());
                // stop animating the loader
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            }
        });

        // Adding the request to the queue
        AppController.getInstance().addToRequestQueue(request);
    }
}
