/*
 * Stand-in for Google Maps' Marker (play-services-maps, served only for AndroidX): a marker kept in the
 * GoogleMap stand-in's marker list (not drawn); it can be moved and removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options, List<Marker> markers) {
        this.markers = markers;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        markers.remove(this);
    }
}
