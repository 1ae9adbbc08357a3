// Stand-in for Google Play services maps' com.google.android.gms.maps.GoogleMap: keeps the circles, markers and camera it is given, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Circle> circles = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        // Zoom is stored as given; the real map keeps it within its minimum and maximum zoom
        // levels.
        cameraPosition = new CameraPosition(update.target,
                update.zoom == null ? cameraPosition.zoom : update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Stand-in only: the circles added so far. */
    public List<Circle> getCircles() {
        return circles;
    }

    /** Stand-in only: the markers added so far. */
    public List<Marker> getMarkers() {
        return markers;
    }
}
