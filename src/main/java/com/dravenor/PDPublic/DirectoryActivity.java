/*
 * Shows a fixed list of named phone contacts and places a direct call to the one tapped. onCreate
 * fills the list before the adapter is attached. A tap stores the number in selectedContact and
 * calls makeCallTo, which either dials at once or asks for the call permission. When the answer
 * arrives, onRequestPermissionsResult reads selectedContact to retry the call, which is why the
 * number is saved before the first attempt.
 */
package com.dravenor.PDPublic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenor.PDPublic.Adapters.DirectoryAdapter;
import com.dravenor.PDPublic.Models.Directory;

import java.util.ArrayList;

public class DirectoryActivity extends AppCompatActivity {

    ListView directoryList;
    ArrayList<Directory> contacts = new ArrayList<>();
    DirectoryAdapter directoryAdapter;
    /**
     * Number from the last tapped row, kept so the call can be retried after permission is
     * granted. It stays empty until a row is tapped.
     */
    String selectedContact = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list is filled before the adapter is created below, so the rows are there when the
        // list is first shown.
        setupDummyData();
        directoryList = findViewById(R.id.directoryList);
        directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedContact = contacts.get(position).getContact();
                makeCallTo(contacts.get(position).getContact());
            }
        });
        /**
         * Setup list adapter
         */

        directoryAdapter = new DirectoryAdapter(DirectoryActivity.this, contacts);
        directoryList.setAdapter(directoryAdapter);
    }

    /**
     * ACTION_CALL dials immediately and needs the CALL_PHONE runtime permission. Without it, the
     * permission is requested with request code 1 and no call is made now; the call is retried
     * from onRequestPermissionsResult.
     */
    private void makeCallTo(String contact) {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},1);
        } else {
            // The stored number goes after the "tel:" scheme as written, parentheses and spaces
            // included.
            Intent castCall = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + contact));
            startActivity(castCall);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled, matching the code makeCallTo uses.
        switch (requestCode){
            case 1:
                // An empty result array, as when the request is interrupted, is treated like a
                // denial and shows the toast.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    makeCallTo(selectedContact);
                }
                else {
                    Toast.makeText(this,"Please provide application permission to call.",Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Adds thirteen name and number pairs, in display order.
     */
    private void setupDummyData() {
        contacts.add(new Directory("Animal Control","(559) 324-2450"));
        contacts.add(new Directory("Community Service Work Program","(559) 324-2531"));
        contacts.add(new Directory("Anonymous Tip Line","(559) 324-2459"));
        contacts.add(new Directory("Dispatch","(559) 324-2800"));
        contacts.add(new Directory("Graffiti Hotline","(559) 324-2426"));
        contacts.add(new Directory("Investigations","(559) 324-2415"));
        contacts.add(new Directory("Miss Winkles Pet Adoption Center","(559) 324-2465"));
        contacts.add(new Directory("Property Room","(559) 324-2432"));
        contacts.add(new Directory("Records","(559) 324-2400"));
        contacts.add(new Directory("Recruitment","(559) 324-2578"));
        contacts.add(new Directory("Traffic Hotline","(559) 324-3400"));
        contacts.add(new Directory("Volunteer Information","(559) 324-2440"));
        contacts.add(new Directory("Youth Services","(559) 324-2440"));
    }
}
