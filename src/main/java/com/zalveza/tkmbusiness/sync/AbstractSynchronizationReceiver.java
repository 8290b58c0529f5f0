/*
 * Starts the subclass's synchronization service whenever a broadcast arrives while NetworkUtils
 * reports either a Wi-Fi or a mobile connection; with neither connected the broadcast is ignored.
 */
package com.zalveza.tkmbusiness.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalveza.tkmbusiness.utils.NetworkUtils;

/**
 * BroadcastReceiver starting the synchronization service when a network connection is available.
 */
public abstract class AbstractSynchronizationReceiver extends BroadcastReceiver {

	protected abstract Class<?> getSynchroServiceClass();

    @Override
    public void onReceive(Context context, Intent intent) {

		final boolean wifiConnected = NetworkUtils.isWifiConnected(context);
		final boolean mobileConnected = NetworkUtils.isMobileConnected(context);

		if (wifiConnected || mobileConnected) {
			context.startService(new Intent(context, getSynchroServiceClass()));
		}

    }



}
