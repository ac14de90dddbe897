/*
 * Gets one latitude/longitude pair for a caller and hands it back on the main thread; distance is
 * a separate haversine helper. getLocation first checks permission and, without it, requests it
 * and reports (0, 0). It then returns a recent last known fix at once, or starts updates on every
 * usable provider and waits. The first fresh fix or the timeout wins, and a shared done flag makes
 * sure only one of them reports.
 */
package com.ixbetor.espardframework.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets one position fix through android.location, so it also works without Google Play services.
 */
public class LocationHelper {

    /**
     * The listener path calls this directly on the main looper; every other path goes through
     * deliver.
     */
    public interface LocationHelperInterface {
        /**
         * Called once, on the main thread; (0, 0) means no fix.
         */
        void LocationHelperOnResult(double lat, double lng);
    }

    /**
     * Passed to requestPermissions, so the activity's onRequestPermissionsResult can recognise
     * this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 7001;

    // A last known fix younger than this is used as it is.
    private static final long MAX_LAST_FIX_AGE_MS = 2 * 60 * 1000;

    // How long to wait for a fresh fix before falling back to the last known one.
    private static final long FIX_TIMEOUT_MS = 15 * 1000;

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Used for permission checks and requests, and to reach the application context's
     * LocationManager.
     */
    private final Activity activity;

    public LocationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Without location permission it asks for it and reports (0, 0); the activity's
     * onRequestPermissionsResult can then try again.
     */
    public void getLocation(final LocationHelperInterface callback) {
        // Both deliver and the timeout post here, so results reach the main thread whichever
        // thread calls getLocation.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        boolean fine = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either permission is enough; with only coarse, GPS is left out below.
        if (!fine && !coarse) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
            deliver(mainHandler, callback, null);
            return;
        }

        final LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        // GPS needs fine permission, while the network provider works with coarse alone.
        if (fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) providers.add(LocationManager.GPS_PROVIDER);
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) providers.add(LocationManager.NETWORK_PROVIDER);

        final Location lastKnown = getLastKnownLocation(manager, fine);
        // A fix 90 s old (90000 < 120000 ms) is delivered at once. With no provider enabled,
        // lastKnown is delivered whatever its age, and a null one becomes (0, 0).
        if (providers.isEmpty() || (lastKnown != null && System.currentTimeMillis() - lastKnown.getTime() < MAX_LAST_FIX_AGE_MS)) {
            deliver(mainHandler, callback, lastKnown);
            return;
        }

        // The first fix from any provider, or the timeout, ends the request.
        final boolean[] done = {false};
        // The one-element array is a mutable flag that both the listener and the timeout runnable
        // can see; both run on the main looper, so they never race.
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (done[0]) return;
                done[0] = true;
                // This unregisters the listener from every provider at once, so a later fix from
                // the other provider is not reported.
                manager.removeUpdates(this);
                callback.LocationHelperOnResult(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : providers) {
                // A minimum time and distance of 0 ask for the first update as soon as the
                // provider has one.
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // permission revoked in between
            manager.removeUpdates(listener);
            // Providers registered before the failure were removed on the line above, so nothing
            // keeps listening.
            deliver(mainHandler, callback, lastKnown);
            return;
        }
        // If no fresh fix arrives within 15 s, the last known fix is reported, even when it is
        // stale or null.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (done[0]) return;
                done[0] = true;
                manager.removeUpdates(listener);
                deliver(mainHandler, callback, lastKnown);
            }
        }, FIX_TIMEOUT_MS);
    }

    /**
     * Returns the newest fix by getTime among enabled providers, skipping GPS without fine
     * permission. It gives null when there is none or when access is refused.
     */
    private static Location getLastKnownLocation(LocationManager manager, boolean fine) {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                if (!fine && LocationManager.GPS_PROVIDER.equals(provider)) continue;
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * Posts the result to the main thread; a null location is reported as (0, 0).
     */
    private static void deliver(Handler mainHandler, final LocationHelperInterface callback, final Location location) {
        // Posting even from the main thread means the callback never runs inside the getLocation
        // call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (location == null) {
                    callback.LocationHelperOnResult(0, 0);
                } else {
                    callback.LocationHelperOnResult(location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    /**
     * Great-circle (haversine) distance in kilometres.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // One degree of latitude gives dLat ≈ 0.017453 and a ≈ 7.6e-5. The central angle is then ≈
        // 0.017453, so the result is ≈ 111.19 km.
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
