package galnofen.android;

/**
 * Told on the default channel when the device goes online or offline.
 */
public interface DetectNetworkConnectivityChangeCallback extends Callback {
    /**
     * isOnline carries the new state, true when a network is connected.
     */
    public void onDetectNetworkConnectivityChange(boolean isOnline);
}
