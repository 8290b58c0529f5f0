/*
 * Receives decoded zone bytes through handleDecode and exposes an Android Handler.
 */
package com.lormebex.cameracapture;

import android.os.Handler;

public interface ManateePresenter {

    void handleDecode(byte[] zoneData);
    Handler getHandler();
}
