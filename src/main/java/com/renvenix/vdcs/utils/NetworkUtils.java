/*
 * Single static connectivity check through the platform's ConnectivityManager.
 */
package com.renvenix.vdcs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the platform reports an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // A null active network, as when there is no connection at all, gives false rather than an
        // exception.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
