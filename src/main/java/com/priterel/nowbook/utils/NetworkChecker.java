/*
 * Reports whether the device has a connected active network.
 */
package com.priterel.nowbook.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private final ConnectivityManager manager;

    private NetworkChecker(Context context) {
        // Uses the application context, so holding the checker does not keep an activity alive.
        manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkChecker getInstance(Context context) {
        // Returns a new checker on every call; nothing is shared.
        return new NetworkChecker(context);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null result means there is no active network.
        return info != null && info.isConnected();
    }
}
