// Stand-in for Play services maps' UiSettings, which no registry serves: takes the two flags; the
// stand-in map draws neither button.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
