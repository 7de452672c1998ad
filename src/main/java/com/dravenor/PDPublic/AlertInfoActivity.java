/*
 * Shows one alert on a detail screen, filled from the Alert parcelable passed in the launching
 * intent under the "alert" key. onCreate binds the views, then either queues the icon download and
 * copies the alert's title, date, time and description into the text views, or closes the screen.
 * It only reads the intent and writes views, and keeps no state beyond the view references.
 */
package com.dravenor.PDPublic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravenor.PDPublic.Models.Alert;

public class AlertInfoActivity extends AppCompatActivity {

    ImageView alertInfoIcon;
    TextView alertInfoTitle, alertInfoDated, alertInfoTime, alertInfoDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialization
        alertInfoIcon = findViewById(R.id.alertInfoIcon);
        alertInfoTitle = findViewById(R.id.alertInfoTitle);
        alertInfoDated = findViewById(R.id.alertInfoDated);
        alertInfoTime = findViewById(R.id.alertInfoTime);
        alertInfoDescription = findViewById(R.id.alertInfoDescription);

        // Getting Extras From the intent
        Alert alert = getIntent().getExtras().getParcelable("alert");

        // Checking if NOT Nulls
        if(alert.getId()!= null && !alert.getId().trim().equals("")) {

            // Loading Icon
            Glide.with(this)
                    .load(alert.getIconURL())
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(alertInfoIcon);

            // The icon is loaded asynchronously by Glide, caching both source and result on disk,
            // so the text fields are set before the image appears.
            alertInfoTitle.setText(alert.getTitle());
            alertInfoDated.setText(alert.getDated());
            alertInfoTime.setText(alert.getTime());
            alertInfoDescription.setText(alert.getDescription());

        } else {
            // An alert whose id is null or blank closes the screen straight away, so no empty
            // detail page is ever left open.
            finish();
        }




    }

}
