package galnofen.android.impl.util;

/**
 * Told once when a piece of work ends, with its result or its exception.
 */
public interface CompleteListener<T, E extends Exception> {
    /**
     * exception may be null, as when a Scatter finishes without a timeout.
     */
    public void onComplete(T obj, E exception);
}
