/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps, served only for AndroidX): a camera change
 * to a target and zoom, or to fit bounds, applied by the GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition apply(CameraPosition current) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float fitZoom = span > 0 ? (float) Math.min(21, Math.log(360 / span) / Math.log(2)) : current.zoom;
        return new CameraPosition(bounds.getCenter(), fitZoom);
    }
}
