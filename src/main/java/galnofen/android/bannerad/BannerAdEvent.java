package galnofen.android.bannerad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.impl.ui.Dimension;

/**
 * One banner ad as the game asked for it: the activity, the feature (e.g. "bannerAd"), the game's
 * event name, the plugin's parameter (an ad unit or ad space), the wished size, the callback, and
 * the exceptions met on the way.
 */
public class BannerAdEvent {

    private final Activity activity;
    private final String feature;
    private final String event;
    private final String param;
    private final Dimension bannerSizeDimension;
    private final BannerAdCallback callback;
    /**
     * The only mutable state. addException appends and nothing removes, so every failure met for
     * this event stays listed.
     */
    private final List<BannerAdException> exceptions = new ArrayList<BannerAdException>();

    public BannerAdEvent(Activity activity, String feature, String event, String param, Dimension bannerSizeDimension, BannerAdCallback callback) {
        this.activity = activity;
        this.feature = feature;
        this.event = event;
        this.param = param;
        this.bannerSizeDimension = bannerSizeDimension;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getFeature() {
        return feature;
    }

    public String getEvent() {
        return event;
    }

    public String getParam() {
        return param;
    }

    public Dimension getBannerSizeDimension() {
        return bannerSizeDimension;
    }

    public BannerAdCallback getCallback() {
        return callback;
    }

    public void addException(BannerAdException exception) {
        exceptions.add(exception);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up in the event.
     */
    public List<BannerAdException> getExceptions() {
        return exceptions;
    }
}
