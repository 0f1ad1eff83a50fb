/*
 * Remembers the current network type as "wifi", "mobile" or "none"; updateNetworkInfo sets it from
 * a NetworkInfo, and getNetworkType reads it for the init parameters.
 */
package com.cocos.push.service.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStateMonitor {
    private static NetworkStateMonitor instance;
    private volatile String networkType = "none";

    private NetworkStateMonitor() {
    }

    public static synchronized NetworkStateMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkStateMonitor();
        }
        return instance;
    }

    // returns true when the network type changed; "none" when offline
    public final boolean updateNetworkInfo(NetworkInfo networkInfo) {
        String type = "none";
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            // Any connected type other than Wi-Fi, such as Ethernet, counts as "mobile".
            type = networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        // A null NetworkInfo while the type is already "none" reports no change.
        boolean changed = !type.equals(networkType);
        networkType = type;
        return changed;
    }

    public final String getNetworkType() {
        return networkType;
    }
}
