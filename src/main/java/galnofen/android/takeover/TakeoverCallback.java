package galnofen.android.takeover;

import galnofen.android.Callback;

/**
 * Told how one takeover request goes: loaded, failed or dismissed.
 */
public interface TakeoverCallback extends Callback {

    /**
     * The takeover is ready; setting the response's show built-in view to false keeps the plugin
     * from showing it.
     */
    public void onLoadTakeover(TakeoverEvent event, TakeoverResponse response);

    /**
     * May come after onLoadTakeover, e.g. when the response declines the built-in view.
     */
    public void onFailTakeover(TakeoverEvent event, TakeoverException exception);

    /**
     * Ends a shown takeover; the event's completed flag says whether the user finished it.
     */
    public void onDismissTakeover(TakeoverEvent event);
}
