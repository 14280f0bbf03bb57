package galnofen.android.impl.callback.reference;

import galnofen.android.Callback;

/**
 * Implemented by every reference proxy, so the callback behind it can be reached.
 */
public interface CallbackReference {

    /**
     * The callback behind the reference, or null once it is gone.
     */
    @CallbackReferenceMethod
    public Callback getUnderlyingCallback();
}
