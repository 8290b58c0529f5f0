// Stand-in for the barcode SDK's decoder settings, which no registry serves. The licence
// registration always refuses the code (there is no key here) and the settings are dropped,
// so the unlicensed decoder decodes nothing.
package com.lormebex;

import android.graphics.Rect;
import android.util.Log;

public class BarcodeScanner {

    public static final int MWB_CODE_MASK_DM = 0x1;
    public static final int MWB_SCANDIRECTION_HORIZONTAL = 0x1;
    public static final int MWB_SCANDIRECTION_VERTICAL = 0x2;

    /** The error code of every registration: the key is refused. */
    public static final int MWB_RTREG_INVALID_KEY = -1;

    public static int MWBregisterCode(int codeMask, String userName, String key) {
        Log.w("BarcodeScanner", "licence refused for " + userName);
        return MWB_RTREG_INVALID_KEY;
    }

    public static void MWBsetDirection(int scanDirection) {
    }

    public static void MWBsetActiveCodes(int codeMask) {
    }

    public static void MWBsetScanningRect(int codeMask, Rect percentRect) {
    }

    public static void MWBsetLevel(int scanLevel) {
    }
}
