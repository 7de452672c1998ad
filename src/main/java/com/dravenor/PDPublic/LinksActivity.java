/*
 * Shows a fixed list of web links and opens the tapped one in the in-app web view. onCreate fills
 * the links list first, then builds the adapter over that same list, so a row's position is also
 * its index in links. A tap opens the page only when Custom reports a network connection;
 * otherwise a snackbar asks the user to connect.
 */
package com.dravenor.PDPublic;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravenor.PDPublic.Adapters.LinksAdapter;
import com.dravenor.PDPublic.Helpers.Custom;
import com.dravenor.PDPublic.Models.Link;

import java.util.ArrayList;

public class LinksActivity extends AppCompatActivity {
    CoordinatorLayout linksCoordinatorLayout;
    LinksAdapter linksAdapter;
    ListView linksListView;
    /**
     * Read by both the adapter and the click listener, so its order decides which URL each row
     * opens.
     */
    ArrayList<Link> links = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links);

        linksCoordinatorLayout = findViewById(R.id.linksCoordinatorLayout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the adapter is built at the bottom of onCreate, so the list already
        // holds every entry when it is first shown.
        setupDummyData();

        // Getting the list view to be initialized now
        linksListView = findViewById(R.id.linksListView);
        linksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a connection, no web view is started and the snackbar is shown on the
                // coordinator layout instead.
                if (Custom.isNetworkConnected(LinksActivity.this)) {
                    Intent intent = new Intent(LinksActivity.this, WebViewActivity.class);
                    // The position i indexes straight into links, which works only because the
                    // adapter is built over this same list.
                    intent.putExtra("web-view-link", links.get(i).getUrl());
                    startActivity(intent);
                } else {
                    Custom.showSimpleSnackbar(linksCoordinatorLayout, "Please connect to wifi or turn on Data to get most of the app features!!");
                }
            }
        });
        linksAdapter = new LinksAdapter(LinksActivity.this, links);
        linksListView.setAdapter(linksAdapter);
    }

    /**
     * Adds seven title/URL pairs in display order; each Link takes the URL first and the title
     * second.
     */
    private void setupDummyData() {
        links.add(new Link("https://dravenor.com/", "City of Clovis Website"));
        links.add(new Link("https://www.clovisusd.k12.ca.us/police/", "Clovis Unified School District"));
        links.add(new Link("https://www.fhcfresno.org/", "Family Healing Center"));
        links.add(new Link("https://www.co.fresno.ca.us/Departments.aspx?id=156", "Fresno County DA's Office"));
        links.add(new Link("https://www.fresno.courts.ca.gov/", "Fresno Superior Court"));
        links.add(new Link("https://www.mmcenter.org", "Marjaree Mason Center"));
        links.add(new Link("https://www.missingkids.com/home", "National Center for Missing and Exploited Children"));
    }
}
