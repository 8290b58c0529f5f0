// Stand-in for the barcode SDK's viewfinder overlay, which no registry serves: takes the
// preview and draws nothing.
package com.lormebex.cameracapture;

import android.content.Context;
import android.view.SurfaceView;

public final class MWOverlay {

    public static void addOverlay(Context context, SurfaceView surfaceView) {
    }

    public static void removeOverlay() {
    }
}
