/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps). The maps library served here is built
 * on AndroidX only, so its fragment cannot be used from this support-library app. This one is an
 * android.support.v4.app.Fragment showing a plain view (no map tiles) that a finger drags the map with, and
 * handing a GoogleMap stand-in to getMapAsync callbacks on the main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext()) {
            private float lastX, lastY;
            private boolean dragging;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (map == null) {
                    return false;
                }
                float density = getResources().getDisplayMetrics().density;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) {
                            dragging = true;
                            map.dragStarted();
                        }
                        map.dragBy((event.getX() - lastX) / density, (event.getY() - lastY) / density);
                        break;
                    default:
                        if (dragging) {
                            map.dragEnded();
                        }
                        dragging = false;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        };
        view.setBackgroundColor(0xFFE5E3DF);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
