/*
 * Downloads an RSS feed, turns each item into a News model and lists them, opening a tapped item's
 * link in the in-app web view. onCreate shows a progress dialog and starts NewsAsyncTask. Its
 * background step fetches the feed text, and it falls back to a second feed URL when the first one
 * returns 404. onPostExecute then parses the XML on the main thread into the shared news list,
 * attaches the adapter and closes the dialog. Failures are logged and leave the list empty or
 * partly filled rather than crashing.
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

import com.dravenor.PDPublic.Adapters.NewsAdapter;
import com.dravenor.PDPublic.Helpers.Constants;
import com.dravenor.PDPublic.Helpers.Custom;
import com.dravenor.PDPublic.Models.News;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NewsActivity extends AppCompatActivity {
    private static final String LOG_TAG = "NewsActivity";
    ListView newsList;
    NewsAdapter newsAdapter;
    ProgressDialog dialog;
    /**
     * Filled only by convertXMLToNewsModel, which appends without clearing, and read by the click
     * listener by row position.
     */
    ArrayList<News> news = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait..");
        // Stays visible until onPostExecute dismisses it once the list has been populated.
        dialog.show();
        newsList = findViewById(R.id.newsList);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                intent.putExtra("web-view-link", news.get(i).getLink());
                startActivity(intent);
            }
        });

        // The network call runs off the main thread; parsing and adapter setup happen afterwards
        // in onPostExecute.
        new NewsAsyncTask().execute();
    }

    /**
     * Returns the feed body on HTTP 200 and an empty string on any other status or on an
     * exception. A 404 is the only status that triggers a retry against the fallback URL.
     */
    private String getNewsData() {
        String response = "";
        try {
            String urlStr = "https://dravenor.com/feed/";
            HttpURLConnection con = Custom.getNewConnection(urlStr, Constants.REQUEST_METHOD.GET.toString());

            con = Custom.flushDataToServer(con, Custom.buildQuery(con, new String[][]{}));

            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = Custom.readingInputStream(con.getInputStream(), "");
            }
            // On 404 the first response body is never read; the result comes entirely from the
            // fallback request.
            if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
                urlStr = "http://dravenor.flywheelsites.com/category/police/feed/";
                return getNewsDataWithUrl(urlStr);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception while getting News Data", e);
        }
        Log.d(LOG_TAG, response);
        return response;
    }

    /**
     * Performs the same GET as getNewsData, but against the URL it is given and with no further
     * fallback.
     */
    private String getNewsDataWithUrl(String urlStr) {
        String response = "";
        try {
            HttpURLConnection con = Custom.getNewConnection(urlStr, Constants.REQUEST_METHOD.GET.toString());

            con = Custom.flushDataToServer(con, Custom.buildQuery(con, new String[][]{}));

            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = Custom.readingInputStream(con.getInputStream(), "");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception while getting News Data", e);
        }
        Log.d(LOG_TAG, response);
        return response;
    }

    /**
     * On an empty or malformed string, parse throws and is caught below, so nothing is added. If
     * any item lacks title, description, pubDate or link, the exception stops the loop, and items
     * added before it remain in news.
     */
    private void convertXMLToNewsModel(String returnedString) {
        //We have string. Now convert string to dom to get desired data from it

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The string is re-encoded as UTF-8 bytes so the parser reads it as a byte stream.
            InputSource inputSource = new InputSource(new ByteArrayInputStream(returnedString.getBytes("UTF-8")));
            Document doc = builder.parse(inputSource);
            Element root = doc.getDocumentElement();

            //the channel element under the root

            Node channelNode = root.getElementsByTagName("channel").item(0);

            Element channelElement = (Element) channelNode;

            NodeList newsItems = channelElement.getElementsByTagName("item");

            for (int i = 0; i < newsItems.getLength(); i++) {
                Node itemNode = newsItems.item(i);
                //only element nodes are news items
                if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element newsElement = (Element) itemNode;
                    News newsModel = new News();
                    newsModel.setHeading(Custom.getCharacterDataFromElement((Element) newsElement.getElementsByTagName("title").item(0)));
                    newsModel.setDescription(findReplaceParagraghTags(Custom.getCharacterDataFromElement((Element) newsElement.getElementsByTagName("description").item(0))));
                    // Reads the first child text node of pubDate; an empty pubDate makes item(0)
                    // null and throws, which ends the loop.
                    newsModel.setDated(changeTimeFormat(newsElement.getElementsByTagName("pubDate").item(0).getChildNodes().item(0).getNodeValue()));
                    newsModel.setLink(newsElement.getElementsByTagName("link").item(0).getChildNodes().item(0).getNodeValue());
                    news.add(newsModel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes only the exact lowercase tags <p> and </p>, so a tag with attributes such as <p
     * class="x"> is left in place.
     */
    public String findReplaceParagraghTags(String description){
        return description.replace("<p>", "").replace("</p>","");
    }

    /**
     * Parses the feed's RFC-822 style date with requiredFormat and re-formats it with sdf, so sdf
     * is the output pattern despite its position. Output is rendered in the EST zone, for example
     * day name, month, day, year, then 12-hour time with AM/PM. On a ParseException it returns an
     * empty string.
     */
    public String changeTimeFormat(String date){
        String newDate="";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a");
            sdf.setTimeZone(TimeZone.getTimeZone("EST"));
            // Expects a pattern such as a day name, comma, day, month name, year, 24-hour time and
            // numeric offset. It uses the default locale, so English day and month names parse
            // only where that locale uses them.
            SimpleDateFormat requiredFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
            Date parsedDate = requiredFormat.parse(date);
            newDate = sdf.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    class NewsAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            //returning the response from getNewsData method
            return getNewsData();
        }

        @Override
        protected void onPostExecute(String returnedString) {
            // The adapter is created only here, after parsing, so the list shows nothing until the
            // download and parse have finished.
            convertXMLToNewsModel(returnedString);
            newsAdapter = new NewsAdapter(NewsActivity.this, news);
            newsList.setAdapter(newsAdapter);

            if (dialog.isShowing() && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
