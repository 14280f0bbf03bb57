package galnofen.android.bannerad.impl.plugin.interfaces;

import galnofen.android.bannerad.BannerAdEvent;

/**
 * A plugin that shows banner ads.
 */
public interface AdPlugin {

    /**
     * Decided per event, since the event carries the feature, parameter and size.
     */
    public boolean isAvailable(BannerAdEvent bannerAdEvent);

    /**
     * Answers through the event's callback.
     */
    public void loadAd(BannerAdEvent bannerAdEvent);
}
