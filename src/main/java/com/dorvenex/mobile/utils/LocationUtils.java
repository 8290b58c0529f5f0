package com.dorvenex.mobile.utils;

import android.location.Location;

import com.dorvenex.mobile.data.resources.Vetset;
import com.google.android.gms.maps.model.LatLng;

/**
 * Distances are in metres, as returned by Location.distanceTo.
 */
public class LocationUtils {

    /** @brief Return distance between two LatLng values, or a huge value if one is missing */
    public static float distanceBetween(LatLng src, LatLng dest)
    {
        // A missing point returns Integer.MAX_VALUE, about 2.1e9 as a float, so it sorts after any
        // real distance when ordering by nearness.
        if (src == null || dest == null) {
            return Integer.MAX_VALUE;
        }

        // The provider name is empty; this Location only carries the coordinates.
        Location srcLocation=new Location("");
        srcLocation.setLatitude(src.latitude);
        srcLocation.setLongitude(src.longitude);

        Location destLocation=new Location("");
        destLocation.setLatitude(dest.latitude);
        destLocation.setLongitude(dest.longitude);

        return srcLocation.distanceTo(destLocation);
    }

    /** @brief Return distance between vetset values and location values*/
    public static float distanceBetween(Vetset src, Location dest)
    {
        if (src == null || dest == null) {
            return Integer.MAX_VALUE;
        }

        Location srcLocation=new Location("");
        srcLocation.setLatitude(src.latitude);
        srcLocation.setLongitude(src.longitude);

        return srcLocation.distanceTo(dest);
    }
}
