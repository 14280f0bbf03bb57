// Stand-in for the Flurry SDK: an interstitial that fetches when its ad space is ready (see FlurryAds); displayAd() shows and closes it.
package com.flurry.android.ads;

import android.content.Context;

import com.flurry.android.FlurryAds;

public class FlurryAdInterstitial {

    private final String adSpace;
    private FlurryAdTargeting targeting;
    private FlurryAdInterstitialListener listener;
    private boolean ready;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    /** True between a successful fetch and its display. */
    public boolean isReady() {
        return ready;
    }

    public void fetchAd() {
        ready = FlurryAds.isAdReady(adSpace);
        if (listener == null) {
            return;
        }
        if (ready) {
            listener.onFetched(this);
        } else {
            listener.onError(this, FlurryAdErrorType.FETCH, 0);
        }
    }

    public void displayAd() {
        FlurryAdInterstitialListener current = listener;
        // Without a listener nothing is shown here, unlike the real interstitial.
        if (current == null) {
            return;
        }
        if (!ready) {
            current.onError(this, FlurryAdErrorType.RENDER, 0);
            return;
        }
        ready = false;
        current.onDisplay(this);
        current.onClose(this);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
