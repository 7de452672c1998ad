package com.dravenor.PDPublic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleMap mMap;
    private TipComposeActivity.Address address;

    private double latitude;
    private double longitude;
    private String finalAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("lat",0);
        longitude = intent.getDoubleExtra("lon",0);

        address = new TipComposeActivity.Address();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * If a location was passed in, it is marked and centered; otherwise the camera
     * is moved to the police department.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        //Add different map params
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setOnMapLongClickListener(this);

        if(latitude != 0 && longitude != 0){
            markAndCenterOldLocation(latitude, longitude);
        } else{
            getLocationCheck();
        }


    }

    private void markAndCenterOldLocation(double lat, double lon) {
        LatLng latLng = new LatLng(lat, lon);
        CameraUpdate zoomToLoc = CameraUpdateFactory.newLatLngZoom(
                latLng, 17);
        Marker marker = mMap.addMarker(new MarkerOptions().position(latLng));
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        mMap.animateCamera(zoomToLoc);
    }

    public void getLocationCheck(){
        // If we do not have permission, ask for it now
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Requesting location access
            ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION},
                    2);
        }
        else{
            mMap.setMyLocationEnabled(true);
            // Move the camera to the police department
            //Clovis PD coordinates 36.8243952,-119.69359
            LatLng myLocation = new LatLng(36.8243952, -119.69359);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(myLocation)      // Sets the center of the map to the police department
                    .zoom(16)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocationCheck();
                } else {
                    // Permission was denied or request was cancelled
                    Toast.makeText(this, "Please provide application permission to access your location.",Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        Marker marker = mMap.addMarker(markerOptions);
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        latitude = latLng.latitude;
        longitude = latLng.longitude;

        new GetAddressTask(this).execute();
    }

    private android.content.Intent setNewAddress(){
        android.content.Intent data = new android.content.Intent();
        data.putExtra("lat", latitude);
        data.putExtra("lon", longitude);

        data.putExtra("address",address.address);
        data.putExtra("city",address.city);
        data.putExtra("state",address.state);
        data.putExtra("zip",address.zipcode);
        return data;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private class GetAddressTask extends AsyncTask<Location, Void, String>{
        Context mContext;
        public GetAddressTask(Context context){
            super();
            mContext = context;
        }

        @Override
        protected void onPostExecute(String address) {
            //update the address as an extra to original intent and finish out this one.
            setResult(RESULT_OK,setNewAddress());
            finish();
        }

        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(MapsActivity.this,
                    Locale.getDefault());
            List<android.location.Address> list = null;
            try {
                list = geocoder.getFromLocation(latitude, longitude, 1);
                address.address = list.get(0).getAddressLine(0) + " - " +  list.get(0).getCountryName();
                address.city = list.get(0).getLocality();
                address.state = list.get(0).getAdminArea();
                address.zipcode = list.get(0).getPostalCode();
            } catch (IOException e) {
            } catch(NullPointerException ex){
            } catch(IndexOutOfBoundsException ex){
            }
            return finalAddress;
        }

    }


}
