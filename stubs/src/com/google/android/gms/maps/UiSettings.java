/*
 * Stand-in for Google Maps' UiSettings (play-services-maps, served only for AndroidX). The stand-in map
 * draws no controls, so the settings are only accepted.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
