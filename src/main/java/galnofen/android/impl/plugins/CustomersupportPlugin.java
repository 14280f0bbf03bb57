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
 * Default Customer Support Plugin
 * 
 */
@Plugin(preload = true, version = "5.3.0")
@ChildSafe
public class CustomersupportPlugin extends WebviewPlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin {
    
    /**
     * NATURE: default customer support impl
     * default empty takeover request values
     * 
     * @param takeoverRequest
     *        TakeoverRequest to fill in default values
     */
    @Override
    public TakeoverRequest setDefaultValues(final TakeoverRequest takeoverRequest) {
        // A request with no feature becomes a "userfeedback" request; one that already names a
        // feature is kept as is, even if this plugin cannot serve it.
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("userfeedback");
        }
        return takeoverRequest;
    }
    
    /**
     * NATURE: default customer support impl
     * load takeover
     * 
     * @param takeoverRequest
     *        TakeoverRequest to load takeover
     */
    @Override
    public void loadTakeover(final TakeoverRequest takeoverRequest) {
        // getFeature() must not be null here, so setDefaultValues is expected to run first; a null
        // feature would throw instead of reaching the failure callback.
        if (takeoverRequest.getFeature().equals("userfeedback")) {
            super.loadTakeover(takeoverRequest);
        } else {
            // Any other feature fails through the request's own event and callback rather than by
            // throwing, so the caller always hears back.
            final TakeoverException exception = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
            takeoverRequest.getTakeoverEvent().addException(exception);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), exception);
        }
    }
    
    /**
     * NATURE: default customer support impl
     * whether supported given takeover request
     * 
     * @param takeoverRequest
     *        TakeoverRequest to check
     * @return support value
     */
    @Override
    public boolean isAvailable(final TakeoverRequest takeoverRequest) {
        // Only "userfeedback" defers to the webview check; every other feature is unavailable
        // without asking the parent.
        return (takeoverRequest.getFeature().equals("userfeedback")) ? super.isAvailable(takeoverRequest) : false;
    }
    
    /**
     * NATURE: default customer support impl
     * get the default envars of customer support
     * 
     * @return envars
     */
    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        final JSONObject envars = new JSONObject();
        // The webview calls this method name to open the user feedback page.
        envars.put("method", "getUserFeedbackPage");
        
        return envars;
    }
    
    @Override
    public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
        final GalnofenWebViewConfiguration config = super.getGalnofenWebviewConfiguration();
        // Feedback pages can be taller than the view, so scrolling is turned on, unlike the
        // featured plugin.
        config.getGalnofenViewStyle().setScrollable(true);
        config.setUseMethodInvocation(true);
        return config;
    }
    
    @Override
    public TakeoverAvailability getAvailability(final TakeoverRequest request) {
        // Availability needs both a network connection and the plugin enabled; either one missing
        // gives a count of 0.
        final boolean isOnline = getGalnofenContext().isOnline();
        final boolean isEnable = isEnabled();
        final boolean available = isOnline && isEnable;
        return new TakeoverAvailability(available ? 1 : 0, true);
    }
}
