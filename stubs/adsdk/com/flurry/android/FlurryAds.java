// Stand-in for the Flurry SDK: an ad space counts as ready when the agent was started with an api key and the space is named.
package com.flurry.android;

public final class FlurryAds {

    public static boolean isAdReady(String adSpace) {
        String apiKey = FlurryAgent.getApiKey();
        return apiKey != null && !apiKey.isEmpty() && adSpace != null && !adSpace.isEmpty();
    }
}
