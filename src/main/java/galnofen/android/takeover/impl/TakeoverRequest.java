package galnofen.android.takeover.impl;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

/**
 * What a takeover plugin is asked to load: the feature (e.g. "featured", "video"), the plugin's
 * parameter for it (e.g. an ad unit or ad space), the event, the callback and the response the
 * callback fills in.
 */
public class TakeoverRequest {

    /**
     * Not final, so a plugin's setDefaultValues can replace it, e.g. when the request came with a
     * null feature.
     */
    private String feature;
    private final String param;
    private final TakeoverEvent takeoverEvent;
    private final TakeoverCallback callback;
    /**
     * Shared with the callback: whatever it sets in onLoadTakeover is read back by the plugin to
     * decide whether to show.
     */
    private final TakeoverResponse takeoverResponse;

    public TakeoverRequest(String feature, String param, TakeoverEvent takeoverEvent, TakeoverCallback callback, TakeoverResponse takeoverResponse) {
        this.feature = feature;
        this.param = param;
        this.takeoverEvent = takeoverEvent;
        this.callback = callback;
        this.takeoverResponse = takeoverResponse;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getParam() {
        return param;
    }

    public TakeoverEvent getTakeoverEvent() {
        return takeoverEvent;
    }

    public TakeoverCallback getCallback() {
        return callback;
    }

    public TakeoverResponse getTakeoverResponse() {
        return takeoverResponse;
    }
}
