/*
 * Shows a static department info screen: it sets a toolbar with an up button and fills the
 * dispatch and records contact labels with HTML-styled text.
 */
package com.dravenor.PDPublic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

public class PDInfoActivity extends AppCompatActivity {

    TextView dispatchContactLabel;
    TextView recordsContactLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdinfo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dispatchContactLabel = findViewById(R.id.dispatchContactLabel);
        recordsContactLabel = findViewById(R.id.recordsContactLabel);

        // Html.fromHtml turns the font tag into a colored span, so only the number is drawn in
        // blue while the label prefix keeps the default text color.
        dispatchContactLabel.setText(Html.fromHtml("Dispatch: <font color=#3399ff>559-324-2800</font>"));
        recordsContactLabel.setText(Html.fromHtml("Records: <font color=#3399ff>559-324-2400</font>"));
    }
}
