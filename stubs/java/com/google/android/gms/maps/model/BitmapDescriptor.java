// Stand-in for Google Play services maps' BitmapDescriptor (the real maps need Google Play services and an androidx-based library).
// Holds the marker image: a Bitmap, or the hue of the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image, or null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The default marker's hue (NaN for a bitmap). */
    public float getHue() {
        return hue;
    }
}
