// Stand-in for Play services maps' BitmapDescriptor, which no registry serves: a drawable id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
