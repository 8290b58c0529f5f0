// Stand-in for Play services maps' MapsInitializer, which no registry serves: the stand-in map
// needs no set-up, so this does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
