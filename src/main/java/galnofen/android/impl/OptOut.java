/*
 * Keeps three boolean opt-out flags as the strings "true" or "false" in the Store. Each setter
 * writes through one shared change step, and each getter parses the stored string. After every
 * write, onOptOutChange is called through the callback center's proxy for the system channel.
 */
package galnofen.android.impl;

import galnofen.android.impl.callback.CallbackCenter;

/**
 * The player's opt-out choices, kept in the Store; a change is told to every OptOutChangeCallback.
 */
public class OptOut {

    private static final String KEY_TARGETED_ADS = "optOutTargetedAds";
    private static final String KEY_LIMIT_DATA_USAGE = "limitDataUsage";
    private static final String KEY_LOCATION_TRACKING = "optOutLocationTracking";

    private final Store store;
    private final CallbackCenter callbackCenter;

    public OptOut(Store store, CallbackCenter callbackCenter) {
        this.store = store;
        this.callbackCenter = callbackCenter;
    }

    public boolean isOptOutTargetedAds() {
        // Boolean.parseBoolean gives false for null, so a flag that was never saved reads as
        // false; the two getters below behave the same way.
        return Boolean.parseBoolean(store.get(KEY_TARGETED_ADS));
    }

    public boolean isLimitDataUsage() {
        return Boolean.parseBoolean(store.get(KEY_LIMIT_DATA_USAGE));
    }

    public boolean isOptOutLocationTracking() {
        return Boolean.parseBoolean(store.get(KEY_LOCATION_TRACKING));
    }

    public void setOptOutTargetedAds(boolean optOut) {
        change(KEY_TARGETED_ADS, optOut);
    }

    public void setLimitDataUsage(boolean limit) {
        change(KEY_LIMIT_DATA_USAGE, limit);
    }

    public void setOptOutLocationTracking(boolean optOut) {
        change(KEY_LOCATION_TRACKING, optOut);
    }

    private void change(String key, boolean value) {
        // The value is saved before the callback runs, so a callback that reads a getter already
        // sees the new value.
        store.save(key, String.valueOf(value));
        // Every setter call makes this notification, even one that sets the value the flag already
        // had.
        callbackCenter.getCallback(OptOutChangeCallback.class, callbackCenter.getChannelManager().getSystemChannel()).onOptOutChange();
    }
}
