/*
 * Maps feature strings to the three Fyber ad formats, matching first by key and then by constant
 * name.
 */
package galnofen.android.impl;

import galnofen.android.InvalidArgumentException;

public enum FyberFeature {
    REWARDEDVIDEO("video"), OFFERWALL("offerwall"), INTERSTITIAL("featured");

    public final String key;

    private FyberFeature(String key) {
        this.key = key;
    }

    public static FyberFeature lookup(String feature) throws InvalidArgumentException {
        for (FyberFeature fyberFeature : values()) {
            if (fyberFeature.key.equals(feature)) {
                return fyberFeature;
            }
        }
        // "OFFERWALL" resolves here; an unknown name throws IllegalArgumentException.
        return valueOf(feature);
    }

}
