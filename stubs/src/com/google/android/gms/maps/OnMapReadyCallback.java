/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps). The maps library served here is built
 * on AndroidX only, which this support-library app cannot use, so a small map stand-in is used instead.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
