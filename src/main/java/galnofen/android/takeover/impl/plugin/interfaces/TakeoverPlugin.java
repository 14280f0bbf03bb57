package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.impl.TakeoverRequest;

/**
 * A plugin that shows takeovers; the caller fills the defaults, checks availability, then loads.
 */
public interface TakeoverPlugin {

    /**
     * Callers go on with the returned request, not the one passed in.
     */
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest);

    public boolean isAvailable(TakeoverRequest takeoverRequest);

    /**
     * Answers through the request's callback, never by throwing.
     */
    public void loadTakeover(TakeoverRequest takeoverRequest);

    /**
     * Unlike isAvailable, also tells whether the answer is exact.
     */
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest);
}
