// Stand-in for the Google Mobile Ads SDK: an interstitial that loads when it has an ad unit; show() opens and then closes it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Answers before returning; the real InterstitialAd loads asynchronously.
        loaded = request != null && adUnitId != null && !adUnitId.isEmpty();
        if (loaded) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    /** Shows a loaded ad once; without a loaded ad nothing happens. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
