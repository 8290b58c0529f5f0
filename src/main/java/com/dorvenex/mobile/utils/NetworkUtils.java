/*
 * Checks for a usable network and shows the app's standard no-connection popup. Callers can test
 * isConnected first and call showNoConnectionPopup when it returns false.
 */
package com.dorvenex.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.fragments.GenericPopupFragment;

public class NetworkUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, as in airplane mode, and
        // that case counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the generic popup telling the user there is no connection.
     */
    public static void showNoConnectionPopup(FragmentActivity activity) {
        GenericPopupFragment.show(activity.getSupportFragmentManager(), R.string.generic_error, R.string.emergency_no_connection);
    }
}
