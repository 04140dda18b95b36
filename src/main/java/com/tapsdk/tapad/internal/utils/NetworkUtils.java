/*
 * Reports the kind of the active network as the code text that getConnectType documents.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * The active connection as the text of a code: 0 none or unknown, 1 ethernet, 2 wifi, 3 cellular.
     */
    public static String getConnectType(Context context) {
        // getActiveNetworkInfo returns null when no network is up.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return "0";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return "1";
            case ConnectivityManager.TYPE_WIFI:
                return "2";
            case ConnectivityManager.TYPE_MOBILE:
                return "3";
            // Other kinds, such as Bluetooth or VPN, also fall back to "0".
            default:
                return "0";
        }
    }
}
