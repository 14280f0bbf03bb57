package galnofen.android.impl.plugin.callbacks;

import galnofen.android.Callback;

/**
 * Told when a callback is added to or removed from the callback center.
 */
public interface CallbackChangeCallback extends Callback {

    /**
     * Given the callback that was added; onCallbackRemove gets the removed one.
     */
    public void onCallbackAdd(Callback callback);

    public void onCallbackRemove(Callback callback);
}
