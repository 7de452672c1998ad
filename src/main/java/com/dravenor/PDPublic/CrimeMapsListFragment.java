/*
 * Renders the list tab of the crime maps screen, a sticky-header list backed by
 * CrimeMapsActivity's static crimes list and crimeCategory map. Because it reads those statics
 * directly rather than receiving arguments, it shows whatever they hold when its view is created.
 * Tapping a row opens CrimeMapsIncident with the crime at that position as a parcelable extra.
 */
package com.dravenor.PDPublic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravenor.PDPublic.Adapters.CrimeMapsListAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CrimeMapsListFragment extends Fragment {

    private static final String LOG_TAG = "CrimeMapsListFragment";

    View view;
    StickyListHeadersListView crimeMapsList;
    CrimeMapsListAdapter crimeMapsListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_crime_maps_list, container, false);

        crimeMapsList = view.findViewById(R.id.crimeMapsList);

        crimeMapsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(getActivity().getApplicationContext(), CrimeMapsIncident.class);
                // The click position is used directly as an index into CrimeMapsActivity.crimes,
                // which relies on the adapter listing crimes in that same sorted order.
                i.putExtra("crime-maps-incident", CrimeMapsActivity.crimes.get(position));
                startActivity(i);


            }
        });

        // The adapter gets the shared static collections themselves, so later changes to them
        // reach this list only if the adapter is told to refresh.
        crimeMapsListAdapter = new CrimeMapsListAdapter(getActivity().getApplicationContext(), CrimeMapsActivity.crimes, CrimeMapsActivity.crimeCategory);
        crimeMapsList.setAdapter(crimeMapsListAdapter);

        return view;
    }



    /** Read the object from Base64 string. */
    private static Object fromString(String s) throws IOException ,
            ClassNotFoundException {
        byte [] data = Base64.decode( s, Base64.DEFAULT );
        ObjectInputStream ois = new ObjectInputStream(
                new ByteArrayInputStream(  data ) );
        Object o  = ois.readObject();
        ois.close();
        return o;
    }


}
