/*
 * Web view takeover plugin that serves only the "featured" feature. setDefaultValues fills in that
 * feature when a request has none. loadTakeover and isAvailable accept only that feature and hand
 * it on to WebviewPlugin; any other feature is reported to loadTakeover's caller as a
 * TakeoverFeatureNotSupportedException. getDefaultEnvars supplies the "getFeatured" method, the
 * web view is made non-scrollable with method invocation on, and getAvailability depends only on
 * being online and enabled.
 */
package galnofen.android.impl.plugins;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default Featured Plugin
 * 
 */
@ChildSafe
@Plugin(preload = true, version = "5.3.0")
public class FeaturedPlugin extends WebviewPlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin {
    
    /**
     * NATURE: default featured impl
     * default empty takeover request values
     * 
     * @param takeoverRequest
     *        TakeoverRequest to fill in default values
     */
    @Override
    public TakeoverRequest setDefaultValues(final TakeoverRequest takeoverRequest) {
        // loadTakeover and isAvailable call equals on the feature, so a request without one would
        // fail there unless it is filled in here.
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("featured");
        }
        return takeoverRequest;
    }
    
    /**
     * NATURE: default featured impl
     * load takeover
     * 
     * @param takeoverRequest
     *        TakeoverRequest to load takeover
     */
    @Override
    public void loadTakeover(final TakeoverRequest takeoverRequest) {
        if (takeoverRequest.getFeature().equals("featured")) {
            super.loadTakeover(takeoverRequest);
        } else {
            // The exception is added to the request's takeover event before onFailTakeover is
            // called, so both the event and the callback carry it.
            final TakeoverException exception = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
            takeoverRequest.getTakeoverEvent().addException(exception);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), exception);
        }
    }
    
    /**
     * NATURE: default featured impl
     * whether supported given takeover request
     * 
     * @param takeoverRequest
     *        TakeoverRequest to check
     * @return support value
     */
    @Override
    public boolean isAvailable(final TakeoverRequest takeoverRequest) {
        // Any other feature gives false without asking the superclass.
        return (takeoverRequest.getFeature().equals("featured")) ? super.isAvailable(takeoverRequest) : false;
    }
    
    /**
     * NATURE: default featured impl
     * get the default envars of featured
     * 
     * @return envars
     */
    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        final JSONObject envars = new JSONObject();
        envars.put("method", "getFeatured");
        
        return envars;
    }
    
    @Override
    public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
        final GalnofenWebViewConfiguration config = super.getGalnofenWebviewConfiguration();
        config.getGalnofenViewStyle().setScrollable(false);
        config.setUseMethodInvocation(true);
        return config;
    }
    
    @Override
    public TakeoverAvailability getAvailability(final TakeoverRequest request) {
        final boolean isOnline = getGalnofenContext().isOnline();
        final boolean isEnable = isEnabled();
        final boolean available = isOnline && isEnable;
        // Availability is 1 only when online and enabled, otherwise 0; the second argument is
        // always true.
        return new TakeoverAvailability(available ? 1 : 0, true);
    }
}
