/*
 * Shows the crimes held in CrimeMapsActivity.crimes as markers on an embedded map, and opens a
 * detail screen when a marker's info window is tapped. onCreateView finds the child map fragment
 * and requests the map asynchronously. onMapReady then adds one marker per crime, stores each
 * marker under its case number and widens a shared bounds builder. After the map has loaded, the
 * camera is fitted to those bounds plus one fixed point, and only then is the info-window listener
 * attached. onInfoWindowClick maps the tapped marker back to its case number, and from there to
 * the crime record it passes to the detail activity.
 */
package com.dravenor.PDPublic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravenor.PDPublic.Models.CrimeMapsModel;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

public class CrimeMapsMapFragment extends Fragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    private static final String LOG_TAG = "CrimeMapsMapFragment";
    SupportMapFragment mapFragment;
    GoogleMap mMap;
    /**
     * Collects every marker position plus the fixed point added in onMapLoaded. Because that point
     * is always added before build(), the bounds are never empty, even when there are no crimes.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();

    /**
     * Case number to marker. onInfoWindowClick uses it to turn a tapped marker back into a crime
     * record.
     */
    HashMap<String, Marker> markers = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crime_maps_map, container, false);
        // The map is a child fragment declared in this fragment's layout, so it is looked up
        // through the child fragment manager after the layout is inflated.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);
        return view;
    }

    /**
     * Needs mMap to be set, so it is only called from onMapReady. The crime's title is also the
     * key into CrimeMapsActivity.crimeCategory for the icon, so every title shown must have an
     * entry there. The 0.5/0.5 anchor centres the icon on the point.
     */
    protected Marker createMarker(CrimeMapsModel data) {
        builder.include(new LatLng(data.getLatitude(), data.getLongitude()));
        return mMap.addMarker(new MarkerOptions()
                .position(new LatLng(data.getLatitude(), data.getLongitude()))
                .anchor(0.5f, 0.5f)
                .title(data.getTitle())
                .snippet(data.getBlockAddress())
                .icon(BitmapDescriptorFactory.fromBitmap(CrimeMapsActivity.crimeCategory.get(data.getTitle()).getIcon())));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default behaviour: centre on the marker and show its
        // info window.
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        for(CrimeMapsModel data : CrimeMapsActivity.crimes) {
            Marker m = createMarker(data);
            markers.put(data.getCaseNumber(), m);
        }

        // The camera move waits for the loaded callback because newLatLngBounds with padding needs
        // the map view to have been laid out first.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                LatLng north = new LatLng(36.8243952, -119.6935900);
                builder.include(north);
                LatLngBounds bounds = builder.build();
                // The bounds are fitted with 100 pixels of padding on every side.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                mMap.moveCamera(cu);
                mMap.setOnInfoWindowClickListener(CrimeMapsMapFragment.this);
            }
        });
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        // Linear search over all stored markers, comparing each with the tapped one by equals.
        for (Map.Entry<String, Marker> entry : markers.entrySet()) {
            Marker m = entry.getValue();
            if (marker.equals(m)) {
                int index = 0;
                // Finds the position of the first crime whose case number equals the matched key.
                // That record at that index is what gets passed on.
                while(!entry.getKey().equals(CrimeMapsActivity.crimes.get(index).getCaseNumber()))
                    ++index;
                Intent intent = new Intent(getActivity().getApplicationContext(), CrimeMapsIncident.class);
                // The crime record itself travels as the extra "crime-maps-incident", so the model
                // type must be one putExtra accepts (Serializable or Parcelable).
                intent.putExtra("crime-maps-incident",CrimeMapsActivity.crimes.get(index));
                startActivity(intent);
                break;
            }
        }
    }
}
