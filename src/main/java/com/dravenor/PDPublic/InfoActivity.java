package com.dravenor.PDPublic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InfoActivity extends AppCompatActivity {

    Button feedback;
    TextView copyrightNotice, iconSource, releaseVersion ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_info);
        setTitle("About");
        feedback = findViewById(R.id.feedback);
        copyrightNotice = findViewById(R.id.copyrightNotice);
        iconSource = findViewById(R.id.iconSource);
        releaseVersion = findViewById(R.id.releaseVersion);
        // Html.fromHtml turns the br tag into a line break.
        copyrightNotice.setText(Html.fromHtml("Copyright 2017 Alex & Sam<br>(City of Clovis) All rights reserved"));
        iconSource.setText("Icons provided by www.freeiconspng.com");
        releaseVersion.setText("2020.06.30.1930");

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The "message/rfc822" type limits the choice to apps that handle email messages.
                i.setType("message/rfc822");
                // EXTRA_EMAIL takes an array of recipient addresses, even for a single recipient.
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        "feedback@agency.example"
                });
                i.putExtra(Intent.EXTRA_SUBJECT, "Clovis Police Department Public App FeedBack");
                // The chooser asks the user which app to use each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(i, "Send mail using..."));
            }
        });
    }
}
