// Stand-in for Play services maps' Projection, which no registry serves: a flat projection around
// the camera target, 256 pixels for the whole world's 360 degrees at zoom 0, twice that per zoom
// level, on both axes.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double degreesPerPixel;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        degreesPerPixel = 360.0 / (256.0 * Math.pow(2.0, camera.zoom));
    }

    public Point toScreenLocation(LatLng point) {
        return new Point(
                (int) Math.round(width / 2.0 + (point.longitude - camera.target.longitude) / degreesPerPixel),
                (int) Math.round(height / 2.0 - (point.latitude - camera.target.latitude) / degreesPerPixel));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) * degreesPerPixel,
                camera.target.longitude + (point.x - width / 2.0) * degreesPerPixel);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
