// Stand-in for Play services maps' BitmapDescriptorFactory, which no registry serves.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
