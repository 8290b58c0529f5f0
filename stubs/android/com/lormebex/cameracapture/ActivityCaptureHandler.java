// Stand-in for the barcode SDK's capture handler, which no registry serves. A message (the
// presenter's restart-preview request) would start a decode, but the decoder is unlicensed, so
// nothing is decoded and presenter.handleDecode is never called.
package com.lormebex.cameracapture;

import android.os.Handler;
import android.os.Looper;

public final class ActivityCaptureHandler extends Handler {

    public ActivityCaptureHandler(ManateePresenter presenter) {
        super(Looper.getMainLooper());
    }

    public void quitSynchronously() {
        removeCallbacksAndMessages(null);
    }
}
