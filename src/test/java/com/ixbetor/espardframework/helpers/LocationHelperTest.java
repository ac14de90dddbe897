/*
 * Checks that LocationHelper.distance(lat1, lng1, lat2, lng2) gives great-circle kilometres
 * between points given in degrees, on a sphere of radius 6371 km.
 */
package com.ixbetor.espardframework.helpers;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LocationHelperTest {

    @Test
    public void distanceIsGreatCircleInKilometres() {
        assertEquals(0, LocationHelper.distance(35.7, 51.4, 35.7, 51.4), 0);
        // One degree of arc is π × 6371 / 180 ≈ 111.195 km, both along a meridian here and along
        // the equator below.
        assertEquals(111.195, LocationHelper.distance(0, 0, 1, 0), 0.001);
        assertEquals(111.195, LocationHelper.distance(0, 0, 0, -1), 0.001);
        assertEquals(Math.PI * 6371, LocationHelper.distance(0, 0, 0, 180), 0.001);
        // about 44 m: the callers' 0.05 km "at my location" radius
        assertEquals(0.0445, LocationHelper.distance(35.7, 51.4, 35.7004, 51.4), 0.0005);
    }
}
