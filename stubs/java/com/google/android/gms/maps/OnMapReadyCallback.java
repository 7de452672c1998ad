// Stand-in for Google Play services maps' OnMapReadyCallback (the real maps need Google Play services and an androidx-based library).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
