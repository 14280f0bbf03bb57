// Stand-in for the Google Mobile Ads SDK: the listener an AdView or InterstitialAd reports to; written from its callers.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
