/*
 * Stand-in for Google Maps' MapStyleOptions (play-services-maps, served only for AndroidX): holds the style
 * JSON; the stand-in map draws nothing, so the style is not applied.
 */
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
