// Stand-in for the barcode SDK's viewfinder overlay, which no registry serves: remembers the
// preview it was put on and draws nothing.
package com.lormebex.cameracapture;

import android.content.Context;
import android.view.SurfaceView;

public final class MWOverlay {

    private static SurfaceView preview;

    public static void addOverlay(Context context, SurfaceView surfaceView) {
        preview = surfaceView;
    }

    public static void removeOverlay() {
        preview = null;
    }
}
