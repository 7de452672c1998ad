/*
 * Shows a map centered on a single department marker. When the map is ready it adds the marker,
 * opens its info window and zooms the camera to it. Tapping that info window launches
 * PDInfoActivity. Nothing else on the map responds, because the only listener registered is for
 * info window clicks.
 */
package com.dravenor.PDPublic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class PDMapsActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdmaps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Fixed coordinates for the department; the marker and the camera both use this same
        // point.
        LatLng myLocation = new LatLng(36.8243952, -119.69359);
        Marker policeDeptMarker = mMap.addMarker(new MarkerOptions().position(myLocation).title("Clovis Police Department"));
        // Opens the title bubble right away, so the user sees the tappable info window without
        // first tapping the marker.
        policeDeptMarker.showInfoWindow();
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(myLocation);
        // Zoom 17 is street level; moveCamera jumps there without animation.
        CameraUpdate zoomToLoc = CameraUpdateFactory.newLatLngZoom(
                myLocation, 17);
        mMap.moveCamera(zoomToLoc);

        // Fires for any marker's info window, but the only marker on this map is the department's.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(PDMapsActivity.this, PDInfoActivity.class);
                startActivity(intent);
            }
        });
    }
}
