/*
 * Loads crime incidents from a remote API and presents them in two tabs, a list and a map.
 * onCreate shows a progress dialog and starts CrimeMapsTask, which fetches JSON in the background
 * and then, on the main thread, parses it into the static crimes list and sorts it newest first.
 * It then builds the pager with both fragments and fills the static crimeCategory map with one
 * labelled marker bitmap per distinct crime title. Both static collections are read directly by
 * the fragments, so they must be filled before those fragments render. Marker labels come from one
 * or two initial letters of the title, drawn onto a colour chosen in rotation.
 */
package com.dravenor.PDPublic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.dravenor.PDPublic.Helpers.Constants;
import com.dravenor.PDPublic.Helpers.Custom;
import com.dravenor.PDPublic.Models.Crime;
import com.dravenor.PDPublic.Models.CrimeMapsModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrimeMapsActivity extends AppCompatActivity {

    private static final String LOG_TAG = "CrimeMapsActivity";
    /**
     * Static so the list and map fragments can read it without being handed data; cleared and
     * refilled on each parse.
     */
    public static ArrayList<CrimeMapsModel> crimes = new ArrayList<>();
    /**
     * Keyed by crime title and never cleared here, so a title seen on an earlier run keeps its
     * first icon and is skipped by mapCrimeCategory.
     */
    public static HashMap<String, Crime> crimeCategory = new HashMap<>();

    ProgressDialog dialog;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crime_maps);

        // Initiating Progress Indicator
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait..");

        dialog.show();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);

        executeCrimeMapsTask();

    }

    /**
     * The order of addFragment calls gives the tab order: "List" at position 0, "Map" at position
     * 1.
     */
    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CrimeMapsListFragment(), "List");
        adapter.addFragment(new CrimeMapsMapFragment(), "Map");
        viewPager.setAdapter(adapter);
    }

    /**
     * mFragmentList and mFragmentTitleList are parallel lists kept in step by addFragment, so one
     * position indexes both the page and its tab title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Any missing key or malformed coordinate throws, stops the loop and is caught below. Items
     * parsed before the failure stay in crimes; if the array itself fails to parse, the list is
     * left as it was.
     */
    private void convertJSONToCrimeMapsModel(String data) {

        try {

            JSONArray responseArray = new JSONArray(data);

            crimes.clear();

            for(int x = 0; x < responseArray.length(); x++) {

                JSONObject itemObj = responseArray.getJSONObject(x);

                CrimeMapsModel crime = new CrimeMapsModel();
                crime.setTitle(itemObj.getString("incident_description"));
                crime.setDescription(itemObj.getString("incident_type_primary"));

                if(itemObj.getString("incident_id") != null || !itemObj.getString("incident_id").trim().equals("")) {
                    crime.setIncidentId(itemObj.getString("incident_id"));
                }

                if(itemObj.getString("longitude") != null && !itemObj.getString("longitude").trim().equals("")) {
                    // Longitude and latitude are parsed only when non-blank; otherwise the model
                    // keeps whatever value it starts with.
                    crime.setLongitude(Double.parseDouble(itemObj.getString("longitude")));
                }

                if(itemObj.getString("latitude") != null && !itemObj.getString("latitude").trim().equals("")) {
                    crime.setLatitude(Double.parseDouble(itemObj.getString("latitude")));
                }

                if(itemObj.getString("incident_datetime") != null || !itemObj.getString("incident_datetime").trim().equals("")) {
                    // Keeps only the text before the first "T", so an ISO date-time value becomes
                    // its date part, which the sort then compares.
                    crime.setDateOccurred(itemObj.getString("incident_datetime").split("T")[0]);
                }

                crime.setBlockAddress(itemObj.getString("address_1"));
                crime.setCaseNumber(itemObj.getString("case_number"));
                crime.setCity(itemObj.getString("city"));
                crime.setState(itemObj.getString("state"));

                crimes.add(crime);

            }


        } catch (Exception ex) {
            Log.d(LOG_TAG, "Exception while parsing json", ex);
        }
    }

    private void executeCrimeMapsTask() {
        new CrimeMapsTask().execute();
    }

    class CrimeMapsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return getCrimeMapsData();
        }

        @Override
        protected void onPostExecute(String data) {

            convertJSONToCrimeMapsModel(data);

            if(crimes.size() > 0) {
                // Compares t1 against the first argument, giving descending order. Dates are
                // compared as strings, so this is chronological only for a fixed-width format such
                // as yyyy-MM-dd.
                Collections.sort(crimes, new Comparator<CrimeMapsModel>() {
                    @Override
                    public int compare(CrimeMapsModel crimeMapsModel, CrimeMapsModel t1) {

                        return  t1.getDateOccurred().compareTo(crimeMapsModel.getDateOccurred());

                    }
                });
            }

            // Allocating Pages
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            // Runs after the pager is set up, so the fragment pages are created before the
            // category icons exist.
            mapCrimeCategory();

            if(dialog != null) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        }

    }



    /**
     * Runs on the background thread and posts whatToDo=PubAppGetCrimeMapData. On any exception the
     * empty string is returned.
     */
    private String getCrimeMapsData() {

        String response = "";

        try {

            HttpURLConnection con = Custom.getNewConnection("https://publicapi.example/api/publicapi.php", Constants.REQUEST_METHOD.POST.toString());

            String[][] data = {
                    { "whatToDo", "PubAppGetCrimeMapData" }
            };

            String query = Custom.buildQuery(con, data);

            con = Custom.flushDataToServer(con, query);

            int rsc = con.getResponseCode();

            // The status message is the fallback result, so a non-200 reply returns that text
            // instead of a body, and it then fails JSON parsing.
            response = con.getResponseMessage();

            if (rsc == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                response = Custom.readingInputStream(is, "");
            }

            con.disconnect();

        } catch (Exception ex) {
            Log.d(LOG_TAG, "Exception while Authenticating", ex);
        }

        return response;

    }

    /**
     * Walks crimes in sorted order and gives each new title a marker colour from getMapIcon,
     * labelled with its abbreviation.
     */
    private void mapCrimeCategory() {
        // Sets of Crimes
        int counter = 1;

        for(CrimeMapsModel c : crimes) {
            if(!crimeCategory.containsKey(c.getTitle())) {

                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), getMapIcon(counter));

                Crime crime = new Crime();

                crime.setTitle(c.getTitle());

                crime.setAbbr(getAbbrFromTitle(c.getTitle()));

                crime.setIcon(drawTextToBitmap(this, bitmap, crime.getAbbr()));


                crimeCategory.put(c.getTitle(), crime);

                // Cycles the colour index through 1 to 5. With six new titles, the sixth wraps
                // back to 1, the black marker.
                if((++counter) > 5) {
                    counter = 1;
                }


            }
        }
    }

    /**
     * Tries separators in priority order: space, then hyphen, then slash. For example, "Hit-Run"
     * has no space, so it splits on the hyphen to give "HR". A one-word title gives its first
     * letter, and a blank title gives "".
     */
    private String getAbbrFromTitle(String text) {

        String[] textSplittedBySpace = text.trim().split(" ");
        String[] textSplittedByHyphen = text.trim().split("-");
        String[] textSplittedByForwardSlash = text.trim().split("/");

        String abbr = "";

        if(textSplittedBySpace.length > 1) {
            abbr = getAbbr(text.trim().split(" "));
        } else if(textSplittedByHyphen.length > 1) {
            abbr = getAbbr(text.trim().split("-"));
        } else if(textSplittedByForwardSlash.length > 1) {
            abbr = getAbbr(text.trim().split("/"));
        } else if(!text.trim().isEmpty()) {
            abbr += Character.toUpperCase(text.trim().charAt(0));
        }

        return abbr.toUpperCase();

    }

    /**
     * Takes the first character of up to two tokens that start with a letter, skipping empty
     * tokens from repeated separators. For example, "2nd Degree Burglary" skips "2nd" and gives
     * "DB". The case is kept as is; getAbbrFromTitle uppercases the result.
     */
    public  String getAbbr(String[] text) {

        int counter = 1;
        String abbr = "";

        for(int x = 0; x < text.length; x++) {

            if(!text[x].isEmpty() && Character.isLetter(text[x].charAt(0)) && counter < 3) {
                abbr += text[x].charAt(0);
                counter++;
            } else if(counter > 2) {
                return abbr;
            }

        }

        return abbr;

    }

    // Draws the text centered onto a mutable copy of the bitmap
    public Bitmap drawTextToBitmap(Context context,
                                   Bitmap bitmap,
                                   String text) {

        Resources resources = context.getResources();
        // The density scale converts the 8-unit text size to pixels; for example, a density of 2.0
        // gives 16px.
        float scale = resources.getDisplayMetrics().density;

        android.graphics.Bitmap.Config bitmapConfig =
                bitmap.getConfig();

        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }

        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - white
        paint.setColor(Color.parseColor("#ffffff"));
        // text size in pixels
        paint.setTextSize((int) (8 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // draw text to the Canvas center
        Rect bounds = new Rect();
        // The measured bounds centre the text horizontally.
        paint.getTextBounds(text, 0, text.length(), bounds);
        int x = (bitmap.getWidth() - bounds.width())/2;
        // Dividing by 2.5 instead of 2 places the baseline above the true centre. For example, a
        // height of 100 and a text height of 20 give 48 rather than 60, so the label sits high on
        // the marker.
        float y = (bitmap.getHeight() + bounds.height())/2.5f;

        canvas.drawText(text, x, y, paint);

        return bitmap;
    }

    /**
     * Maps 1 to 5 onto the five marker colours; any other value falls back to black.
     */
    private int getMapIcon(int num) {

        int drawableId = R.drawable.ic_map_black;

        switch (num) {
            case 1:
                drawableId = R.drawable.ic_map_black;
                break;

            case 2:
                drawableId = R.drawable.ic_map_blue;
                break;

            case 3:
                drawableId = R.drawable.ic_map_green;
                break;

            case 4:
                drawableId = R.drawable.ic_map_orange;
                break;

            case 5:
                drawableId = R.drawable.ic_map_purple;
                break;
            default:
                drawableId = R.drawable.ic_map_black;
        }

        return drawableId;
    }


}
