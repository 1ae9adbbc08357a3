// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker: the marker a GoogleMap placed from its options.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        // Later option edits show here; a real marker ignores them.
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
