package com.dallerel.ballclub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the type of the active network for NetWorkMonitorManager.
 */
public class NetStateUtils {
    /**
     * Returns 0 when no network is connected, 1 for Wi-Fi and 2 for mobile (or any other type).
     */
    public static int getAPNType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 0;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
