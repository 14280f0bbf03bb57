package galnofen.android.impl.callback.reference;

import java.lang.ref.WeakReference;

import galnofen.android.Callback;

/**
 * Holds its callback weakly, so that the callback center keeps no Activity or game object alive.
 */
public class WeakCallbackReference<T extends Callback> extends BaseCallbackReference<T> {

    private final WeakReference<T> reference;

    public WeakCallbackReference(T callback) {
        super(callback);
        this.reference = new WeakReference<T>(callback);
    }

    @Override
    public Callback getUnderlyingCallback() {
        // Null once the callback has been collected. CallbackCenter then skips its entry and drops
        // it on the next removeCallback.
        return reference.get();
    }
}
