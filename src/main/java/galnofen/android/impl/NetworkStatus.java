/*
 * Caches whether the device is online: the constructor reads it once, update reads it again from
 * ConnectivityManager, and isOnline returns the cached value without querying.
 */
package galnofen.android.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, as read at the last update.
 */
public class NetworkStatus {

    private final Context context;
    /**
     * Volatile so a value written by update on one thread is seen by isOnline on others.
     */
    private volatile boolean online;

    public NetworkStatus(Context context) {
        this.context = context;
        update();
    }

    public void update() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // Offline when there is no connectivity service, no active network, or the network is not
        // connected.
        online = networkInfo != null && networkInfo.isConnected();
    }

    public boolean isOnline() {
        return online;
    }
}
