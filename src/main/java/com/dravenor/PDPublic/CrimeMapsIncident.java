/*
 * Shows the details of one crime incident, taken from the CrimeMapsModel parcelable passed under
 * "crime-maps-incident" by the list fragment. onCreate binds five text views and fills them from
 * the model's title, date occurred, case number and block address. The title fills both the type
 * and the sub-type views.
 */
package com.dravenor.PDPublic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dravenor.PDPublic.Models.CrimeMapsModel;

public class CrimeMapsIncident extends AppCompatActivity {

    private static final String LOG_TAG = "CrimeMapsIncident";

    TextView crimeIncidentType, crimeIncidentDate, crimeIncidentCaseNumber, crimeIncidentSubType, crimeIncidentAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crime_maps_incident);

        CrimeMapsModel crime = getIntent().getExtras().getParcelable("crime-maps-incident");

        // Initiation of Views
        crimeIncidentType = findViewById(R.id.crimeIncidentType);
        crimeIncidentDate = findViewById(R.id.crimeIncidentDate);
        crimeIncidentCaseNumber = findViewById(R.id.crimeIncidentCaseNumber);
        crimeIncidentSubType = findViewById(R.id.crimeIncidentSubType);
        crimeIncidentAddress = findViewById(R.id.crimeIncidentAddress);

        crimeIncidentType.setText(crime.getTitle());
        crimeIncidentDate.setText(crime.getDateOccurred());
        crimeIncidentCaseNumber.setText(crime.getCaseNumber());
        crimeIncidentSubType.setText(crime.getTitle());
        crimeIncidentAddress.setText(crime.getBlockAddress());

    }
}
