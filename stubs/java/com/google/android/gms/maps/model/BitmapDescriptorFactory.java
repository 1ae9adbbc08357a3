// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        // Hue is ignored; the real factory tints the marker by it.
        return new BitmapDescriptor();
    }
}
