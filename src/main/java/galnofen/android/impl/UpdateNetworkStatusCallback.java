package galnofen.android.impl;

import galnofen.android.Callback;

/**
 * Told on the system channel of the current network status.
 */
public interface UpdateNetworkStatusCallback extends Callback {
    public void onUpdateNetworkStatus(NetworkStatus networkStatus);
}
