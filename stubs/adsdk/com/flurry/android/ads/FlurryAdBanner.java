// Stand-in for the Flurry SDK: a banner that fills its container when its ad space is ready (see FlurryAds), else reports a fetch error.
package com.flurry.android.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAds;

public class FlurryAdBanner {

    private final Context context;
    private final ViewGroup container;
    private final String adSpace;
    private FlurryAdTargeting targeting;
    private FlurryAdBannerListener listener;

    public FlurryAdBanner(Context context, ViewGroup container, String adSpace) {
        this.context = context;
        this.container = container;
        this.adSpace = adSpace;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void fetchAndDisplayAd() {
        FlurryAdBannerListener current = listener;
        // Without a listener nothing is fetched or shown here; the real banner displays
        // regardless.
        if (current == null) {
            return;
        }
        if (!FlurryAds.isAdReady(adSpace)) {
            current.onError(this, FlurryAdErrorType.FETCH, 0);
            return;
        }
        current.onFetched(this);
        container.addView(new View(context));
        current.onRendered(this);
    }

    /** Empties the container and stops reporting. */
    public void destroy() {
        listener = null;
        container.removeAllViews();
    }
}
