// Stand-in for the barcode SDK's camera manager, which no registry serves: opening and closing
// the driver succeed without a camera device, so the scan screen opens, pauses and closes; no
// frames are ever taken.
package com.lormebex.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private static CameraManager instance;

    private boolean open;

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return instance;
    }

    public static void setDesiredPreviewSize(int width, int height) {
    }

    public void openDriver(SurfaceHolder holder, boolean portrait) throws IOException {
        open = true;
    }

    public void closeDriver() {
        open = false;
    }

    public void updateCameraOrientation(int rotation) {
    }
}
