// Stand-in for Play services maps' Marker, which no registry serves: a marker shown by the
// stand-in map as an ImageView; each setter updates that view.
package com.google.android.gms.maps.model;

import android.view.View;
import android.widget.ImageView;

public final class Marker {

    private final MarkerOptions options;
    private final ImageView view;

    /** Made by GoogleMap.addMarker; the view's tag is the options the map places it by. */
    public Marker(MarkerOptions options, ImageView view) {
        this.options = options;
        this.view = view;
        view.setTag(options);
        setIcon(options.getIcon());
        view.setRotation(options.getRotation());
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        if (icon != null) {
            view.setImageResource(icon.resourceId);
        }
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
        view.requestLayout();
    }

    public void setRotation(float rotation) {
        options.rotation(rotation);
        view.setRotation(rotation);
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
